package com.jalrorel.sdk.android;

/** The SDK's error texts (the sdk9 part fills it; the store only passes it on). */
public class ErrorMessages {
}
