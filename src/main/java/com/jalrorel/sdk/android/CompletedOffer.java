package com.jalrorel.sdk.android;

/** A completed offer and the amount it earned. */
public final class CompletedOffer {
	private final double amount;

	CompletedOffer(double amount) {
		this.amount = amount;
	}

	public double getAmount() {
		return amount;
	}
}
