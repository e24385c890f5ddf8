package com.jalrorel.sdk.android;

import java.io.DataOutputStream;
import java.io.IOException;

/** A message the SDK sends: it writes its own body. */
public abstract class OutgoingPacket {

	public OutgoingPacket() {
	}

	public abstract void writeTo(DataOutputStream os) throws IOException;

	public abstract boolean isEmpty();
}
