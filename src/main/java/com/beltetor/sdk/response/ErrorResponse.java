/*
 * An error response with precedence 1, above close and retry responses and below precedence-2
 * ones.
 */
package com.beltetor.sdk.response;

public class ErrorResponse extends Response {
	public ErrorResponse() {
		super(1);
	}
}
