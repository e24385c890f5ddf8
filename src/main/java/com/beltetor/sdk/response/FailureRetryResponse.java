/*
 * A retry response with precedence 0, the same as a close response.
 */
package com.beltetor.sdk.response;

public class FailureRetryResponse extends Response {
	public FailureRetryResponse() {
		super(0);
	}
}
