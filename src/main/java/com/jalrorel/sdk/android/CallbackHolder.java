package com.jalrorel.sdk.android;

final class CallbackHolder
	implements Callback {

	boolean ready = false;
	Object value = null;

	@Override
	public final void setResult(Object result) {
		value = result;
		ready = true;
	}
}
