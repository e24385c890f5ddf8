/*
 * Exercises a CommContext, mostly the shared one from getCommContextForTesting(), against the live
 * services. The tests wait on its readiness steps, read or overwrite private fields by reflection,
 * and trigger its failure callbacks directly. validateCommContextState turns any exception the
 * context has stored into a test failure. Asynchronous requests use DefaultCallbacks and then
 * block in asyncTestWait(). Every test that can throw checked exceptions wraps its body and
 * rethrows through sneakyThrow, so JUnit sees the original throwable without the test declaring
 * it.
 */
package com.beltetor.sdk.test.comm;

import android.content.Context;

import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommFailureCallbackInterface;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.comm.RequestResult;
import com.beltetor.sdk.comm.UserServiceProxy;
import com.beltetor.sdk.response.CloseResponse;
import com.beltetor.sdk.response.ErrorResponse;
import com.beltetor.sdk.response.PurchaseSucceededResponse;
import com.beltetor.sdk.rewards.GetJarWebViewActivity;
import com.beltetor.sdk.utilities.StringUtility;
import com.beltetor.sdk.utilities.Utility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/*****************************************************
 * These test cases evaluate the connectivity and behavior provided
 * by the SDK's CommContext when talking to the GetJar services.
 */
public class TestCommContext extends AsyncTestBase {
	/**
	 * Set only by the anonymous callback in testFailureCallbacks and cleared at the start of that
	 * test before the callback is registered.
	 */
	boolean _networkFailureCalled = false;
	boolean _authorizationFailureCalled = false;
	boolean _serviceFailureCalled = false;
	
	/**
	 * getExceptions() is iterated as a map. Every stored throwable is printed, and the first one
	 * reached in iteration order supplies the failure message. An empty map returns without
	 * asserting anything.
	 */
	private void validateCommContextState(CommContext context) {
		// Show the user all the reported exceptions and fail the test
		if (context.getExceptions().size() > 0)
		{
			Throwable commonThrowable = null;
			for (Object ex : context.getExceptions().entrySet())
			{
				// The entry set is walked as raw Objects, so each entry is cast to Map.Entry and
				// its value to Throwable.
				Throwable value = (Throwable) ((Map.Entry) ex).getValue();
				if (commonThrowable == null)
				{
					commonThrowable = value;
				}
				
				value.printStackTrace();
			}
			
			if (commonThrowable != null)
			{
				// Only the first throwable's message reaches the assertion; the others appear only
				// as printed stack traces.
				Assert.fail(commonThrowable.getMessage());
			}
		}
	}
	
	public void testCommContextInitialization() {
		System.out.println(
				"####"
						+ " "
						+ Thread.currentThread().getStackTrace()[2]
								.getMethodName() + "()");

		// Remove the persisted client preferences for this application key.
		this.getContext().getSharedPreferences("GetJarClientPrefs", Context.MODE_PRIVATE).edit().clear().commit();
		
		// The shared test context is checked first, then a second context is built from scratch
		// after the preferences were cleared.
		CommContext context = this.getCommContextForTesting();
		context.waitForUserDevice();
		
		validateCommContextState(context);
		
		// The fourth argument here is true, while testReauthorization passes false. This context
		// gets its own LoggingResultReceiver and failure callback, and any exception it records
		// after the user device step fails the test.
		context = CommManager.createContext("YOUR-APPLICATION-KEY", this.getContext(), new LoggingResultReceiver(), true);
		context.registerFailureCallback(new CommFailureCallback());
		context.waitForUserDevice();
		
		validateCommContextState(context);
	}
	
	/************************************************
	 * Tests that CommManager will generate an Authorization header upon create.
	 */
	public void testCreateContext() {
		try {
			System.out.println(
					"####"
							+ " "
							+ Thread.currentThread().getStackTrace()[2]
									.getMethodName() + "()");
			CommContext commContext = getCommContextForTesting();
			
			System.out.println("AuthorizationHeader = " + commContext.getAuthToken());
			System.out.println("UserAccessId = " + commContext.getUserAccessId());
			
			// Wait for the token to be generated.
			commContext.waitForAuthorization();
			
			Class<?> c = commContext.getClass();
			// The readiness flag is read through getDeclaredField plus setAccessible, so the test
			// does not depend on its visibility.
			Field field = c.getDeclaredField("_isAuthTokenReady");
			field.setAccessible(true);
			
			Assert.assertTrue(field.getBoolean(commContext));
			Assert.assertFalse(StringUtility.isNullOrEmpty(commContext.getAuthToken()));
			System.out.println("AuthorizationHeader = " + commContext.getAuthToken());
			
			commContext.waitForUserAccess();
			field = c.getDeclaredField("_isUserAccessIdReady");
			field.setAccessible(true);
			
			Assert.assertTrue(field.getBoolean(commContext));
			Assert.assertFalse(StringUtility.isNullOrEmpty(commContext.getUserAccessId()));
			System.out.println("UserAccessId = " + commContext.getUserAccessId());
		} catch (Throwable t) {
			// The caught throwable, including an AssertionFailedError or a checked reflection
			// exception, is rethrown as is.
			throw sneakyThrow(t);
		}
	}
	
