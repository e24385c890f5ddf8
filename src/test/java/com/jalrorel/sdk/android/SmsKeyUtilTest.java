/*
 * Checks SmsKeyUtil against values set straight into ServerConfig's static settings by reflection.
 * key7 computes the 7-character key that buildCode's result is expected to contain. A second test
 * reads the "serverconfig" asset as raw UTF-16 characters and compares it with readAssetLines, and
 * checks how splitString cuts strings.
 */
package com.jalrorel.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SMS key from the Config settings; the asset lines. */
@RunWith(RobolectricTestRunner.class)
public class SmsKeyUtilTest {

	/** Base 36, lowest digit first, 7 places, then the tail rotated by the second digit's value. */
	static String key7(long v) {
		// Worked through: if the reversed base-36 string is "1234567", r is 2, and the last five
		// move by two, giving "12" + "56734" = "1256734". Digits past the seventh are not used.
		StringBuilder s = new StringBuilder(Long.toString(v, 36).toUpperCase()).reverse();
		while (s.length() < 7) s.append('0');
		int r = Character.digit(s.charAt(1), 36);
		StringBuilder out = new StringBuilder(s.substring(0, 2));
		for (int i = 0; i < 5; i++) out.append(s.charAt(2 + (i + r) % 5));
		return out.toString();
	}

	@Test
	public void buildCodeFollowsTheKeyVersion() throws Exception {
		Robolectric.buildActivity(AppCtrl.class).setup();
		ServerConfig.getString("SmsKeyVersion");
		Field f = ServerConfig.class.getDeclaredField("settings");
		f.setAccessible(true);
		Properties p = (Properties) f.get(null);
		p.setProperty("SmsKeyVersion", "2");
		p.setProperty("SubDistID", "1234");
		p.setProperty("SmsKeySuffix", "XY");
		// Version 2: the expected code has "01" after "PAY" and ends with X, the first letter of
		// SmsKeySuffix. The key is built from 654321 * 10000 + 234 * 10 + 7 = 6543212347, with 234
		// used where SubDistID is 1234 and 7 with code 17.
		assertEquals("PAY01" + key7(654321L * 10000 + 234 * 10 + 7) + "X", SmsKeyUtil.buildCode(17, "PAY", 654321L));
		p.setProperty("SmsKeyVersion", "1");
		p.setProperty("DistID", "42");
		// Version 1 has nothing between "PAY" and the key; the key is built from 123456 * 10000 +
		// 42 * 10 + 3 = 1234560423.
		assertEquals("PAY" + key7(123456L * 10000 + 42 * 10 + 3) + "X", SmsKeyUtil.buildCode(3, "PAY", 123456L));
	}

	@Test
	public void assetLinesAndSplitting() throws Exception {
		Robolectric.buildActivity(AppCtrl.class).setup();
		InputStream in = AppCtrl.context.getAssets().open("serverconfig");
		DataInputStream d = new DataInputStream(in);
		// Two bytes a character, less the first character, which is read and dropped on the next
		// line.
		char[] text = new char[in.available() / 2 - 1];
		d.readChar();
		for (int i = 0; i < text.length; i++) text[i] = d.readChar();
		// readAssetLines must equal transformText applied to that text and then split on newlines.
		assertArrayEquals(SmsKeyUtil.splitString("\n", SmsKeyUtil.transformText(new String(text))),
				SmsKeyUtil.readAssetLines(AppCtrl.context, "serverconfig"));
		// Empty fields between adjacent separators are kept.
		assertArrayEquals(new String[] { "a", "", "b c" }, SmsKeyUtil.splitString(";", "a;;b c"));
		// A separator can be longer than one character.
		assertArrayEquals(new String[] { "a", "b" }, SmsKeyUtil.splitString("::", "a::b"));
	}
}
