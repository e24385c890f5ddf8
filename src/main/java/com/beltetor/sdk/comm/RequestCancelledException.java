package com.beltetor.sdk.comm;

/**
 * Handed to serviceRequestFailed when a request was cancelled.
 */
public class RequestCancelledException extends Exception {
	public RequestCancelledException(String message) {
		super(message);
	}
}
