package com.jalrorel.sdk.android;

/** Listener the app may register with the SDK (AlertTask.listener). */
public interface SdkListener {
}
