/*
 * Declares a startable source that opens a data stream, possibly throwing IOException.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.IOException;

public interface StreamSource extends Startable {
  public DataInputStream openStream() throws IOException;
}
