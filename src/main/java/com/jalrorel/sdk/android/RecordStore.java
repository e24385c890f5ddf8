/*
 * Keeps a record store in memory as a list of byte arrays. After every add or set it rewrites the
 * whole file as an int count followed by each record's length and bytes. A record's id is its list
 * position plus one.
 */
package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * MIDP-style record store: numbered records (from 1) kept in one file of the app's private files,
 * written through on every change.
 */
public final class RecordStore {

	private final File file;
	private final Vector records = new Vector();

	private RecordStore(File file) {
		this.file = file;
	}

	static File fileFor(String name) {
		// Slashes become underscores, so any name maps to a single file directly in the files
		// folder.
		return new File(AppCtrl.context.getFilesDir(), name.replace('/', '_'));
	}

	public static RecordStore open(String name, boolean create) throws IOException {
		final RecordStore rs = new RecordStore(fileFor(name));
		if (rs.file.exists()) {
			final DataInputStream in = new DataInputStream(new FileInputStream(rs.file));
			try {
				// A file cut short ends in an EOFException from readInt or readFully, which open
				// passes on.
				for (int n = in.readInt(); n > 0; n--) {
					final byte[] r = new byte[in.readInt()];
					in.readFully(r);
					rs.records.add(r);
				}
			} finally {
				in.close();
			}
		} else if (create) {
			// With create set and no file, a store of zero records is written at once.
			rs.save();
		} else {
			throw new FileNotFoundException(name);
		}
		return rs;
	}

	private void save() throws IOException {
		final DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeInt(records.size());
			for (int i = 0; i < records.size(); i++) {
				final byte[] r = (byte[]) records.get(i);
				out.writeInt(r.length);
				out.write(r);
			}
		} finally {
			out.close();
		}
	}

	public int getNumRecords() {
		return records.size();
	}

	/** Returns the new record's id. */
	public int addRecord(byte[] data, int offset, int len) throws IOException {
		final byte[] r = new byte[len];
		// The slice is copied, so later changes to data don't reach the store.
		System.arraycopy(data, offset, r, 0, len);
		records.add(r);
		save();
		// The new id is the new size, so the first record gets id 1.
		return records.size();
	}

	public void setRecord(int id, byte[] data, int offset, int len) throws IOException {
		check(id);
		final byte[] r = new byte[len];
		System.arraycopy(data, offset, r, 0, len);
		records.set(id - 1, r);
		save();
	}

	public byte[] getRecord(int id) throws IOException {
		check(id);
		// A copy is returned, so callers can't change the stored record.
		return ((byte[]) records.get(id - 1)).clone();
	}

	private void check(int id) throws IOException {
		// Valid ids run from 1 to getNumRecords(); 0 and one past the end are refused.
		if (id < 1 || id > records.size()) throw new IOException("invalid record id " + id);
	}

	/** Every change is already on disk. */
	public void close() {
	}
}
