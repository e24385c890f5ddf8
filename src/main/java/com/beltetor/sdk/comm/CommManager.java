/*
 * Keeps process-wide static registries of communication contexts and of running service requests.
 * createContext registers a context by its id and saves the app key token for it. It then starts a
 * CreateContextWorker thread to authorize the context, and may also start a thread that reports a
 * "used" event through sendUsedEvent. startRequest registers a ServiceRequestRunnable by request
 * id and hands it to a shared thread pool, while endRequest and cancelRequest unregister and
 * cancel it. reauthorizeContext lets one thread per context id clear and redo authorization, while
 * other callers for that id poll until it is done.
 */
package com.beltetor.sdk.comm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ResultReceiver;
import android.util.Log;

import com.beltetor.sdk.utilities.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Internal class.
 * 
 * 
 * Keeps track of the communication contexts, their reauthorization and the running service requests.
 * 
 *  
 */
public final class CommManager {
	/**
	 * A cached pool creates threads on demand and reuses idle ones, so each started request begins
	 * at once instead of queuing behind long-running ones.
	 */
	private static final Executor _Executor = Executors.newCachedThreadPool();

	/**
	 * Maps a context id to its CommContext; entries are added in createContext and read by
	 * retrieveContext.
	 */
	private static ConcurrentHashMap _IdentifierToCommContextMap = new ConcurrentHashMap();
	/**
	 * Maps a request id to its ServiceRequestRunnable while the request is registered.
	 */
	private static ConcurrentHashMap _RequestIdToRequest = new ConcurrentHashMap();
	/**
	 * Makes each check-then-put and check-then-remove on _RequestIdToRequest atomic, which the
	 * concurrent map alone does not.
	 */
	private static Object _RequestIdToRequestLock = new Object();
	
    /**
     * Holds the ids of contexts currently being reauthorized; waiting threads poll this queue to
     * learn when the work is finished.
     */
    private static ConcurrentLinkedQueue _ReauthorizingCommContextIDs = new ConcurrentLinkedQueue();
    
	/**
	 * An unknown or already-ended id falls through endRequest and does nothing.
	 */
	public static void cancelRequest(String inServiceRequestId) {
		endRequest(inServiceRequestId);
	}
	
    public static CommContext createContext(String inAppKey, Context inContext, ResultReceiver inInitializationResultReceiver, boolean inShouldReportUsed) {
        CommContext newContext = new CommContext(inAppKey, inContext, inInitializationResultReceiver);
        
        _IdentifierToCommContextMap.put(newContext.getCommContextId(), newContext);
        
        // Logs the class and method at stack frame index 3, along with process, thread, app key
        // and the new context id.
        Log.d("GetJar SDK", String.format("Created a NEW CommContext from %1$s.%2$s() [PID:%3$d] [TID:%4$d] [AppKey:%5$s] [CommContext.Id:%6$s]", 
        		Thread.currentThread().getStackTrace()[3].getClassName(),
        		Thread.currentThread().getStackTrace()[3].getMethodName(),
        		android.os.Process.myPid(),
        		Thread.currentThread().getId(),
        		inAppKey,
        		newContext.getCommContextId()
        		));
        
        Utility.saveAppIdToken(inContext, newContext.getCommContextId(), inAppKey);
        
        // Authorization runs on its own thread, so createContext returns before the context is
        // authorized.
        Thread contextWorker = new Thread(new CreateContextWorker(newContext), String.format("CreateContextWorker thread [Context Id: %1$s]", newContext.getCommContextId()));
        
        contextWorker.start();
        
        if (inShouldReportUsed)
        	(new Thread(new SendUsedEventThread(newContext))).start();
        
        return newContext;
    }
	
