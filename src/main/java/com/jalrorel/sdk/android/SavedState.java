package com.jalrorel.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The app's saved state, one record, and the receiver of store answers. Subclasses read and
 * write the fields (read and write) and take the store's and the SDK's news (the other hooks).
 */
public abstract class SavedState extends StoreApp {

	private static final String RECORD = "progress";

	/** The registered state, to which the store's answers go. */
	static SavedState current;

	/** Reads the state from the record into this object. */
	protected abstract void read(DataReader in) throws IOException;

	/** Writes the state. */
	protected abstract void write(DataWriter out) throws IOException;

	/** Whether the product can be bought. */
	protected abstract boolean canBuy(int product);

	/** The SDK's data or language error. */
	protected abstract void onDataError(String dataError, String pathA, String pathB, String languageError);

	/** The store's answer for a product: 0 bought, 2 revoked. */
	protected abstract void onPurchaseStateChanged(int product, int result);

	/** Makes this object the app's shared instance. */
	protected abstract void setAsInstance();

	/** Registers this object and reads the saved record, if there is one; true when it was read. */
	public final boolean load() {
		current = this;
		setAsInstance();
		DataReader in = DataUtil.openRecord(RECORD);
		if (in == null) {
			return false;
		}
		try {
			read(in);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			DataUtil.closeReader(in);
		}
	}

	public final void save() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataWriter out = new DataWriter(bytes);
		try {
			write(out);
			out.flush();
			DataUtil.saveRecord(RECORD, bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
