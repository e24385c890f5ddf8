package com.jalrorel.sdk.android;

import android.content.pm.ApplicationInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Knows which paths are in the app's assets, listing each folder once. */
public final class ResourceIndex {

	private static ResourceIndex instance;
	/** Where the installed package comes from (InfoScreen.verifySignature compares it). */
	public static final PackageSource packageSource = new PackageSource();
	private final HashMap folders = new HashMap();

	public static synchronized ResourceIndex getInstance() {
		if (instance == null) instance = new ResourceIndex();
		return instance;
	}

	public synchronized boolean isAsset(String path) {
		final int slash = path.lastIndexOf('/');
		final String folder = slash < 0 ? "" : path.substring(0, slash);
		List names = (List) folders.get(folder);
		if (names == null) {
			try {
				names = Arrays.asList(AppCtrl.context.getAssets().list(folder));
			} catch (final Exception e) {
				names = Arrays.asList(new String[0]);
			}
			folders.put(folder, names);
		}
		return names.contains(path.substring(slash + 1));
	}

	public static final class PackageSource {

		/** The path of the package file the app runs from. */
		public String getSourceName(ApplicationInfo info) {
			return info.sourceDir;
		}

		/** Used when the package can't be looked up: no source is known. */
		public String getDefaultSourceName() {
			return null;
		}
	}
}