	/**
	 * The unlocked containsKey skips the lock for ids that are not registered. The second check
	 * under the lock ensures that only one of two racing callers obtains and removes the runnable,
	 * so cancelRequest runs once per registration and outside the lock.
	 */
	public static void endRequest(String inServiceRequestId) {
		if (_RequestIdToRequest.containsKey(inServiceRequestId)) {
			ServiceRequestRunnable runnable = null;
			
			synchronized (_RequestIdToRequestLock) {
				if (_RequestIdToRequest.containsKey(inServiceRequestId)) {
					runnable = (ServiceRequestRunnable)_RequestIdToRequest.get(inServiceRequestId);
					
					_RequestIdToRequest.remove(inServiceRequestId);
				}
			}
			
			if (runnable != null) {
				runnable.cancelRequest();
			}
		}
	}
	
    /**
     * Reauthorize a CommContext.  This will wait until the context is finished re-authorizing.
     * 
     * @param inContext The context to reauthorize
     * 
     * @throws InterruptedException
     */
    public static void reauthorizeContext(CommContext inContext) throws InterruptedException {
        // The set of contexts being reauthorized is keyed by this id, not by the object.
        String commContextId = inContext.getCommContextId();
        String contextInfo = String.format("[CommContext.Id:%1$s Thread.Id:%2$d Thread.Name:%3$s]", inContext.getCommContextId(), Thread.currentThread().getId(), Thread.currentThread().getName());

        boolean isReauthorizing = false;
        
        /*
         * See if we're already reauthorizing
         */
        if (!_ReauthorizingCommContextIDs.contains(commContextId)) {
            // Locking the context makes the recheck and add atomic for callers on the same
            // context. Example: threads A and B both pass the unlocked check; A takes the lock and
            // adds the id, then B sees it and becomes a waiter.
            synchronized (inContext) {
                // Now we need to grab the actual lock, which is the object.  First
                // we need to check to see if another thread got in before us, and if so
                // we need to wait for that thread to do the work (by getting ahead and
                // actually acquiring the lock on the object) and then re-use that work
                if (!_ReauthorizingCommContextIDs.contains(commContextId)) {
                    _ReauthorizingCommContextIDs.add(commContextId);
                }
                else
                    isReauthorizing = true;
            }
        }
        else {
            isReauthorizing = true;
        }
        
        /*
         * If isReauthorizing is false, the current thread is the thread that needs to reauthorize
         */
        if (false == isReauthorizing) {
            try {
                Log.e("GetJar SDK", String.format("REAUTHORIZING %1$s", contextInfo));
                
                // Force a reauthorization
                inContext.clearAuthentication();
                
                // Now create a new worker to do the new authorization sequence
                Thread contextWorker = new Thread(new CreateContextWorker(inContext), String.format("CreateContextWorker thread, re-auth [Context Id: %1$s]", inContext.getCommContextId()));
                contextWorker.start();

                // Blocks until authorization, then user access, then the user device are ready.
                inContext.waitForAuthorization();
                inContext.waitForUserAccess();
                inContext.waitForUserDevice();
            }
            finally {
                Log.e("GetJar SDK", String.format("REAUTHORIZATION FINISHED %1$s", contextInfo));

                // Removal sits in finally, so waiters polling below are released even when a wait
                // is interrupted. It is done under the context lock so it cannot interleave with
                // another caller's check and add.
                synchronized (inContext) {
                    _ReauthorizingCommContextIDs.remove(commContextId);
                }
            }
        }
        else {
            Log.e("GetJar SDK", String.format("Waiting on authorization %1$s", contextInfo));
            
            // Checks every 200 ms. Waiters return once the id is removed, whether or not the
            // reauthorization succeeded, and an interrupt during sleep propagates.
            while(_ReauthorizingCommContextIDs.contains(commContextId)) {
                Thread.sleep(200);
            }
            
            Log.e("GetJar SDK", String.format("Done waiting on authorization %1$s", contextInfo));
        }
    }
    
    /**
     * Will reauthorize the context with the given ID
     * 
     * @param inCommContextId The ID of the context to reauthorize
     * @throws InterruptedException
     */
    protected static void reauthorizeContext(String inCommContextId) throws InterruptedException {
        // An id with no registered context gives null here, so reauthorizeContext fails with a
        // NullPointerException when it reads the id.
        reauthorizeContext(retrieveContext(inCommContextId));
    }
	
	public static CommContext retrieveContext(String inContextId) {
		return (CommContext)_IdentifierToCommContextMap.get(inContextId);
	}
	
