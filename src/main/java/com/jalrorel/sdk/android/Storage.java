package com.jalrorel.sdk.android;

import java.util.Hashtable;

/** The SDK's saved values by key; a screen's values lie under its ScreenData key. */
public class Storage extends Hashtable {
}
