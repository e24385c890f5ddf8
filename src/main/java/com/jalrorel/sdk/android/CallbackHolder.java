/*
 * Stores a task callback's result and sets ready once it arrives.
 */
package com.jalrorel.sdk.android;

final class CallbackHolder
	implements Callback {

	boolean ready = false;
	Object value = null;

	@Override
	public final void onTaskComplete(Object result) {
		value = result;
		ready = true;
	}
}
