/*
 * Callbacks a caller implements to hear of a request's success, failure or retry, each receiving
 * its request id and CommContext.
 */
package com.beltetor.sdk.comm;

public interface CallbackInterface {
    void serviceRequestSucceeded(RequestResult result, String requestId, CommContext commContext);

    void serviceRequestFailed(Exception exception, String requestId, CommContext commContext);

    void serviceRequestRetry(Exception ex, String requestId, CommContext commContext, int retryCount);
}
