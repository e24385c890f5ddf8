package com.jalrorel.sdk.android;

/** The SMS billing settings (SmsKeyVersion, DistID, SubDistID, SmsKeySuffix), read from ServerConfig. */
public final class Config {
	public static final Config settings = new Config();

	private Config() {
	}

	public String getValue(String key) {
		return ServerConfig.getValue(key);
	}

	public static int getKeyVersion() {
		return Integer.parseInt(settings.getValue("SmsKeyVersion"));
	}

	public static String getKeySuffix() {
		return settings.getValue("SmsKeySuffix");
	}
}
