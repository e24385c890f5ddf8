package com.jalrorel.sdk.android;

/** The SMS billing settings: the number to send to ("-1" when SMS billing is not set up) and the prices. */
public final class jc {

	public static final jc c = new jc();

	private jc() {
	}

	public String a() {
		String number = ServerConfig.getString("sms_number");
		return number == null ? "-1" : number;
	}

	/** The price text of an item. */
	public String c(int item) {
		return ServerConfig.getString("sms_price" + item);
	}
}
