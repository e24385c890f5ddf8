/*
 * Lets a test block until an asynchronous comm request calls back, and lets the tests of one
 * instance share a single comm context. A test issues a request with DefaultCallbacks and then
 * calls asyncTestWait or asyncTestWaitAssertFailure, which sleep on a private monitor. The
 * callback calls asyncTestNotify with a failure flag, and the waiting method then clears the
 * signal and asserts on that flag. A signal that arrives before the wait starts is held in a
 * boolean, so it is not lost. getCommContextForTesting creates the context on its first call and
 * looks it up by its saved id afterwards.
 */
package com.beltetor.sdk.test.comm;

import android.test.AndroidTestCase;

import com.beltetor.sdk.comm.CallbackInterface;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommFailureCallbackInterface;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.comm.RequestResult;

import junit.framework.Assert;

import org.json.JSONException;

public class AsyncTestBase extends AndroidTestCase {
    //@formatter:off
    protected volatile String _commContextId = null;

    /**
     * Outcome passed by the latest notify; true means the callback reported a failed request.
     */
    private volatile boolean _testFailed = false;
    /**
     * Latched signal guarded by the monitor: a notify that runs before the waiter reaches wait()
     * still sets it, and each wait consumes it by resetting it to false.
     */
    private boolean _asyncTestWasSignalled = false;
    private Object _asyncTestMonitorObject = new Object();

    /**
     * Runs on the callback's thread. It sets the outcome and the latch under the monitor before
     * notify, so the woken waiter sees both values; only one waiting thread is woken.
     */
    protected void asyncTestNotify(boolean testFailed) {
        synchronized(_asyncTestMonitorObject) {
            _testFailed = testFailed;
            _asyncTestWasSignalled = true;
            _asyncTestMonitorObject.notify();
        }
    }

