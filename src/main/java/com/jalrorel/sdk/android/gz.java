package com.jalrorel.sdk.android;

/** A completed offer; c() is the amount it earned. */
public final class gz {
	private final double amount;

	gz(double amount) {
		this.amount = amount;
	}

	public double c() {
		return amount;
	}
}
