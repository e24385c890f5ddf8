/*
 * Stores events in a SQLite table so they outlive the process until sent. addEvent inserts a row
 * and writes the new row id back into the Event. loadNonSyncedEvents returns the unsent rows in
 * insertion order. updateEventAsSynced marks one row by that id, and purgeSyncedEvents deletes
 * only marked rows, so an event not yet marked is kept.
 */
package com.beltetor.sdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltetor.sdk.events.Event;
import com.beltetor.sdk.events.Event.EventTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * The events table: events are added unsynced, marked synced once sent, and synced ones purged.
 */
public class DBAdapterEvents extends SQLiteOpenHelper {
	public DBAdapterEvents(Context context) {
		// Schema version 1. onUpgrade is empty, so an existing database keeps its table as first
		// created.
		super(context, "getjar_events.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, event_type TEXT,"
				+ " timestamp INTEGER, synced INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addEvent(Event event) {
		ContentValues values = new ContentValues();
		values.put("package_name", event.getPackageName());
		values.put("event_type", event.getEventType().name());
		values.put("timestamp", event.getTimestamp());
		// insert returns the new row id, or -1 when the insert fails, and that value becomes the
		// event's id.
		event.setId(getWritableDatabase().insert("events", null, values));
	}

	public List<Event> loadNonSyncedEvents() {
		List<Event> events = new ArrayList<Event>();
		Cursor cursor = getReadableDatabase().query("events", new String[] { "id", "package_name", "event_type", "timestamp" },
				"synced = 0", null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				Event event = new Event();
				event.setId(cursor.getLong(0));
				event.setPackageName(cursor.getString(1));
				// Types are stored by enum name, so renaming a constant makes valueOf throw for
				// rows written under the old name.
				event.setEventType(EventTypes.valueOf(cursor.getString(2)));
				event.setTimestamp(cursor.getLong(3));
				events.add(event);
			}
		} finally {
			cursor.close();
		}
		return events;
	}

	public void updateEventAsSynced(long id) {
		ContentValues values = new ContentValues();
		values.put("synced", 1);
		getWritableDatabase().update("events", values, "id = ?", new String[] { Long.toString(id) });
	}

	public void purgeSyncedEvents() {
		getWritableDatabase().delete("events", "synced = 1", null);
	}
}
