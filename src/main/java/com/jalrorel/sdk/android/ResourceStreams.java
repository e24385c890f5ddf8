package com.jalrorel.sdk.android;

import java.io.IOException;
import java.io.InputStream;

/** Opens a resource from the app's assets or else from the class path; null when there is none. */
final class ResourceStreams {

	static InputStream open(String path, boolean inAssets) throws IOException {
		if (inAssets) return AppCtrl.context.getAssets().open(path);
		return ResourceStreams.class.getResourceAsStream("/" + path);
	}
}
