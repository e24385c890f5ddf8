package com.jalrorel.sdk.android;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** A DataOutputStream whose writeString also stores null (as AlertTask's null marker). */
public class DataWriter extends DataOutputStream {

	public DataWriter(OutputStream out) {
		super(out);
	}

	public final void writeString(String s) throws IOException {
		writeUTF(AlertTask.markNull(s));
	}
}
