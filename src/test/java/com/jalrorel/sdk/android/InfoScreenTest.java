/*
 * Tests InfoScreen's text-input screen and its static signature check, each after the activity is
 * set up. The screen's value and size follow whatever the EditText at child index 1 holds.
 * verifySignature is governed by a private static flag named checked, which the test resets by
 * reflection so that each case starts fresh.
 */
package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The text-input screen and the one-time package source check. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {
	@Before
	public void start() {
		// Runs before each test, so the app's activity and context exist when InfoScreen is used.
		Robolectric.buildActivity(AppCtrl.class).setup();
	}

	@Test
	public void textInputScreenReturnsItsValueAndSize() {
		InfoScreen screen = new InfoScreen("Your name", "abc", 1, 0);
		// Size is the length of the value: "abc" gives 3.
		assertEquals("abc", screen.getValue());
		assertEquals(3, screen.getSize());
		((EditText) screen.layout.getChildAt(1)).setText("hello");
		// The value is read from the field's current text, not the constructor's argument, so
		// "hello" and its length 5 come back.
		assertEquals("hello", screen.getValue());
		assertEquals(5, screen.getSize());
	}

	@Test
	public void signatureHoldsOnlyForThePackageSourceAndOnlyOnce() throws Exception {
		String source = AppCtrl.context.getApplicationInfo().sourceDir;
		Field checked = InfoScreen.class.getDeclaredField("checked");
		// The flag is private and static, so it is opened by reflection and cleared before each
		// check that needs to run.
		checked.setAccessible(true);
		checked.set(null, false);
		// A path other than the app's own source directory is refused, and SharedConfig.marker is
		// left as the very Defaults.marker object.
		assertFalse(InfoScreen.verifySignature("/other/base.apk"));
		assertSame(Defaults.marker, SharedConfig.marker);
		checked.set(null, false);
		assertTrue(InfoScreen.verifySignature(source));
		// Without clearing the flag again, a second call with the matching path returns false.
		assertFalse(InfoScreen.verifySignature(source));
	}
}
