/*
 * Static entry points that wrap CommManager: create a communication context for an application
 * key or look one up by its id, each wrapped in a GetJarContext, and cancel a pending request by
 * its id.
 */
package com.beltetor.sdk;

import android.content.Context;
import android.os.ResultReceiver;

import com.beltetor.sdk.comm.CommManager;

public class GetJarManager {
    public static GetJarContext createContext(String applicationKey, Context applicationContext, ResultReceiver receiverProxy) {
        return new GetJarContext(CommManager.createContext(applicationKey, applicationContext, receiverProxy, true));
    }

    public static GetJarContext retrieveContext(String applicationContextId) {
        // Builds a new GetJarContext wrapper on every call, even for the same id.
        return new GetJarContext(CommManager.retrieveContext(applicationContextId));
    }

    public static void cancelRequest(String requestId) {
        CommManager.endRequest(requestId);
    }
}
