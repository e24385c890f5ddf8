package com.jalrorel.sdk.android;

/** What a DialogTask shows its dialogs for: the app's activity (AppCtrl). */
public interface DialogHost {
}