	public void testFailureCallbacks()
	{
		try {
			System.out.println(
					"####"
							+ " "
							+ Thread.currentThread().getStackTrace()[2]
									.getMethodName() + "()");
			
			_networkFailureCalled = false;
			_authorizationFailureCalled = false;
			_serviceFailureCalled = false;
			
			CommContext _commContext = getCommContextForTesting();
			// The anonymous callback writes the three fields of this test instance, which the
			// assertions below read.
			_commContext.registerFailureCallback(new CommFailureCallbackInterface()
			{
				@Override
				public void authorizationFailure(String responseSubstate)
				{
					System.out.println("authorizationFailure() called");
					
					_authorizationFailureCalled = true;
				}

				@Override
				public void networkFailure()
				{
					System.out.println("networkFailure() called");
					
					_networkFailureCalled = true;
				}

				@Override
				public void serviceFailure(RequestResult rr)
				{
					// The flag is set before any parsing, so an exception caught at 254 still
					// leaves serviceFailure counted as called.
					_serviceFailureCalled = true;
					
					try {
						// Only 5xx codes get a substate lookup. The 500 built at 260 takes this
						// branch.
						if(rr.getResponseCode() >= 500 && rr.getResponseCode() < 600) {
							String responseSubstate = Utility.getResponseSubstateFromErrorResult(rr, "");
							
							System.out.println(String.format("serviceFailure(%1$s) called", responseSubstate));
						} else {
							System.out.println("serviceFailure() called");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// A result with code 500 and null for the other two arguments, used only to drive
			// makeServiceFailureCallbacks.
			RequestResult rr = new RequestResult(null, null, 500);
			// The three failure paths are triggered directly rather than by real network,
			// authorization or service errors.
			_commContext.makeNetworkFailureCallbacks();
			_commContext.makeAuthorizationFailureCallbacks("subcode");
			_commContext.makeServiceFailureCallbacks(rr);
			
			// sleep 100ms just so we allow time for the callbacks to get called.  This will prevent
			// a race condition where the callbacks haven't been invoked when we evaluate the 
			// _networkFailureCalled, _authorizationFailureCalled, _serviceFailureCalled booleans.
			Thread.sleep(100);
			
			Assert.assertTrue(_networkFailureCalled);
			Assert.assertTrue(_authorizationFailureCalled);
			Assert.assertTrue(_serviceFailureCalled);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public void testImplicitReauthorization()
	{
		try {
			System.out.println(
					"####"
							+ " "
							+ Thread.currentThread().getStackTrace()[2]
									.getMethodName() + "()");
			
			DefaultCallbacks commCallbacks = new DefaultCallbacks();			
			CommContext commContext = getCommContextForTesting();
			commContext.waitForUserDevice();
			
			// make a bogus auth token for the CommContext
			Class<?> c = commContext.getClass();
			Field field = c.getDeclaredField("_authToken");
			field.setAccessible(true);
			// Replaces the context's auth token with a bogus value so that ensureUserDevice is
			// sent with a token the service cannot accept. The test passes only if asyncTestWait()
			// returns normally.
			field.set(commContext, "Tester_Is_Testing_Authentication_Failure");
			
			// Call ensureUserDevice in the UserService with the bogus auth token.
			UserServiceProxy userService = UserServiceProxy.getInstance();
			String uniqueId = userService.ensureUserDevice(commContext, commCallbacks);
			System.out.println(String.format("The unique request ID is %1$s", uniqueId));		
			asyncTestWait();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	} 
	
	/************************************************
	 * Verify the responses kept by postResponse on the CommContext
	 */
	public void testPostResponse()
	{
		System.out.println(
				"####"
						+ " "
						+ Thread.currentThread().getStackTrace()[2]
								.getMethodName() + "()");

		CommContext commContext = getCommContextForTesting();
		commContext.postResponse(new ErrorResponse());
		// The first response posted is kept.
		Assert.assertEquals(ErrorResponse.class, commContext.getResponse().getClass());
		
		commContext.postResponse(new CloseResponse());
		// A CloseResponse posted after an ErrorResponse does not replace it; getResponse() still
		// returns the ErrorResponse.
		Assert.assertEquals(ErrorResponse.class, commContext.getResponse().getClass());
		
		commContext.postResponse(new PurchaseSucceededResponse("1", 0L, "2", "3"));
		// A PurchaseSucceededResponse does replace the stored ErrorResponse.
		Assert.assertEquals(PurchaseSucceededResponse.class, commContext.getResponse().getClass());
	}
	
	public void testReauthorization()
	{
		try {
			System.out.println(
					"####"
							+ " "
							+ Thread.currentThread().getStackTrace()[2]
									.getMethodName() + "()");
			
			// Twenty threads in total: indexes 0 to 9 reauthorize the shared test context, and 10
			// to 19 reauthorize a second context created below.
			List<Thread> threads = new ArrayList<Thread>(20);
			
			// create some test threads that will reauthorize the testing CommContext
			for (int i = 0; i < 10; i++)
			{
				threads.add(new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							CommContext commContext = getCommContextForTesting();
							commContext.waitForUserDevice();
							
							CommManager.reauthorizeContext(commContext);
						}
						catch (Exception ex)
						{
							// Exceptions inside a thread are only printed. Problems are detected
							// afterwards by validateCommContextState on both contexts.
							ex.printStackTrace();
						}
					}
				}, String.format("Reauthorization test Thread #%1$d", i)));
			}
			
			// Create a new CommContext that will be re-authorized in each of the following threads
			CommContext newCommContext = CommManager.createContext("YOUR-APPLICATION-KEY", this.getContext(), new LoggingResultReceiver(), false);
			// Only the id is captured, so each thread looks the context up through
			// CommManager.retrieveContext instead of sharing the object reference.
			final String commContextId = newCommContext.getCommContextId();
			newCommContext.registerFailureCallback(new CommFailureCallback());
			
			// Attach threads against the new CommContext that will reauthorize it
			for (int i = 10; i < 20; i++)
			{
				threads.add(new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							CommContext localRetrievedCommContext = CommManager.retrieveContext(commContextId);
							
							localRetrievedCommContext.waitForUserDevice();
							
							CommManager.reauthorizeContext(localRetrievedCommContext);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}, String.format("Reauthorization test Thread #%1$d", i)));
			}
			
			// Start all threads and wait for them to finish
			for (Thread t : threads)
			{
				// All threads are started before any is joined, so the twenty reauthorizations run
				// concurrently against the two contexts.
				t.start();
			}
			
			for (Thread t : threads)
			{
				t.join();
			}
			
			// Verify that the two CommContexts are still in a valid state
			validateCommContextState(getCommContextForTesting());
			// The second context is fetched by id again, which also checks that CommManager still
			// resolves it after the reauthorizations.
			validateCommContextState(CommManager.retrieveContext(commContextId));
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public void testUrlAuthorization()
	{
		try
		{
			System.out.println(
					"####"
							+ " "
							+ Thread.currentThread().getStackTrace()[2]
									.getMethodName() + "()");

			// The first URL carries percent-encoded characters in a query value. The second
			// already contains an override.header.Authorization parameter.
			final String testUrl1 = "http://rewards.example:80/testPage.php?arg1=encode%26%3Dtest&arg2=tester";
			final String testUrl2 = "http://rewards.example:80/testPage.php?override.header.Authorization=auth_info_here&arg2=tester";
			
			CommContext commContext = this.getCommContextForTesting();
			
			commContext.waitForUserDevice();
			
			final GetJarWebViewActivity activity = new GetJarWebViewActivity();
			// The method is invoked with a null receiver below, which works only because it is
			// static.
			Method updateMethod = GetJarWebViewActivity.class.getDeclaredMethod("updateUrlWithAuthorization", String.class, CommContext.class);
			
			// Sets the private comm context.
			Field commContextField = GetJarWebViewActivity.class.getDeclaredField("mCommContext");
			commContextField.setAccessible(true);
			commContextField.set(activity, commContext);
		
			updateMethod.setAccessible(true);
			// The rewritten URLs are only printed; nothing is asserted about them.
			String updatedUrl = (String)updateMethod.invoke(null, testUrl1, commContext);
			System.out.println(String.format("URL '%1$s' updated to '%2$s'", testUrl1, updatedUrl));
			
			updatedUrl = (String)updateMethod.invoke(null, testUrl2, commContext);
			System.out.println(String.format("URL '%1$s' updated to '%2$s'", testUrl2, updatedUrl));
			
			Thread.sleep(200);
		}
		catch (Throwable ex)
		{
			throw sneakyThrow(ex);
		}
	}
	
	public void testWaitForAuthorization() {
		System.out.println(
				"####"
						+ " "
						+ Thread.currentThread().getStackTrace()[2]
								.getMethodName() + "()");

	    CommContext commContext = getCommContextForTesting();
		
		// Passes as long as waitForAuthorization() returns without throwing.
		commContext.waitForAuthorization();
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable object is thrown unchanged. The
		// RuntimeException return type lets callers write throw sneakyThrow(t), although the
		// method never returns.
		throw (T) thrown;
	}
}
