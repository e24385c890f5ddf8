/*
 * Holds one usage event: its timestamp, its type and free-form string metadata.
 */
package com.beltetor.sdk.comm;

import java.util.HashMap;
import java.util.Map;

/**
 * One application usage record for UserServiceProxy.reportApplicationUsage.
 */
public class AppUsageData {
	public enum UsageType { USED, INSTALLED, UNINSTALLED }

	long eventTimestamp;
	UsageType type;
	private final Map<String, String> appMetadata = new HashMap<String, String>();

	public void setEventTimestamp(long eventTimestamp) {
		this.eventTimestamp = eventTimestamp;
	}

	public void setType(UsageType type) {
		this.type = type;
	}

	/**
	 * Returns the live map itself, so metadata is added by putting entries into it; the map starts
	 * empty and is never replaced.
	 */
	public Map<String, String> getAppMetadata() {
		return appMetadata;
	}
}
