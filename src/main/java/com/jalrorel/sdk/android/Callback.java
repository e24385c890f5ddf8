package com.jalrorel.sdk.android;

/** Receives the result of a finished task. */
public interface Callback {
	void onTaskComplete(Object result);
}
