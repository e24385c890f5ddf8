/*
 * An immutable record of one application's state. DBAdapterAppData writes it to and reads it from
 * the appData table, storing the status by its enum name.
 */
package com.beltetor.sdk.rewards;

/**
 * What is known of an installed or removed application: package, status, version, target SDK,
 * label, and when it last changed.
 */
public class AppData {
	/**
	 * Stored by name, so renaming a constant breaks loading of rows already saved.
	 */
	public enum AppStatus { INSTALLED, UNINSTALLED }

	private final String packageName;
	private final AppStatus status;
	/**
	 * Boxed, but the constructor takes an int, so it is never null. DBAdapterAppData reads a null
	 * column back as 0.
	 */
	private final Integer versionCode;
	private final String versionName;
	/**
	 * Kept as text, matching the TEXT column it is stored in.
	 */
	private final String targetSDKVer;
	private final long lastUpdated;
	private final String appName;
	private final String installerName;

	public AppData(String packageName, AppStatus status, int versionCode, String versionName, String targetSDKVer,
			long lastUpdated, String appName, String installerName) {
		this.packageName = packageName;
		this.status = status;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.targetSDKVer = targetSDKVer;
		this.lastUpdated = lastUpdated;
		this.appName = appName;
		this.installerName = installerName;
	}

	public String getPackageName() {
		return packageName;
	}

	public AppStatus getStatus() {
		return status;
	}

	public Integer getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getTargetSDKVer() {
		return targetSDKVer;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	public String getAppName() {
		return appName;
	}

	public String getInstallerName() {
		return installerName;
	}
}
