package com.jalrorel.sdk.android;

/** Told how an offer ended: a(gz) a completed offer, a(is) a failed one. */
public interface ej {
	void a(gz offer);

	void a(is request);
}
