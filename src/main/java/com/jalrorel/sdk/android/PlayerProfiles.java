package com.jalrorel.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** The player profiles: their names and the current one, read from and kept in the record "profiles". */
public final class PlayerProfiles {

	private static final String RECORD = "profiles";
	private static String[] names;
	private static int current;

	private PlayerProfiles() {
	}

	private static void load() {
		names = new String[0];
		current = 0;
		DataReader in = DataUtil.openRecord(RECORD);
		if (in != null) {
			try {
				int index = in.readInt();
				String[] read = new String[in.readInt()];
				for (int i = 0; i < read.length; i++) {
					read[i] = in.readString();
				}
				names = read;
				current = index;
			} catch (IOException e) {
				e.printStackTrace();
			}
			DataUtil.closeReader(in);
		}
	}

	private static void store() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataWriter out = new DataWriter(bytes);
		try {
			out.writeInt(current);
			out.writeInt(names.length);
			for (int i = 0; i < names.length; i++) {
				out.writeString(names[i]);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		DataUtil.saveRecord(RECORD, bytes.toByteArray());
	}

	/** The profile names. */
	public static String[] getNames() {
		load();
		return names;
	}

	/** The index of the current profile. */
	public static int getCurrent() {
		load();
		return current;
	}

	/** Adds a profile and makes it the current one. */
	public static void add(String name) {
		load();
		String[] grown = new String[names.length + 1];
		System.arraycopy(names, 0, grown, 0, names.length);
		grown[names.length] = name;
		names = grown;
		current = names.length - 1;
		store();
	}

	/** Renames the current profile, or adds the first one. */
	public static void renameCurrent(String name) {
		load();
		if (names.length == 0) {
			add(name);
		} else {
			names[current] = name;
			store();
		}
	}
}
