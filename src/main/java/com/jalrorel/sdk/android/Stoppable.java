/*
 * Declares the single finish call used to close a running task.
 */
package com.jalrorel.sdk.android;

public interface Stoppable {
  void finish();
}
