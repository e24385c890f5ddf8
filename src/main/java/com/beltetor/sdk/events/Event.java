/*
 * Holds one application event as plain mutable fields, which DBAdapterEvents fills when rows are
 * added or loaded.
 */
package com.beltetor.sdk.events;

/**
 * An application event kept in the events table until it is sent.
 */
public class Event {
	public enum EventTypes { INSTALLED, UNINSTALLED, USED }

	/**
	 * Stays 0 until DBAdapterEvents.addEvent stores the row id.
	 */
	private long id;
	private String packageName;
	private EventTypes eventType;
	/**
	 * Defaults to the creation time in epoch milliseconds. Loading from the table overwrites it.
	 */
	private long timestamp = System.currentTimeMillis();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public EventTypes getEventType() {
		return eventType;
	}

	public void setEventType(EventTypes eventType) {
		this.eventType = eventType;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
