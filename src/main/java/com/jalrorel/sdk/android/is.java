package com.jalrorel.sdk.android;

/** A failed offer request, with the result code the offer page gave. */
public final class is {
	final int resultCode;

	is(int resultCode) {
		this.resultCode = resultCode;
	}
}
