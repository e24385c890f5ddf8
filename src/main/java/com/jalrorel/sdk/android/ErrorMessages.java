package com.jalrorel.sdk.android;

/**
 * The SDK's error texts by code (ServerConfig's "error" + code settings), and the session's
 * messages object that carries the player id.
 */
public class ErrorMessages {

	/** The session's player id, -1 while none is known. */
	private int playerId = -1;

	public static String getText(int code) {
		return ServerConfig.getText("error" + code);
	}

	public int getPlayerId() {
		return playerId;
	}
}
