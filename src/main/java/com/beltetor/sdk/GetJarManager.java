/*
 * Static entry points that wrap CommManager: create or look up a communication context by its id,
 * each wrapped in a GetJarContext, and cancel a pending request by its id.
 */
package com.beltetor.sdk;

import android.content.Context;
import android.os.ResultReceiver;

import com.beltetor.sdk.comm.CommManager;

public class GetJarManager {
    public static GetJarContext createContext(String applicationContextId, Context applicationContext, ResultReceiver receiverProxy) {
        return new GetJarContext(CommManager.createContext(applicationContextId, applicationContext, receiverProxy, true));
    }

    public static GetJarContext retrieveContext(String applicationContextId) {
        // Builds a new GetJarContext wrapper on every call, even for the same id.
        return new GetJarContext(CommManager.retrieveContext(applicationContextId));
    }

    public static void cancelRequest(String requestId) {
        CommManager.endRequest(requestId);
    }
}
