package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.IOException;

public interface StreamSource extends Callback2 {
  public DataInputStream openStream() throws IOException;
}
