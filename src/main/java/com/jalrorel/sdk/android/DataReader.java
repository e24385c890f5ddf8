package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A DataInputStream that reads the strings DataWriter writes, null included. */
public class DataReader extends DataInputStream {

	public DataReader(InputStream in) {
		super(in);
	}

	public final String readString() throws IOException {
		return AlertTask.unmarkNull(readUTF());
	}
}
