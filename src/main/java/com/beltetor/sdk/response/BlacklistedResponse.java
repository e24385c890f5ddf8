package com.beltetor.sdk.response;

/**
 * The service refused the device, the user or the application.
 */
public class BlacklistedResponse extends Response {
	public enum BlacklistType { DEVICE, USER, APPLICATION }

	private final BlacklistType blacklistType;

	public BlacklistedResponse(BlacklistType blacklistType) {
		super(2);
		this.blacklistType = blacklistType;
	}

	public BlacklistType getBlacklistType() {
		return blacklistType;
	}
}
