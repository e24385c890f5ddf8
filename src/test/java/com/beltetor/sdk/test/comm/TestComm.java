/*
 * Holds long-running and manual scenarios for the comm layer. Every method starts with ignore, so
 * the JUnit 3 runner skips them all unless one is renamed. Two of them seed the stored user access
 * id in shared preferences, create a fresh context, let authorization run and print any exceptions
 * the context recorded. Afterwards they write the previous id back. Two others send
 * ensureUserDevice sixty times, ten seconds apart, and wait for each callback; one cancels a
 * request once it has retried more than once. The last calls a private notification method by
 * reflection.
 */
package com.beltetor.sdk.test.comm;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltetor.sdk.comm.CallbackInterface;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.comm.RequestResult;
import com.beltetor.sdk.comm.UserServiceProxy;
import com.beltetor.sdk.data.metadata.PackageMonitor;
import com.beltetor.sdk.utilities.StringUtility;

import java.lang.reflect.Method;

public class TestComm extends AsyncTestBase {
    //@formatter:off
    public void ignoreTestAuthorizationFlowBlackListed() throws Exception {
        System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
        
        // Opens the preference file whose userAccessId entry this test overwrites before it
        // creates a context.
        final SharedPreferences sp = getContext().getSharedPreferences("GetJarClientPrefs", Context.MODE_PRIVATE);
        
        String originalId = null;
        
        // The previous id is saved only if the key exists, so the finally block can put it back.
        if (sp.contains("userAccessId")) {
            originalId = sp.getString("userAccessId", null);
        }
        
        // commit writes synchronously, so the seeded value is stored before the context is created
        // below.
        sp.edit().putString("userAccessId", "000303E70000000000000001").commit();
        
        try {
            /*
             * Create a new context that authorizes with the user access id set above
             */
            final CommContext commContext = CommManager.createContext("YOUR_APP_KEY",
                                                                      this.getContext(),
                                                                      new LoggingResultReceiver(),
                                                                      false);
            commContext.registerFailureCallback(new CommFailureCallback());
            
            // Errors thrown while waiting are swallowed; the outcome is judged from the exceptions
            // the context collected.
            try {
                commContext.waitForUserAccess();
            }
            catch (Throwable e) {
                /* 
                 * Failures are reported through the exceptions on the context below
                 */
            }
            
            if (commContext.getExceptions().size() > 0) {
                System.out.println("Exceptions found on the CommContext:");
                
                super.dumpCommContextExceptionsToDebugLog(commContext);
            }
            
            Thread.sleep(500);
        }
        finally {
            // Writes the saved id back when one was present and non-empty; otherwise the seeded id
            // is removed.
            if (!StringUtility.isNullOrEmpty(originalId)) {
                sp.edit().putString("userAccessId", originalId).commit();
            } else {
                sp.edit().remove("userAccessId").commit();
            }
        }
    }
    
    public void ignoreTestAuthorizationFlowNotBlackListed() {
        System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
        
        final SharedPreferences sp = getContext().getSharedPreferences("GetJarClientPrefs", Context.MODE_PRIVATE);
        
        String originalId = null;
        
        if (sp.contains("userAccessId")) {
            originalId = sp.getString("userAccessId", null);
        }
        
        /*
         * Blow away the user access id, so the next auth step fails, but the user also isn't
         * blacklisted
         */
        sp.edit().putString("userAccessId", "TESTTESTTEST").commit();
        
        try {
            final CommContext commContext = CommManager.createContext("YOUR_APP_KEY",
                                                                      this.getContext(),
                                                                      new LoggingResultReceiver(),
                                                                      false);
            commContext.registerFailureCallback(new CommFailureCallback());
            
            try {
                commContext.waitForUserAccess();
            }
            catch (Throwable e) {
                /* 
                 * Failures are reported through the exceptions on the context below
                 */
            }
            
            if (commContext.getExceptions().size() > 0) {
                System.out.println("Exceptions found on the CommContext:");
                
                super.dumpCommContextExceptionsToDebugLog(commContext);
            }
        }
        finally {
            if (!StringUtility.isNullOrEmpty(originalId)) {
                sp.edit().putString("userAccessId", originalId).commit();
            } else {
                sp.edit().remove("userAccessId").commit();
            }
        }
    }
    
    public void ignoreTestFailureRetryCancel() throws Exception {
        System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
        
        // Both failure and success notify false, so asyncTestWait passes either way and each
        // iteration only needs some final callback.
        CallbackInterface callbacks = new CallbackInterface() {
            @Override
            public void serviceRequestFailed(Exception cause, String requestId, CommContext commContext) {
                System.out.println(String.format("serviceRequestFailed() called [cause: %1$s]", cause.getClass().getName()));
                
                asyncTestNotify(false);
            }

            @Override
            public void serviceRequestRetry(Exception cause, String requestId, CommContext commContext, int retryCount) {
                /*
                 * This should get called every time a retry happens.
                 */
                System.out.println(String.format("serviceRequestRetry() called [retry count: %1$d] [cause: %2$s]", retryCount, cause.getClass().getName()));
                
                // Retry counts 1 and 2 mean the first retry is allowed and the second calls
                // cancelRequest for this request id.
                if (retryCount > 1) {
                    CommManager.cancelRequest(requestId);
                }
            }
            
            @Override
            public void serviceRequestSucceeded(RequestResult result, String requestId, CommContext commContext) {
                asyncTestNotify(false);
            }
        };

        CommContext commContext = this.getCommContextForTesting();
        
        // The context must finish authorization, user access and the user device, in that order,
        // before any request is sent.
        commContext.waitForAuthorization();
        
        commContext.waitForUserAccess();
        
        commContext.waitForUserDevice();

        // Sixty iterations with a ten-second pause each keep the test running for at least 60 × 10
        // s = 600 s.
        for (int i=0; i < 60; ++i) {
            final String requestId = UserServiceProxy.getInstance().ensureUserDevice(commContext, callbacks);
    
            System.out.println(String.format("The unique request ID is %1$s", requestId));
    
            // Each request must call back before the pause and before the next request is sent.
            asyncTestWait();

            Thread.sleep(10000);
        }
    }
    
    public void ignoreTestNotifications() throws Exception {
        System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
    
        CommContext commContext = this.getCommContextForTesting();

        PackageMonitor pm = new PackageMonitor();
        
        // getDeclaredMethod needs the exact parameter types, including primitive long, to find the
        // private method.
        Method m = PackageMonitor.class.getDeclaredMethod("pushSuccessNotification",
                                                          new Class<?>[] { CommContext.class, String.class, long.class });
        m.setAccessible(true);
        // The literal 13 is boxed as Integer, and Method.invoke unboxes it and widens it to the
        // long parameter.
        m.invoke(pm, commContext, "test.package.succeeded", 13);
   }

    /*
     * This is used to create and execute requests over time
     */
    public void ignoreTestRequestsOverTime() throws Exception {
        System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

        final DefaultCallbacks callbacks = new DefaultCallbacks();

        CommContext commContext = this.getCommContextForTesting();
        
        commContext.waitForAuthorization();
        
        commContext.waitForUserAccess();
        
        commContext.waitForUserDevice();

        // Same loop as the retry test, but with DefaultCallbacks, so any failed request fails the
        // test.
        for (int i=0; i < 60; ++i) {
            final String requestId = UserServiceProxy.getInstance().ensureUserDevice(commContext, callbacks);
    
            System.out.println(String.format("The unique request ID is %1$s", requestId));
    
            asyncTestWait();

            Thread.sleep(10000);
        }
    }
    //@formatter:on
}
