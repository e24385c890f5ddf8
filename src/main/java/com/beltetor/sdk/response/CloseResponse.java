/*
 * A response with precedence 0, the lowest value any shown response uses.
 */
package com.beltetor.sdk.response;

public class CloseResponse extends Response {
	public CloseResponse() {
		super(0);
	}
}
