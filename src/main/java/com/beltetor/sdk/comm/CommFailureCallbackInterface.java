package com.beltetor.sdk.comm;

/**
 * Internal class.
 * 
 * 
 * This is a callback class to notify the communication library when the appliced app and user
 * credentials are failures.
 * 
 *
 */
public interface CommFailureCallbackInterface {
	/**
	 * Receives the service's error code for the failed authorization (its response substate).
	 */
	public void authorizationFailure(String responseSubstate);
	
	public void networkFailure();
	
    void serviceFailure(RequestResult inResult);
}
