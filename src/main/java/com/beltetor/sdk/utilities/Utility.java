package com.beltetor.sdk.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.beltetor.sdk.comm.RequestResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device identity, the client preferences and service answer helpers.
 */
public class Utility {
	public static final String PREFS_NAME = "GetJarClientPrefs";

	/**
	 * Keeps the application key the last context was created with, and that context's id.
	 */
	public static void saveAppIdToken(Context context, String commContextId, String appKey) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("Token", appKey).putString("commContextId", commContextId).commit();
	}

	/**
	 * Flattens a metadata array of {"key":..,"value":..} objects into a map.
	 */
	public static Map<String, Object> jsonArrayToMap(JSONArray array) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject entry = array.optJSONObject(i);
			if (entry != null && entry.has("key")) {
				map.put(entry.optString("key"), entry.opt("value"));
			}
		}
		return map;
	}

	public static String getDeviceObjectId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * A random id made on the first call and kept in the client preferences.
	 */
	public static synchronized String getInstallationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString("installationId", null);
		if (StringUtility.isNullOrEmpty(id)) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("installationId", id).commit();
		}
		return id;
	}

	/**
	 * The service's error code (error.code) of a failed answer, or inDefault when there is none.
	 */
	public static String getResponseSubstateFromErrorResult(RequestResult result, String inDefault) {
		JSONObject json = result == null ? null : result.getResponseJson();
		JSONObject error = json == null ? null : json.optJSONObject("error");
		return error == null ? inDefault : error.optString("code", inDefault);
	}
}
