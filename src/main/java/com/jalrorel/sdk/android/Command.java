package com.jalrorel.sdk.android;

/** A soft-key or dialog button: its label, type (3 = back/cancel, 4 = OK) and priority. */
public class Command {

	final String label;
	private final int type;
	private final int priority;

	public Command(String label, int type, int priority) {
		this.label = label;
		this.type = type;
		this.priority = priority;
	}

	public int getCommandType() {
		return type;
	}

	public int getPriority() {
		return priority;
	}
}
