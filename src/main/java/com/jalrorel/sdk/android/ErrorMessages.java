package com.jalrorel.sdk.android;

/** The SDK's error texts (the sdk9 part fills it; the store only passes it on). */
public class ErrorMessages {

	/** The session's player id, -1 while none is known. */
	private int playerId = -1;

	public int getPlayerId() {
		return playerId;
	}
}
