package com.beltetor.sdk.response;

import java.util.HashMap;
import java.util.Map;

/**
 * The service does not support this device; the metadata it judged may be null.
 */
public class DeviceUnsupportedResponse extends Response {
	private final HashMap<String, String> deviceMetadata;

	public DeviceUnsupportedResponse(HashMap<String, String> deviceMetadata) {
		super(2);
		this.deviceMetadata = deviceMetadata;
	}

	public Map<String, String> getDeviceMetadata() {
		return deviceMetadata;
	}
}
