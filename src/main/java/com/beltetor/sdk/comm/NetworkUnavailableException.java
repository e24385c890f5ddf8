package com.beltetor.sdk.comm;

/**
 * The device has no network connection; the request may be retried.
 */
public class NetworkUnavailableException extends Exception {
	public NetworkUnavailableException(String message) {
		super(message);
	}
}
