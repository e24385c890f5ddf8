/*
 * Calls the authorization service against a live comm context, using the base class's wait
 * helpers. Each test prints its own name and gets the shared context. It waits for the state the
 * call needs, reads the endpoint from a config directive, sends the request with DefaultCallbacks
 * and blocks until the callback releases it. One test corrupts the stored auth token by reflection
 * to check that a request fails, then reauthorizes the context. The JUnit 3 runner only picks up
 * methods whose names start with test, so the ignore-prefixed method is not run.
 */
package com.beltetor.sdk.test.comm;

import com.beltetor.sdk.comm.AuthorizationServiceProxy;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.comm.GetJarConfig;

import java.lang.reflect.Field;

public class TestAuthorizationService extends AsyncTestBase {
	//@formatter:off
    public void ignoreTestAuthorizeOverTime() throws Exception {
		// On Android, index 2 of the trace is the method running this line, so the test's own name
		// is printed.
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		final DefaultCallbacks callbacks = new DefaultCallbacks();

		final CommContext commContext = getCommContextForTesting();

		commContext.waitForUserDevice();

		// Has no exit: it authorizes, waits for the result and pauses ten seconds, repeating until
		// the process is stopped.
		while (true) {
    		AuthorizationServiceProxy.getInstance().authorize(commContext, callbacks, "https://auth.service.example:8443/");
    		
    		commContext.waitForAuthorization();

            Thread.sleep(10000);
		}
	}

    public void testCallerUnauthorized() throws Exception {
        System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

        final DefaultCallbacks callbacks = new DefaultCallbacks();

        final CommContext commContext = getCommContextForTesting();

        commContext.waitForUserDevice();

        /*
         * Mess up the authorization token so the request fails authorization
         */
        Field fieldToManipulate = commContext.getClass().getDeclaredField("_authToken");

        fieldToManipulate.setAccessible(true);

        // The replaced token makes the next request fail authorization, which this test expects.
        fieldToManipulate.set(commContext, "Tester_Is_Testing_Authentication_Failure");

        final GetJarConfig config = GetJarConfig.getInstance(commContext, true);

        final String servicePath = config.getDirectiveValue("service.auth_service.endpoint");

        final String requestId = AuthorizationServiceProxy.getInstance().userAccessFind(commContext, callbacks, servicePath);

        System.out.println(String.format("The unique request ID is %1$s", requestId));

        // Passes only if the callback reported failure; a success callback fails the test.
        asyncTestWaitAssertFailure();

        // Reauthorizes after the deliberate failure, because later tests in this instance reuse
        // this context through getCommContextForTesting.
        CommManager.reauthorizeContext(commContext);
    }

	/**
	 * Unlike the other tests, this one sends its request without first waiting for user access or
	 * the user device.
	 */
	public void testUserAccessFind() {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		final DefaultCallbacks callbacks = new DefaultCallbacks();

		final CommContext commContext = getCommContextForTesting();

		final GetJarConfig config = GetJarConfig.getInstance(commContext, true);

		final String servicePath = config.getDirectiveValue("service.auth_service.endpoint");

		final String requestId = AuthorizationServiceProxy.getInstance().userAccessFind(commContext, callbacks, servicePath);
		
		System.out.println(String.format("The unique request ID is %1$s", requestId));
		
		asyncTestWait();
	}

	public void testUserAccessGet() {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		final DefaultCallbacks callbacks = new DefaultCallbacks();

		final CommContext commContext = getCommContextForTesting();
		
		// The request passes the user access id, so this waits until the context has one before it
		// is read below.
		commContext.waitForUserAccess();

		final GetJarConfig config = GetJarConfig.getInstance(commContext, true);

		final String servicePath = config.getDirectiveValue("service.auth_service.endpoint");

		final String requestId =
				AuthorizationServiceProxy.getInstance().userAccessGet(commContext,
																	  commContext.getUserAccessId(),
																	  callbacks,
																	  servicePath);
		
		System.out.println(String.format("The unique request ID is %1$s", requestId));
		
		asyncTestWait();
	}

	public void testUserAccessValidate() {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		final DefaultCallbacks callbacks = new DefaultCallbacks();

		final CommContext commContext = getCommContextForTesting();
		
		commContext.waitForUserAccess();

		final GetJarConfig config = GetJarConfig.getInstance(commContext, true);

		final String servicePath = config.getDirectiveValue("service.auth_service.endpoint");

		final String requestId = AuthorizationServiceProxy.getInstance().userAccessValidate(commContext,
																							commContext.getUserAccessId(),
																							callbacks,
																							servicePath);

		System.out.println(String.format("The unique request ID is %1$s", requestId));
		
		asyncTestWait();
	}
	//@formatter:on
}
