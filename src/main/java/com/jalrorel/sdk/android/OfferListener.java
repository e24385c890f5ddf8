package com.jalrorel.sdk.android;

/** Told how an offer ended: a completed offer or a failed one. */
public interface OfferListener {
	void onOfferCompleted(CompletedOffer offer);

	void onOfferFailed(FailedOfferRequest request);
}
