package com.beltetor.sdk.response;

import java.io.Serializable;

/**
 * Base of the responses a CommContext posts to its receiver. A posted response replaces the
 * context's current one unless that one has a higher precedence.
 */
public abstract class Response implements Serializable {
	private final int precedence;

	protected Response(int precedence) {
		this.precedence = precedence;
	}

	public int getPrecedence() {
		return precedence;
	}
}