    protected void asyncTestWait() {
        synchronized(_asyncTestMonitorObject) {
            // The loop returns only once the latch is set; a spurious wakeup or an interrupt just
            // leads back into wait().
            while (!_asyncTestWasSignalled) {
                try {
                    _asyncTestMonitorObject.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Consumes the signal so the next wait blocks until a new callback arrives.
            _asyncTestWasSignalled = false;
        }

        // Fails the test when the callback passed true, as DefaultCallbacks.serviceRequestFailed
        // does.
        if (_testFailed) {
            Assert.fail();
        }
    }

    /**
     * Same wait with the opposite check, for tests where the request is expected to be rejected:
     * it passes only when the callback reported failure.
     */
    protected void asyncTestWaitAssertFailure() {
        synchronized(_asyncTestMonitorObject) {
            while (!_asyncTestWasSignalled) {
                try {
                    _asyncTestMonitorObject.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            _asyncTestWasSignalled = false;
        }

        // For example, serviceRequestSucceeded notifies false, so the test fails here;
        // serviceRequestFailed notifies true, so it passes.
        if (!_testFailed) {
            Assert.fail();
        }
    }

    /**
     * Prints the stack trace of every throwable the context recorded, in the map's value order; an
     * empty map prints nothing.
     */
    protected void dumpCommContextExceptionsToDebugLog(CommContext context) {
        for (Throwable t : context.getExceptions().values()) {
            t.printStackTrace();
        }
    }

    /**
     * Synchronized so two callers cannot both see a null id and create two contexts. The first
     * call creates the context with a LoggingResultReceiver and registers CommFailureCallback on
     * it; later calls return whatever CommManager.retrieveContext gives for the saved id.
     */
    protected synchronized CommContext getCommContextForTesting() {
        CommContext toReturn = null;

        if (_commContextId == null) {
            toReturn = CommManager.createContext("YOUR_APP_KEY",
                                                 this.getContext(),
                                                 new LoggingResultReceiver(),
                                                 false);

            _commContextId = toReturn.getCommContextId();

            toReturn.registerFailureCallback(new CommFailureCallback());
        }
        else {
            toReturn = CommManager.retrieveContext(_commContextId);
        }

        return toReturn;
    }

    @Override
    protected void setUp () throws Exception {
        super.setUp();

        // Separator printed before each test so its console output starts visibly apart from the
        // previous one.
        System.out.println("\r\n#####################################################");
    }

    /**
     * Failure listener on the shared context. Each method only prints which failure happened, so
     * these failures appear in the output without changing the test outcome.
     */
    public class CommFailureCallback implements CommFailureCallbackInterface {

        protected CommFailureCallback() {
        }

        /*
         * (non-Javadoc)
         * @see com.beltetor.sdk.comm.CommFailureCallbackInterface#authorizationFailure(java.lang.String)
         */
        @Override
        public void authorizationFailure(String reason) {
            System.out.println(String.format("## authorizationFailure(%1$s) called", reason));
        }

        /*
         * (non-Javadoc)
         * @see com.beltetor.sdk.comm.CommFailureCallbackInterface#networkFailure()
         */
        @Override
        public void networkFailure() {
            System.out.println("## networkFailure() called");
        }

        /*
         * (non-Javadoc)
         * @see com.beltetor.sdk.comm.CommFailureCallbackInterface#serviceFailure(com.beltetor.sdk.comm.RequestResult)
         */
        @Override
        public void serviceFailure(RequestResult result) {
            System.out.println("## serviceFailure() called");
        }
    }

    /**
     * Callbacks that log a request's result and release the waiting test. Failure notifies true,
     * success notifies false, and a retry does nothing, so the wait continues through retries.
     */
    public class DefaultCallbacks implements CallbackInterface {

        protected DefaultCallbacks() {
        }

        /*
         * (non-Javadoc)
         * @see com.beltetor.sdk.comm.CallbackInterface#serviceRequestFailed(java.lang.Exception, java.lang.String, com.beltetor.sdk.comm.CommContext)
         */
        @Override
        public void serviceRequestFailed(Exception cause, String requestId, CommContext commContext) {
            try {
                // A null context or cause prints as an empty string instead of throwing.
                System.out.println(String.format("Request %1$s on CommContext %2$s resulted in a call to serviceRequestFailed()."
                        + " %3$s",
                        requestId,
                        commContext == null ? "" : commContext.getCommContextId(),
                        cause == null ? "" : cause.getMessage()));

                if (cause != null) {
                    cause.printStackTrace();
                }
            }
            finally {
                // In finally so the waiting test is released even if logging throws; otherwise
                // asyncTestWait would never return.
                asyncTestNotify(true);
            }
        }

        /*
         * (non-Javadoc)
         * @see com.beltetor.sdk.comm.CallbackInterface#serviceRequestRetry(java.lang.Exception, java.lang.String, com.beltetor.sdk.comm.CommContext, int)
         */
        @Override
        public void serviceRequestRetry(Exception cause, String requestId, CommContext commContext, int retryCount) {
        }

        /*
         * (non-Javadoc)
         * @see com.beltetor.sdk.comm.CallbackInterface#serviceRequestSucceeded(com.beltetor.sdk.comm.RequestResult, java.lang.String, com.beltetor.sdk.comm.CommContext)
         */
        @Override
        public void serviceRequestSucceeded(RequestResult result, String requestId, CommContext commContext) {
            try {
                System.out.println(String.format("Request %1$s on CommContext %2$s resulted in a call to serviceRequestSucceeded()",
                        requestId,
                        commContext == null ? "" : commContext.getCommContextId()));

                if (result != null) {
                    // toString(4) pretty-prints with a four-space indent. The JSONException it may
                    // throw is caught below, and the finally block still reports success.
                    System.out.println(result.getResponseJson().toString(4));
                    System.out.println(result.getHeaders().toString());
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            finally {
                asyncTestNotify(false);
            }
        }
    }
    //@formatter:on
}
