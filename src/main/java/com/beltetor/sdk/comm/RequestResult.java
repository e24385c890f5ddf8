package com.beltetor.sdk.comm;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service answer: its JSON body (null when there is none or it isn't JSON), headers and code.
 */
public class RequestResult {
	private final JSONObject _responseJson;
	private final Map<String, List<String>> _headers;
	private final int _responseCode;

	public RequestResult(String body, Map<String, List<String>> headers, int responseCode) {
		JSONObject json = null;
		try {
			json = body == null ? null : new JSONObject(body);
		} catch (JSONException e) {
			json = null;
		}
		this._responseJson = json;
		this._headers = headers;
		this._responseCode = responseCode;
	}

	public JSONObject getResponseJson() {
		return _responseJson;
	}

	public Map<String, List<String>> getHeaders() {
		return _headers;
	}

	public int getResponseCode() {
		return _responseCode;
	}

	/**
	 * True for an answer that refuses the caller's authorization (401, error code "unauthorized"),
	 * which a new authorization of the context may cure.
	 */
	public boolean checkForUnauthorizedAndOKToReAuth(CommContext commContext) throws JSONException {
		return _responseCode == 401
				&& "unauthorized".equals(_responseJson.getJSONObject("error").getString("code"));
	}
}
