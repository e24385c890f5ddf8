package com.jalrorel.sdk.android;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings and texts by key, read once from the "serverconfig" resource (assets first,
 * then the class path; key=value lines). Missing keys give null, or the default for flags.
 */
public final class ServerConfig {

	public static final String ERROR_PREFIX = "error_prefix";
	public static final String errorPrefix = ERROR_PREFIX;
	public static final String STORE_NAME = "store_name";
	public static final String newsTitleKey = "news_title";
	public static final String newsDescriptionKey = "news_description";
	public static final String STR_INVALID_INPUT = "str_invalid_input";
	public static final String STR_OK = "str_ok";
	static final String SERVERS = "servers";
	static final String SERVER_INDEX = "server_index";

	private static Properties settings;

	private ServerConfig() {
	}

	private static synchronized Properties settings() {
		if (settings == null) {
			settings = new Properties();
			try {
				final InputStream in = AlertTask.openResource("serverconfig");
				if (in != null) {
					settings.load(in);
					in.close();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		return settings;
	}

	public static String getString(String key) {
		return settings().getProperty(key);
	}

	public static String getText(String key) {
		return getString(key);
	}

	public static String getValue(String key) {
		return getString(key);
	}

	public static boolean getFlag(String key, boolean def) {
		final String v = getString(key);
		return v == null ? def : "true".equalsIgnoreCase(v.trim()) || "1".equals(v.trim());
	}

	/** The server list, comma separated under "servers". */
	public static String[] getServerUrls() {
		final String v = getString(SERVERS);
		return v == null ? new String[0] : DataUtil.split(v, ',');
	}

	public static int getServerIndex() {
		return DataUtil.parseInt(getString(SERVER_INDEX), 0);
	}
}
