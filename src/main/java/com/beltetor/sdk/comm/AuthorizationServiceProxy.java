/*
 * Builds the authorization service's POST requests and hands each one to startRequest, returning
 * its result. authorize sends the device identifiers plus the application key and does not wait.
 * Every other call first blocks in waitForAuthorization until the context has a token or its
 * authorization sequence has ended.
 */
package com.beltetor.sdk.comm;

import com.beltetor.sdk.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Calls of the authorization service: authorize the application, then find, get or validate the
 * user access. Its endpoint (inBaseUrl) is the config directive service.auth_service.endpoint.
 * Its calls are never retried: an unauthorized answer fails them.
 */
public class AuthorizationServiceProxy extends ServiceProxyBase {
	/**
	 * Created eagerly with the class; getInstance always returns this one object.
	 */
	private static final AuthorizationServiceProxy _Instance = new AuthorizationServiceProxy();

	public static AuthorizationServiceProxy getInstance() {
		return _Instance;
	}

	@Override
	protected boolean checkIfOperationShouldBeRetried(CommContext commContext, RequestResult result, int timeouts,
			int retries) {
		return false;
	}

	/**
	 * The path is appended straight to inBaseUrl, so the base must end with its own separator.
	 */
	public String authorize(CommContext commContext, CallbackInterface callbacks, String inBaseUrl) {
		Map<String, String> parameters = deviceParameters(commContext);
		parameters.put("application_key", commContext.getApplicationKey());
		return startRequest(commContext, inBaseUrl + "authorize", "POST", parameters, callbacks);
	}

	public String userAccessFind(CommContext commContext, CallbackInterface callbacks, String inBaseUrl) {
		commContext.waitForAuthorization();
		// find sends only the device identifiers, without the application key.
		return startRequest(commContext, inBaseUrl + "user_access/find", "POST", deviceParameters(commContext), callbacks);
	}

	public String userAccessGet(CommContext commContext, String userAccessId, CallbackInterface callbacks, String inBaseUrl) {
		return userAccessCall(commContext, "user_access/get", userAccessId, callbacks, inBaseUrl);
	}

	public String userAccessValidate(CommContext commContext, String userAccessId, CallbackInterface callbacks,
			String inBaseUrl) {
		return userAccessCall(commContext, "user_access/validate", userAccessId, callbacks, inBaseUrl);
	}

	/**
	 * get and validate differ only in path; each sends the user access id alone, without device
	 * identifiers.
	 */
	private String userAccessCall(CommContext commContext, String path, String userAccessId, CallbackInterface callbacks,
			String inBaseUrl) {
		commContext.waitForAuthorization();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("user_access_id", userAccessId);
		return startRequest(commContext, inBaseUrl + path, "POST", parameters, callbacks);
	}

	/**
	 * Builds a new map on each call, so a caller can add keys such as application_key without
	 * affecting other requests.
	 */
	private static Map<String, String> deviceParameters(CommContext commContext) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("installation_id", Utility.getInstallationID(commContext.getAndroidContext()));
		parameters.put("device_object_id", Utility.getDeviceObjectId(commContext.getAndroidContext()));
		return parameters;
	}
}
