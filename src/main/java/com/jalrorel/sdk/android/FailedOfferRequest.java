package com.jalrorel.sdk.android;

/** A failed offer request, with the result code the offer page gave. */
public final class FailedOfferRequest {
	final int resultCode;

	FailedOfferRequest(int resultCode) {
		this.resultCode = resultCode;
	}
}
