package com.beltetor.sdk.utilities;

import android.util.Log;

/**
 * A unit of work that AsyncTransactionManager runs: run() does the work, processResponse receives
 * its result, onError each failure and onResponseComplete the end of all attempts.
 */
public abstract class Transaction {
	long startTime;
	long endTime;
	long roundTripTime;
	private StringBuffer response;

	public long getDateInMilliseconds() {
		return System.currentTimeMillis();
	}

	public abstract StringBuffer run();

	public void processResponse(StringBuffer responseData) {
		this.response = responseData;
	}

	public void onResponseComplete() {
		Log.d("GetJar SDK", String.format("%1$s finished in %2$d ms [response:%3$s]", getClass().getSimpleName(), roundTripTime, response));
	}

	public void onError(Error error) {
		Log.e("GetJar SDK", getClass().getSimpleName() + " failed", error);
	}
}
