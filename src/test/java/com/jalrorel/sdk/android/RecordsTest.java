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
		Robolectric.buildActivity(AppCtrl.class).setup();
	}

	@Test
	public void savedRecordOpensAgainThroughTheSameStorage() throws Exception {
		assertNull(DataUtil.openRecord("news0"));
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		DataWriter w = new DataWriter(bas);
		w.writeInt(7);
		w.writeString("abc");
		w.writeString(null);
		DataUtil.closeWriter(w);
		DataUtil.saveRecord("news0", bas.toByteArray());

		DataReader r = DataUtil.openRecord("news0");
		assertEquals(7, r.readInt());
		assertEquals("abc", r.readString());
		assertNull(r.readString());
		DataUtil.closeReader(r);
		assertArrayEquals(bas.toByteArray(), RecordStore.open("news0", false).getRecord(1));
	}

	@Test
	public void recordStoreKeepsRecordsAcrossCloseAndOpen() throws Exception {
		RecordStore rs = RecordStore.open("j681nfnl", true);
		assertEquals(0, rs.getNumRecords());
		assertEquals(1, rs.addRecord(new byte[] { 9, 1, 2 }, 1, 2));
		assertEquals(2, rs.addRecord(new byte[] { 3 }, 0, 1));
		rs.setRecord(1, new byte[] { 5, 6 }, 0, 2);
		rs.close();
		rs = RecordStore.open("j681nfnl", false);
		assertEquals(2, rs.getNumRecords());
		assertArrayEquals(new byte[] { 5, 6 }, rs.getRecord(1));
		assertArrayEquals(new byte[] { 3 }, rs.getRecord(2));
	}
}
