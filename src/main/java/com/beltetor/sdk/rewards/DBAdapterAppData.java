/*
 * Keeps two SQLite tables in one database. appData holds one row per package: appDataUpsert
 * replaces the whole row and clears its synced flag, appDataLoadUnsynced lists rows changed since
 * they were sent, and appDataMarkAsSynced sets the flag again. appUsage gets one row per launch
 * from usageIncrementLaunchCount, and getoldest and removeTask work on its id to drop rows from
 * the oldest end.
 */
package com.beltetor.sdk.rewards;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltetor.sdk.rewards.AppData.AppStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The appData table (one row per package, unsynced after each change until sent) and the appUsage
 * table (one row per launch; the oldest rows can be removed to cap the data).
 */
public class DBAdapterAppData extends SQLiteOpenHelper {
	/**
	 * Sets the read order used by load: index 0 is package_name and index 7 is installer_name.
	 * Reordering this array changes which value each position in load reads.
	 */
	private static final String[] APP_DATA_COLUMNS = { "package_name", "status", "version_code", "version_name",
			"target_sdk", "last_updated", "app_name", "installer_name" };

	public DBAdapterAppData(Context context) {
		// Schema version 1 with an empty onUpgrade, so an existing database keeps its tables as
		// first created.
		super(context, "getjar_appdata.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// package_name is the key of appData, so each package has at most one row there. appUsage
		// has no such key and holds one row per launch.
		db.execSQL("CREATE TABLE appData (package_name TEXT PRIMARY KEY, status TEXT, version_code INTEGER,"
				+ " version_name TEXT, target_sdk TEXT, last_updated INTEGER, app_name TEXT, installer_name TEXT,"
				+ " synced INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE appUsage (id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, timestamp INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void appDataUpsert(AppData appData) {
		ContentValues values = new ContentValues();
		values.put("package_name", appData.getPackageName());
		values.put("status", appData.getStatus().name());
		values.put("version_code", appData.getVersionCode());
		values.put("version_name", appData.getVersionName());
		values.put("target_sdk", appData.getTargetSDKVer());
		values.put("last_updated", appData.getLastUpdated());
		values.put("app_name", appData.getAppName());
		values.put("installer_name", appData.getInstallerName());
		// Every upsert, even with unchanged data, marks the row unsynced, so the next
		// appDataLoadUnsynced returns it.
		values.put("synced", 0);
		// CONFLICT_REPLACE deletes the package's old row and inserts the new one, so no column of
		// the old row survives.
		getWritableDatabase().insertWithOnConflict("appData", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public AppData appDataLoad(String packageName) {
		List<AppData> found = load("package_name = ?", new String[] { packageName });
		// Null when the package has no row. package_name is the key, so there is at most one row.
		return found.isEmpty() ? null : found.get(0);
	}

	public List<AppData> appDataLoadUnsynced() {
		return load("synced = 0", null);
	}

	public void appDataMarkAsSynced(String packageName) {
		ContentValues values = new ContentValues();
		values.put("synced", 1);
		getWritableDatabase().update("appData", values, "package_name = ?", new String[] { packageName });
	}

	public void usageIncrementLaunchCount(String packageName, long timestamp) {
		ContentValues values = new ContentValues();
		values.put("package_name", packageName);
		values.put("timestamp", timestamp);
		// No count is stored. Each launch adds a row, so a package's launch count is its number of
		// rows.
		getWritableDatabase().insert("appUsage", null, values);
	}

	/**
	 * The id of the oldest row of the table, or -1 when it is empty.
	 */
	public int getoldest(String table) {
		// Ordering by id with a limit of "1" returns the smallest id, which under AUTOINCREMENT is
		// the row inserted first. The table needs an id column, which appUsage has. For example,
		// ids 5, 6 and 9 give 5, and an empty table gives -1.
		Cursor cursor = getReadableDatabase().query(table, new String[] { "id" }, null, null, null, null, "id", "1");
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}

	public void removeTask(int id, String table) {
		// Deleting an id that isn't there changes nothing, so a -1 from getoldest removes no row.
		getWritableDatabase().delete(table, "id = ?", new String[] { Integer.toString(id) });
	}

	private List<AppData> load(String selection, String[] selectionArgs) {
		List<AppData> list = new ArrayList<AppData>();
		Cursor cursor = getReadableDatabase().query("appData", APP_DATA_COLUMNS, selection, selectionArgs, null, null, null);
		try {
			while (cursor.moveToNext()) {
				// Columns are read by position in APP_DATA_COLUMNS order. A null version_code
				// becomes 0, and a status that matches no AppStatus name makes valueOf throw.
				list.add(new AppData(cursor.getString(0), AppStatus.valueOf(cursor.getString(1)), cursor.getInt(2),
						cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getString(6), cursor.getString(7)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
