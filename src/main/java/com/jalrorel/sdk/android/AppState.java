package com.jalrorel.sdk.android;

/** The app's run state and the name its stored records start with. */
public final class AppState {

	private AppState() {
	}

	/** True while the game Activity exists and is not finishing. */
	public static boolean isRunning() {
		return AppCtrl.context != null && !AppCtrl.context.isFinishing();
	}

	/** The app's place in the record storage: its package name. */
	public static String getStoragePath() {
		return AppCtrl.context.getPackageName();
	}
}
