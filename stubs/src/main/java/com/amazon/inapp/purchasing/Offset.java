/* Stand-in (Amazon in-app purchasing, see PurchasingManager): a position in the purchase updates. */
package com.amazon.inapp.purchasing;

public final class Offset {
	public static final Offset BEGINNING = new Offset(0);
	final int index;

	Offset(int index) {
		this.index = index;
	}

	public static Offset fromString(String s) {
		return new Offset(Integer.parseInt(s));
	}

	@Override
	public String toString() {
		return Integer.toString(index);
	}
}
