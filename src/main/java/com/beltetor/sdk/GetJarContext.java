package com.beltetor.sdk;

import com.beltetor.sdk.comm.CommContext;

/**
 * The application's handle on a communication context, as GetJarManager gives it out.
 */
public class GetJarContext {
	private final CommContext commContext;

	public GetJarContext(CommContext commContext) {
		this.commContext = commContext;
	}
}
