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
	 * Receives the id of the CommContext whose authorization failed.
	 */
	public void authorizationFailure(String commContextId);
	
	public void networkFailure();
	
    void serviceFailure(RequestResult inResult);
}
