/*
 * Callbacks a caller implements to hear of a request's success, failure or retry, each receiving
 * its callbackData and CommContext.
 */
package com.beltetor.sdk.comm;

public interface CallbackInterface {
    void serviceRequestSucceeded(RequestResult result, String callbackData, CommContext commContext);

    void serviceRequestFailed(Exception exception, String callbackData, CommContext commContext);

    void serviceRequestRetry(Exception ex, String callbackData, CommContext commContext, int retryCount);
}
