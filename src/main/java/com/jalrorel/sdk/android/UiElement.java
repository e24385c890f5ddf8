package com.jalrorel.sdk.android;

/** Something on screen a pointer can press: a widget or a part of one. */
public interface UiElement {
}
