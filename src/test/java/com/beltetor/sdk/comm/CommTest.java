/*
 * Exercises the communication layer against a locally started RewardsService that records each
 * request line in service.requests. It covers context authorization, retries on a refused
 * connection, cancelling before sending, config lookup and an unpaid purchase. Responses posted to
 * a ResultReceiver are gathered in received. Outcome records one request's callbacks and lets a
 * test block until the request ends. Tests note the size of service.requests before acting, so
 * that only the requests they cause are inspected.
 */
package com.beltetor.sdk.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.beltetor.sdk.GetJarManager;
import com.beltetor.sdk.response.ErrorResponse;
import com.beltetor.sdk.response.FailureRetryResponse;
import com.beltetor.sdk.response.Response;
import com.beltetor.standin.RewardsService;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommTest {
	private RewardsService service;
	private Context app;
	/**
	 * A thread-safe list, because responses may be added from request threads while the test
	 * thread reads them.
	 */
	private final List<Response> received = new CopyOnWriteArrayList<Response>();
	/**
	 * With a null Handler, ResultReceiver calls onReceiveResult on the thread that sends, so
	 * nothing has to idle a looper for received to fill.
	 */
	private final ResultReceiver receiver = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Each result bundle is read for a serialized Response under CommContext.RESPONSE_KEY;
			// a bundle without one adds null.
			received.add((Response) resultData.getSerializable(CommContext.RESPONSE_KEY));
		}
	};

	/** Records a request's outcome and its retries; cancels the request at its second retry. */
	static class Outcome implements CallbackInterface {
		/**
		 * Counted down on success or failure only; retry callbacks never release it.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		final List<Integer> retries = new CopyOnWriteArrayList<Integer>();
		Exception failure;

		public void serviceRequestSucceeded(RequestResult result, String requestId, CommContext commContext) {
			done.countDown();
		}

		public void serviceRequestFailed(Exception exception, String requestId, CommContext commContext) {
			failure = exception;
			done.countDown();
		}

		/**
		 * The test below records retry counts [0, 1]. Cancelling once retryCount reaches 1
		 * therefore stops the request after two retries and turns it into a failure.
		 */
		public void serviceRequestRetry(Exception exception, String requestId, CommContext commContext, int retryCount) {
			retries.add(retryCount);
			if (retryCount >= 1) {
				GetJarManager.cancelRequest(requestId);
			}
		}

		Outcome await() throws InterruptedException {
			// Fails the test if neither success nor failure arrives within 20 seconds, and returns
			// this so the call can be chained.
			assertTrue(done.await(20, TimeUnit.SECONDS));
			return this;
		}
	}

	@Before
	public void startService() throws Exception {
		service = RewardsService.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Reduces each request line from index first onward to its method and path. It cuts at the
	 * first space at or after position 5, which lies past the method's own space, and drops any
	 * query. For example, "GET /a?b=1 HTTP/1.1" becomes "GET /a".
	 */
	private List<String> callsSince(int first) {
		List<String> calls = new ArrayList<String>();
		for (String request : service.requests.subList(first, service.requests.size())) {
			calls.add(request.substring(0, request.indexOf(' ', 5)).replaceAll("\\?.*", ""));
		}
		return calls;
	}

	/** A created context passes the three stages and reports its use. */
	@Test
	public void contextAuthorizesInThreeStagesReusesTheUserAndReportsUse() throws Exception {
		int first = service.requests.size();
		CommContext context = CommManager.createContext("app key", app, null, true);
		context.waitForUserDevice();
		// Polls up to 100 times at 50 ms, about 5 seconds, because the usage report is posted in
		// the background after waitForUserDevice returns.
		for (int i = 0; i < 100 && !callsSince(first).contains("POST /user/usage"); i++) {
			Thread.sleep(50);
		}
		// A second context created with false must reuse the first one's user. So find appears
		// only once, and a later validate checks the stored access id.
		CommContext next = CommManager.createContext("app key", app, null, false);
		next.waitForUserDevice();
		assertEquals(context.getUserAccessId(), next.getUserAccessId());
		List<String> calls = callsSince(first);
		int find = calls.indexOf("POST /auth/user_access/find");
		// The required order is authorize, then find, then device registration.
		assertTrue(calls.indexOf("POST /auth/authorize") < find && find < calls.indexOf("POST /user/device"));
		assertEquals(find, calls.lastIndexOf("POST /auth/user_access/find"));
		assertTrue(calls.lastIndexOf("POST /auth/user_access/validate") > find);
		// Indexes from callsSince are offset by first, so this reads the raw recorded usage
		// request and checks that it mentions USED.
		assertTrue(service.requests.get(first + calls.indexOf("POST /user/usage")).contains("USED"));
	}

	/** A failed authorization is recorded and releases the waits. */
	@Test
	public void failedAuthorizationReleasesTheWaits() {
		// An empty application key makes authorization fail; waitForUserDevice must still return
		// instead of blocking.
		CommContext context = CommManager.createContext("", app, null, false);
		context.waitForUserDevice();
		assertNull(context.getAuthToken());
		assertFalse(context.getExceptions().isEmpty());
	}

	/** A network failure is retried, with a FailureRetryResponse each time, until cancelled. */
	@Test
	public void networkFailureIsRetriedUntilCancelled() throws Exception {
		// Takes a free port and closes it at once, so a connection to it is refused and the
		// request meets a network failure.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		CommContext context = new CommContext("app key", app, receiver);
		Outcome outcome = new Outcome();
		// The Outcome's retry callback cancels the request at its second retry, so await ends with
		// a RequestCancelledException.
		ConfigServiceProxy.getInstance().startRequest(context, "http://127.0.0.1:" + port + "/", "GET", null, outcome);
		outcome.await();
		assertTrue(outcome.failure instanceof RequestCancelledException);
		assertEquals("[0, 1]", outcome.retries.toString());
		assertEquals(2, received.size());
		assertTrue(received.get(1) instanceof FailureRetryResponse);
	}

	/** A request cancelled while still queued is not sent and fails as cancelled. */
	@Test
	public void requestCancelledBeforeItRunsIsNotSent() {
		int first = service.requests.size();
		Outcome outcome = new Outcome();
		// Built directly rather than queued through the proxy, so the test can cancel it and then
		// call run on this thread.
		ServiceRequestRunnable queued = new ServiceRequestRunnable(service.baseUrl + "base_config/config?application_key=k",
				"GET", null, "queued", new CommContext("app key", app, null), ConfigServiceProxy.getInstance(), outcome);
		queued.cancelRequest();
		queued.run();
		assertTrue(outcome.failure instanceof RequestCancelledException);
		// An unchanged request count proves nothing reached the service.
		assertEquals(first, service.requests.size());
	}

	/** The config directives name the endpoints; the key goes URL-encoded; none without a key. */
	@Test
	public void configDirectivesNameTheServiceEndpoints() {
		GetJarConfig config = GetJarConfig.getInstance(new CommContext("key one", app, null), true);
		assertEquals(service.baseUrl + "auth/", config.getDirectiveValue("service.auth_service.endpoint"));
		// The space in "key one" is form-encoded as + in the query.
		assertTrue(service.requests.get(service.requests.size() - 1)
				.startsWith("GET /base_config/config?application_key=key+one&provider_filter=device&version=20120327"));
		assertNull(GetJarConfig.getInstance(new CommContext("", app, null), true)
				.getDirectiveValue("service.auth_service.endpoint"));
	}

	/** A purchase answered unpaid is posted as an error and told to the listeners. */
	@Test
	public void unpaidPurchaseIsPostedAsAnErrorAndToldToTheListeners() throws Exception {
		CommContext context = CommManager.createContext("app key", app, receiver, false);
		final RequestResult[] serviceFailure = { null };
		context.registerFailureCallback(new CommFailureCallbackInterface() {
			public void authorizationFailure(String responseSubstate) {
			}

			public void networkFailure() {
			}

			public void serviceFailure(RequestResult result) {
				serviceFailure[0] = result;
			}
		});
		Outcome bought = new Outcome();
		// The service answers this purchase with status 402. That surfaces three ways: as an
		// ErrorResponse on the context, as the last response on the receiver, and through
		// serviceFailure.
		TransactionServiceProxy.getInstance().purchaseOffer(context, "p", "name", "description", 10, "t2", new HashMap(), bought);
		bought.await();
		assertTrue(context.getResponse() instanceof ErrorResponse);
		assertTrue(received.get(received.size() - 1) instanceof ErrorResponse);
		// serviceFailure can arrive after bought completes, so it is polled for up to about 2
		// seconds.
		for (int i = 0; i < 100 && serviceFailure[0] == null; i++) {
			Thread.sleep(20);
		}
		assertEquals(402, serviceFailure[0].getResponseCode());
	}
}