    /**
     * Builds one USED record with a timestamp, platform, OS release, package name and version, and
     * sends it with a callback that only logs. Any exception, such as from getPackageInfo, is
     * caught and logged.
     */
    static void sendUsedEvent(CommContext inContext) {
    	try {
    		List<AppUsageData> usageDataList = new ArrayList<AppUsageData>();

    		AppUsageData usageData = new AppUsageData();

    		usageData.setEventTimestamp(System.currentTimeMillis());
    		usageData.setType(AppUsageData.UsageType.USED);
    		usageData.getAppMetadata().put("device.platform", "android");
    		usageData.getAppMetadata().put("device.platform_version", Build.VERSION.RELEASE);
    		
    		Context androidContext = inContext.getAndroidContext();
    		
    		String packageName = androidContext.getPackageName();
    		
    		usageData.getAppMetadata().put("android.package.name", packageName);
    		
    		PackageInfo packageInfo = androidContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
    		
    		usageData.getAppMetadata().put("android.package.version_code", Integer.toString(packageInfo.versionCode));
    		usageData.getAppMetadata().put("android.package.version_name", packageInfo.versionName);

    		usageDataList.add(usageData);
    		
    		// Now make the service call

    		CallbackInterface callback = new CallbackInterface() {
    			@Override
    			public void serviceRequestFailed(Exception inException, String inServiceRequestId, CommContext inContext) {
    				try {
	    				Log.d("GetJar SDK", String.format("Request %1$s on CommContext %2$s resulted in a call to serviceRequestFailed(). %3$s", 
	    						inServiceRequestId,
	    						inContext == null ? "" : inContext.getCommContextId(),
	    						inException == null ? "" : inException.getMessage()
	    						));
	    				
	    				if (null != inException)
	    					inException.printStackTrace();
    				}
    				catch (Exception ex) {
    					ex.printStackTrace();
    				}
    			}
    			
				// Retries are ignored; only the final failure or success is logged.
				@Override
				public void serviceRequestRetry(Exception inException, String inRequestId, CommContext inContext, int inRetryCount) {
				}
				
    			@Override
    			public void serviceRequestSucceeded(RequestResult inRequestResult, String inServiceRequestId, CommContext inContext) {
    				try {
	    				Log.d("GetJar SDK", String.format("Request %1$s on CommContext %2$s resulted in a call to serviceRequestSucceeded()", inServiceRequestId, inContext == null ? "" : inContext.getCommContextId()));
	    
	    				if (inRequestResult != null) {
	    					// Prints the response JSON indented by four spaces; anything this
	    					// throws is caught below so the callback never throws.
	    					Log.d("GetJar SDK", inRequestResult.getResponseJson().toString(4));
	    					Log.d("GetJar SDK", inRequestResult.getHeaders().toString());
	    				}
    				}
    				catch (Exception ex) {
    					ex.printStackTrace();
    				}
    			}
    		};
    		
    		UserServiceProxy.getInstance().reportApplicationUsage(inContext, usageDataList, callback);
    	}
    	catch (Exception ex) {
    		Log.e("GetJar SDK", ex.toString());
    	}
    }
	
	protected static void startRequest(ServiceRequestRunnable inRunnable) {
		
		// First, check the non-synchronized list to see if we know we have a dup request id
		if (_RequestIdToRequest.containsKey(inRunnable.getRequestId())) {
			throw new IllegalStateException(String.format("Request '%1$s' is already running", inRunnable.getRequestId()));
		}
		
		// Check and see if there's another thread running this item
		synchronized (_RequestIdToRequestLock) {
			if (_RequestIdToRequest.containsKey(inRunnable.getRequestId())) {
				throw new IllegalStateException(String.format("Request '%1$s' is already running", inRunnable.getRequestId()));
			}
			
			_RequestIdToRequest.put(inRunnable.getRequestId(), inRunnable);
		}
		
		// Runs outside the lock. The id stays registered until endRequest or cancelRequest removes
		// it, and until then the same id cannot be started again.
		_Executor.execute(inRunnable);
	}
}
