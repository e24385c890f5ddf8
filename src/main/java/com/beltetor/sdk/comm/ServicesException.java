package com.beltetor.sdk.comm;

/**
 * The services exception is used to represent server reported errors,
 * carrying the associated RequestResult
 */
public class ServicesException extends Exception {
	/**
	 * The result is stored as given and may be null.
	 */
	private RequestResult _requestResult = null;

	/**
	 * requestResult is passed on to makeServiceFailureCallbacks when the request fails.
	 */
	public ServicesException(String errorMessage, RequestResult requestResult) {
		super(errorMessage);
		this._requestResult = requestResult;
	}

	public RequestResult getRequestResult() {
		return this._requestResult;
	}
}
