package com.beltetor.sdk.comm;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.webkit.WebSettings;

import com.beltetor.sdk.response.Response;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Internal class.
 * 
 * One SDK session for an application key: its authorization state (token, user access id, user
 * device), the responses posted for the application, its failure listeners and the exceptions met
 * while authorizing. The instance is also the monitor the authorization waits use.
 */
public class CommContext {
	public static final String RESPONSE_KEY = "response";

	private final String _commContextId = UUID.randomUUID().toString();
	private final String _applicationKey;
	private final Context _androidContext;
	private final ResultReceiver _resultReceiver;
	private final String _sdkUserAgent;
	private String _webKitUserAgent = null;

	private final List<CommFailureCallbackInterface> _failureCallbacks = new CopyOnWriteArrayList<CommFailureCallbackInterface>();
	private final Map<String, Exception> _exceptions = new ConcurrentHashMap<String, Exception>();
	private Response _response = null;

	private volatile String _authToken = null;
	private volatile String _userAccessId = null;
	private boolean _isAuthTokenReady = false;
	private boolean _isUserAccessIdReady = false;
	private boolean _isUserDeviceReady = false;
	/** Set when an authorization sequence ends, failed or not, so that no wait outlives it. */
	private boolean _isAuthorizationFinished = false;

	public CommContext(String applicationKey, Context androidContext, ResultReceiver resultReceiver) {
		this._applicationKey = applicationKey;
		this._androidContext = androidContext;
		this._resultReceiver = resultReceiver;
		this._sdkUserAgent = String.format("GetJarSDK (Android %1$s; %2$s; %3$s)", Build.VERSION.RELEASE, Build.MODEL,
				androidContext.getPackageName());
	}

	public String getCommContextId() {
		return _commContextId;
	}

	public Context getAndroidContext() {
		return _androidContext;
	}

	public String getApplicationKey() {
		return _applicationKey;
	}

	public String getAuthToken() {
		return _authToken;
	}

	public String getUserAccessId() {
		return _userAccessId;
	}

	public String getSdkUserAgent() {
		return _sdkUserAgent;
	}

	public synchronized String getWebKitUserAgent() {
		if (_webKitUserAgent == null) {
			_webKitUserAgent = WebSettings.getDefaultUserAgent(_androidContext);
		}
		return _webKitUserAgent;
	}

	/**
	 * Forgets the authorization so that a new sequence (CreateContextWorker) can run; the waits
	 * block again until it ends.
	 */
	public synchronized void clearAuthentication() {
		_authToken = null;
		_isAuthTokenReady = false;
		_isUserAccessIdReady = false;
		_isUserDeviceReady = false;
		_isAuthorizationFinished = false;
	}

	synchronized void setAuthToken(String authToken) {
		_authToken = authToken;
		_isAuthTokenReady = true;
		notifyAll();
	}

	synchronized void setUserAccessId(String userAccessId) {
		_userAccessId = userAccessId;
		_isUserAccessIdReady = true;
		notifyAll();
	}

	synchronized void setUserDeviceReady() {
		_isUserDeviceReady = true;
		notifyAll();
	}

	synchronized void setAuthorizationFinished() {
		_isAuthorizationFinished = true;
		notifyAll();
	}

	public void waitForAuthorization() {
		waitForStage(1);
	}

	public void waitForUserAccess() {
		waitForStage(2);
	}

	public void waitForUserDevice() {
		waitForStage(3);
	}

	private synchronized void waitForStage(int stage) {
		while (!_isAuthorizationFinished
				&& !(stage == 1 ? _isAuthTokenReady : stage == 2 ? _isUserAccessIdReady : _isUserDeviceReady)) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Keeps the response unless the current one has a higher precedence (an ErrorResponse outlives
	 * a CloseResponse, a purchase response replaces an ErrorResponse), and hands it to the receiver.
	 */
	public void postResponse(Response response) {
		synchronized (this) {
			if (_response == null || response.getPrecedence() >= _response.getPrecedence()) {
				_response = response;
			}
		}
		if (_resultReceiver != null) {
			Bundle resultData = new Bundle();
			resultData.putSerializable(RESPONSE_KEY, response);
			_resultReceiver.send(0, resultData);
		}
	}

	public Response getResponse() {
		synchronized (this) {
			return _response;
		}
	}

	public void registerFailureCallback(CommFailureCallbackInterface callback) {
		_failureCallbacks.add(callback);
	}

	public void makeNetworkFailureCallbacks() {
		for (CommFailureCallbackInterface callback : _failureCallbacks) {
			callback.networkFailure();
		}
	}

	public void makeServiceFailureCallbacks(RequestResult result) {
		for (CommFailureCallbackInterface callback : _failureCallbacks) {
			callback.serviceFailure(result);
		}
	}

	public void makeAuthorizationFailureCallbacks(String responseSubstate) {
		for (CommFailureCallbackInterface callback : _failureCallbacks) {
			callback.authorizationFailure(responseSubstate);
		}
	}

	public Map<String, Exception> getExceptions() {
		return _exceptions;
	}

	public void addException(Exception exception) {
		_exceptions.put(UUID.randomUUID().toString(), exception);
	}
}
