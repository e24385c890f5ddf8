package com.beltetor.sdk.comm;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltetor.sdk.utilities.Utility;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Internal class.
 * 
 * Runs a context's authorization sequence: (a) authorize the application for a token, (b) validate
 * the user access id kept in the client preferences or find one and keep it, (c) ensure the user
 * device. Each stage releases its wait on the context. A failure is recorded on the context and
 * reported to its failure listeners; the waits are released either way.
 */
class CreateContextWorker implements Runnable {
	private final CommContext _commContext;

	public CreateContextWorker(CommContext commContext) {
		this._commContext = commContext;
	}

	public void run() {
		CommContext commContext = _commContext;
		try {
			AuthorizationServiceProxy auth = AuthorizationServiceProxy.getInstance();
			String endpoint = ServiceProxyBase.getEndpoint(commContext, "service.auth_service.endpoint");

			Answer answer = new Answer();
			auth.authorize(commContext, answer, endpoint);
			commContext.setAuthToken(answer.get().getString("token"));

			SharedPreferences prefs = commContext.getAndroidContext().getSharedPreferences(Utility.PREFS_NAME, Context.MODE_PRIVATE);
			String userAccessId = prefs.getString("userAccessId", null);
			answer = new Answer();
			if (userAccessId != null) {
				auth.userAccessValidate(commContext, userAccessId, answer, endpoint);
				answer.get();
			} else {
				auth.userAccessFind(commContext, answer, endpoint);
				userAccessId = answer.get().getString("id");
				prefs.edit().putString("userAccessId", userAccessId).commit();
			}
			commContext.setUserAccessId(userAccessId);

			answer = new Answer();
			UserServiceProxy.getInstance().ensureUserDevice(commContext, answer);
			answer.get();
			commContext.setUserDeviceReady();
		} catch (Exception e) {
			commContext.addException(e);
			commContext.makeAuthorizationFailureCallbacks(Utility.getResponseSubstateFromErrorResult(
					e instanceof ServicesException ? ((ServicesException) e).getRequestResult() : null, e.toString()));
		} finally {
			commContext.setAuthorizationFinished();
		}
	}

	/**
	 * Waits for one request's outcome and gives the "return" object of its answer.
	 */
	private static final class Answer implements CallbackInterface {
		private final CountDownLatch _done = new CountDownLatch(1);
		private RequestResult _result;
		private Exception _exception;

		public void serviceRequestSucceeded(RequestResult result, String requestId, CommContext commContext) {
			_result = result;
			_done.countDown();
		}

		public void serviceRequestFailed(Exception exception, String requestId, CommContext commContext) {
			_exception = exception;
			_done.countDown();
		}

		public void serviceRequestRetry(Exception exception, String requestId, CommContext commContext, int retryCount) {
		}

		JSONObject get() throws Exception {
			_done.await();
			if (_exception != null) {
				throw _exception;
			}
			return _result.getResponseJson().getJSONObject("return");
		}
	}
}
