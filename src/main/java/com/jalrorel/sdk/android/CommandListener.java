package com.jalrorel.sdk.android;

/** Receives the Command a user chose on a screen. */
public interface CommandListener {
	void handleEvent(Command command);
}
