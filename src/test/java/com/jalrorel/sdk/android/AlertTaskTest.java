/*
 * Checks AlertTask under Robolectric after an AppCtrl activity is set up. It covers a toast's text
 * and an alert built through the private constructor, whose negative button must set
 * AlertTask.state. It also covers permission checks, openResource preferring an asset over a
 * class-path resource of the same name, and where applyExifOrientation sends a point for each EXIF
 * orientation 1 to 8.
 */
package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.os.Looper;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlertTaskTest {
	@Test
	public void showsToastAndAlertChecksPermissionsAndOpensResources() throws Exception {
		// Set up first, because AppCtrl.context is what runs the alert on the UI thread below.
		Robolectric.buildActivity(AppCtrl.class).setup();
		AlertTask.showToast("saved", false);
		// The toast is posted to the main looper, so it must be idled before the toast text can be
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());

		// an alert task (mode 0) run on the UI thread as showToast runs its own; the constructor is private
		Constructor<AlertTask> alert = AlertTask.class.getDeclaredConstructor(int.class, Object.class);
		alert.setAccessible(true);
		AppCtrl.context.runOnUiThread(alert.newInstance(0, new String[] { "Title", "Text", "Yes", "No" }));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// state holds the id of the button clicked, here BUTTON_NEGATIVE.
		assertEquals(DialogInterface.BUTTON_NEGATIVE, AlertTask.state);

		// INTERNET is expected among the test app's granted permissions and CAMERA not.
		assertTrue(AlertTask.hasPermission(android.Manifest.permission.INTERNET));
		assertFalse(AlertTask.hasPermission(android.Manifest.permission.CAMERA));

		// "serverconfig" is both an asset and a test class-path resource: the asset wins
		assertTrue(firstLine("/serverconfig").startsWith("# ServerConfig"));
		assertEquals("class path", firstLine("classpath-only.txt"));
	}

	@Test
	public void exifOrientationTurnsAndMirrorsAsItsValueSays() {
		// 1 normal, 2 mirror horizontal, 3 rotate 180, 4 mirror vertical, 5 transpose, 6 rotate 90, 7 transverse, 8 rotate 270
		String[] want = { "1,2", "-1,2", "-1,-2", "1,-2", "2,1", "-2,1", "-2,-1", "2,-1" };
		// The same Matrix is passed for every orientation, so the expected points hold only if
		// applyExifOrientation replaces its content rather than adding to it.
		Matrix m = new Matrix();
		for (int o = 1; o <= 8; o++) {
			// Point (1, 2) in a 10 by 10 image. For example, orientation 6 must map it to (-2, 1).
			float[] p = { 1, 2 };
			AlertTask.applyExifOrientation(m, o, 10, 10);
			m.mapPoints(p);
			assertEquals("orientation " + o, want[o - 1], Math.round(p[0]) + "," + Math.round(p[1]));
		}
	}

	/**
	 * Reads only the first line of the stream openResource returns for path.
	 */
	static String firstLine(String path) throws Exception {
		return new BufferedReader(new InputStreamReader(AlertTask.openResource(path))).readLine();
	}
}
