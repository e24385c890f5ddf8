/*
 * Writes an int, a string and a null string with DataWriter into a byte buffer, stores it as the
 * record "news0" through DataUtil, and reads it back through DataUtil.openRecord in the same
 * order. The stored record is then compared byte for byte with the buffer through RecordStore.
 * Before anything is saved, opening the record returns null.
 */
package com.jalrorel.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	@Before
	public void start() {
		// Each test gets a fresh activity, so the record store starts out without "news0".
		Robolectric.buildActivity(AppCtrl.class).setup();
	}

	@Test
	public void savedRecordOpensAgainThroughTheSameStorage() throws Exception {
		assertNull(DataUtil.openRecord("news0"));
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataWriter w = new DataWriter(bas);
		w.writeInt(7);
		w.writeString("abc");
		// A null string must come back as null, not as an empty string.
		w.writeString(null);
		DataUtil.closeWriter(w);
		DataUtil.saveRecord("news0", bas.toByteArray());

		DataReader r = DataUtil.openRecord("news0");
		// Values are read in exactly the order they were written: int, string, then null string.
		assertEquals(7, r.readInt());
		assertEquals("abc", r.readString());
		assertNull(r.readString());
		DataUtil.closeReader(r);
		// The saved bytes are the first record, id 1, of the store named "news0".
		assertArrayEquals(bas.toByteArray(), RecordStore.open("news0", false).getRecord(1));
	}
}
