/*
 * Specializes the service proxy for authorized calls: each blocking JSON request first waits for
 * authorization and then for user access, and retries are allowed only for unauthorized responses
 * that permit re-authentication.
 */
package com.beltetor.sdk.comm;

import java.util.Map;

import org.json.JSONException;

/**
 * Base class for all authorized getjar service proxies
 *
 */
public class AuthorizedServiceProxyBase extends ServiceProxyBase {
    @Override
    protected boolean checkIfOperationShouldBeRetried(CommContext commContext, RequestResult result, int timeouts,
            int retries) throws JSONException {
        // Null results throw instead of counting as no retry.
        if (result == null) {
            throw new IllegalArgumentException("'result' can not be NULL");
        }

        if (result.getResponseJson() == null) {
            throw new IllegalArgumentException("'result.getResponseJson()' can not be NULL");
        }

        boolean shouldRetry = false;

        // Timeouts are ignored; retries 0 and 1 may retry, 2 or more never, and then the re-auth
        // check isn't run.
        if (retries < 2 && result.checkForUnauthorizedAndOKToReAuth(commContext)) {
            shouldRetry = true;
        }

        return shouldRetry;
    }

    @Override
    public RequestResult makeBlockingWebRequestForJson(CommContext commContext, String requestUrl,
            String requestMethod, Map<String, String> requestParameters, int requestTimeoutInMilliseconds,
            int connectTimeoutInMilliseconds) throws Exception {
        // Authorization is awaited before user access, and both before the superclass sends the
        // request.
        commContext.waitForAuthorization();
        commContext.waitForUserAccess();

        return super.makeBlockingWebRequestForJson(commContext, requestUrl, requestMethod, requestParameters,
                requestTimeoutInMilliseconds, connectTimeoutInMilliseconds);
    }
}
