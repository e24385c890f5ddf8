package com.jalrorel.sdk.android;

/**
 * The base interface for callback objects.
 */
public interface Startable {
  void start();
}
