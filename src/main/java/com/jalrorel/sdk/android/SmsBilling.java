package com.jalrorel.sdk.android;

/** The SMS billing settings: the number to send to ("-1" when SMS billing is not set up) and the prices. */
public final class SmsBilling {

	public static final SmsBilling instance = new SmsBilling();
	/** The SMS text: the key SmsKeyUtil builds from the SmsCode and SmsPrefix settings. */
	public String key;

	private SmsBilling() {
	}

	public String getNumber() {
		String number = ServerConfig.getString("sms_number");
		return number == null ? "-1" : number;
	}

	public void prepare() {
		key = SmsKeyUtil.buildCode(Integer.parseInt(Config.settings.getValue("SmsCode")), Config.settings.getValue("SmsPrefix"), 0);
	}

	/** The price text of an item. */
	public String getPrice(int item) {
		return ServerConfig.getString("sms_price" + item);
	}
}
