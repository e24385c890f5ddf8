package com.jalrorel.sdk.android;

/** Handler the app may register with the SDK (AlertTask.handler). */
public class SdkHandler {
}
