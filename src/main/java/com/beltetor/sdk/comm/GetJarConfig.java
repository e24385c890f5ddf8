package com.beltetor.sdk.comm;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The configuration directives the config service gives an application key, kept per key.
 */
public class GetJarConfig {
	private static final ConcurrentHashMap<String, GetJarConfig> _Instances = new ConcurrentHashMap<String, GetJarConfig>();

	private final JSONObject _directives;

	private GetJarConfig(JSONObject directives) {
		this._directives = directives;
	}

	/**
	 * Loads the directives when none are kept for the context's key yet, or when asked to refresh.
	 * A failed load gives an instance without directives and is tried again on the next call.
	 */
	public static GetJarConfig getInstance(CommContext commContext, boolean refresh) {
		GetJarConfig config = _Instances.get(commContext.getApplicationKey());
		if (config == null || refresh) {
			JSONObject directives = null;
			try {
				directives = ConfigServiceProxy.getInstance().getConfigDirectives(commContext);
			} catch (Exception e) {
				Log.e("GetJar SDK", "Loading the config directives failed", e);
			}
			config = new GetJarConfig(directives);
			if (directives != null) {
				_Instances.put(commContext.getApplicationKey(), config);
			}
		}
		return config;
	}

	public String getDirectiveValue(String name) {
		return _directives == null ? null : _directives.optString(name, null);
	}
}
