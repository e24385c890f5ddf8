package com.jalrorel.sdk.android;

/** Names a screen's values in a Storage: name, size of its data, index. */
public class ScreenData {
	public String name;
	public int size;
	public int index;

	public ScreenData(String name, int size, int index) {
		this.name = name;
		this.size = size;
		this.index = index;
	}
}
