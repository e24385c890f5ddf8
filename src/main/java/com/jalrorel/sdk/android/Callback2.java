package com.jalrorel.sdk.android;

/**
 * The base interface for callback objects.
 */
public interface Callback2 {
  void start();
}
