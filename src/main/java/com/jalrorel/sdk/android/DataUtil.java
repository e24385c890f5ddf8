package com.jalrorel.sdk.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

/** SDK helpers: named records (record 1 of a RecordStore of that name), numbers, strings, sleeping. */
public final class DataUtil {

	private DataUtil() {
	}

	/** The saved record, or null when there is none. */
	public static DataReader openRecord(String name) {
		try {
			if (!RecordStore.fileFor(name).exists()) return null;
			final RecordStore rs = RecordStore.open(name, false);
			rs.close();
			return new DataReader(new ByteArrayInputStream(rs.getRecord(1)));
		} catch (final Exception e) {
			return null;
		}
	}

	public static void saveRecord(String name, byte[] data) {
		try {
			final RecordStore rs = RecordStore.open(name, true);
			if (rs.getNumRecords() != 0) rs.setRecord(1, data, 0, data.length);
			else rs.addRecord(data, 0, data.length);
			rs.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static void closeReader(DataReader r) {
		try {
			if (r != null) r.close();
		} catch (final Exception e) {
		}
	}

	public static void closeWriter(DataWriter w) {
		try {
			if (w != null) w.close();
		} catch (final Exception e) {
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (final InterruptedException e) {
		}
	}

	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (final Exception e) {
			return def;
		}
	}

	/** Splits at every separator; empty parts stay. */
	public static String[] split(String s, char sep) {
		final Vector parts = new Vector();
		int from = 0;
		for (int i; (i = s.indexOf(sep, from)) >= 0; from = i + 1)
			parts.add(s.substring(from, i));
		parts.add(s.substring(from));
		final String[] out = new String[parts.size()];
		parts.copyInto(out);
		return out;
	}

	/** The bytes as text, UTF-8 when utf is set, else one char per byte. */
	public static String decodeString(byte[] data, boolean utf) {
		try {
			return new String(data, utf ? "UTF-8" : "ISO-8859-1");
		} catch (final UnsupportedEncodingException e) {
			return null;
		}
	}

	/** The url with the names and values appended as URL-encoded query parameters. */
	public static String buildUrl(String url, String[] names, String[] values) throws UnsupportedEncodingException {
		final StringBuffer sb = new StringBuffer(url);
		for (int i = 0; i < names.length; i++) {
			sb.append(i == 0 && url.indexOf('?') < 0 ? '?' : '&');
			sb.append(URLEncoder.encode(names[i], "UTF-8")).append('=').append(URLEncoder.encode(values[i], "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * The body of the answer to an HTTP request: a GET, or a POST of data (of the given content type,
	 * when one is named) when data is not null.
	 */
	public static byte[] loadUrl(String url, String contentType, byte[] data) throws IOException {
		final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (data != null) {
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				if (contentType != null && contentType.length() > 0) c.setRequestProperty("Content-Type", contentType);
				final OutputStream out = c.getOutputStream();
				out.write(data);
				out.close();
			}
			final InputStream in = c.getInputStream();
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			final byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
			return body.toByteArray();
		} finally {
			c.disconnect();
		}
	}
}
