/*
 * Builds the user service calls and starts each one as a POST to its endpoint plus a path.
 * CreateContextWorker runs ensureUserDevice as the last authorization step; it sends the
 * installation and device identifiers with the platform, OS release and model.
 * reportApplicationUsage packs a list of usage records into one JSON array parameter.
 */
package com.beltetor.sdk.comm;

import android.os.Build;

import com.beltetor.sdk.utilities.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls of the user service (endpoint: config directive service.user_service.endpoint): register
 * the user's device and report application usage.
 */
public class UserServiceProxy extends AuthorizedServiceProxyBase {
	private static final UserServiceProxy _Instance = new UserServiceProxy();

	public static UserServiceProxy getInstance() {
		return _Instance;
	}

	public String ensureUserDevice(CommContext commContext, CallbackInterface callbacks) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("installation_id", Utility.getInstallationID(commContext.getAndroidContext()));
		parameters.put("device_object_id", Utility.getDeviceObjectId(commContext.getAndroidContext()));
		parameters.put("device.platform", "android");
		parameters.put("device.platform_version", Build.VERSION.RELEASE);
		parameters.put("device.model", Build.MODEL);
		return startRequest(commContext, getEndpoint(commContext, "service.user_service.endpoint") + "device", "POST",
				parameters, callbacks);
	}

	public String reportApplicationUsage(CommContext commContext, List<AppUsageData> usageData, CallbackInterface callbacks) {
		JSONArray usage = new JSONArray();
		try {
			for (AppUsageData data : usageData) {
				// Each record becomes {type, event_time, metadata}, with the time as UTC ISO 8601
				// text. An empty list sends "[]".
				usage.put(new JSONObject().put("type", data.type.name())
						.put("event_time", epochToISO8601(data.eventTimestamp))
						.put("metadata", new JSONObject(data.getAppMetadata())));
			}
		} catch (JSONException e) {
			// A record that JSON can't hold is reported as an unchecked IllegalArgumentException,
			// and no request is started.
			throw new IllegalArgumentException(e);
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("usage", usage.toString());
		return startRequest(commContext, getEndpoint(commContext, "service.user_service.endpoint") + "usage", "POST",
				parameters, callbacks);
	}
}
