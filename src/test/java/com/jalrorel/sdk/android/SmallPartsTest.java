/*
 * Checks several small classes one at a time. It covers what UrlSigner and Crc32Checksum return,
 * how SdkException turns a code into a message, and how UrlButton opens its URL and paints its
 * image. It also covers what DeviceInfo reads from the telephony service, that TrustAllManager
 * refuses an empty chain, KeyConsumer's answer to the back key, and how CancelClickListener
 * dismisses AppCtrl.progressDialog.
 */
package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.zip.CRC32;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {
	@Test
	public void urlSignerAndChecksumAsWritten() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("b", "2");
		// Inserted out of key order.
		params.put("a", "1");
		// the format patterns are lost: the parameters and the hex digits drop out of the signature
		assertEquals("", UrlSigner.sign(params, "secret"));
		assertEquals("", UrlSigner.sha1Sign("a=1", "secret"));

		// A one-element array gives its string back unchanged: "42".
		assertEquals("42", Crc32Checksum.computeKey(new Object[] { "42" }));
		// With three elements, a second string "7" comes back as is.
		assertEquals("7", Crc32Checksum.computeKey(new Object[] { "x", "7", new byte[] { 1 } }));
		CRC32 crc = new CRC32();
		crc.update(new byte[] { 1, 2, 3 });
		// With "y" second, the key is the CRC32 of the byte array, cast to int, so it can be
		// negative, then written in decimal.
		assertEquals("" + (int) crc.getValue(),
				Crc32Checksum.computeKey(new Object[] { "x", "y", new byte[] { 1, 2, 3 } }));
	}

	@Test
	public void sdkExceptionTakesItsMessageFromErrorMessages() {
		Robolectric.buildActivity(AppCtrl.class).setup();
		SdkException expired = new SdkException(1001);
		// Code 1001 is the one reported as an expired session, and its message is that code's text
		// in ErrorMessages.
		assertTrue(expired.isSessionExpired());
		assertEquals(ErrorMessages.getText(1001), expired.getMessage());
		assertTrue(expired.getMessage().length() > 0);
		SdkException other = new SdkException(5);
		assertFalse(other.isSessionExpired());
		// toString gives the bare code.
		assertEquals("5", other.toString());
		try {
			// Code 0 is refused when constructed.
			new SdkException(0);
			fail("code 0 accepted");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void urlButtonClickOpensItsUrl() {
		AppCtrl app = Robolectric.buildActivity(AppCtrl.class).setup().get();
		// 100 by 40 with no images; (10,10) lies inside it.
		UrlButton b = new UrlButton(0, 0, null, null, null, null, null, 100, 40, "http://localhost/x");
		// Type 2 is a release and type 1 a press; a release with no press before it starts
		// nothing.
		b.handleEvent(new UiEvent(this, b, b, false, 2, 10, 10, 0)); // release without a press
		assertNull(shadowOf(app).getNextStartedActivity());
		b.handleEvent(new UiEvent(this, b, b, false, 1, 10, 10, 0));
		b.handleEvent(new UiEvent(this, b, b, false, 2, 10, 10, 0));
		// Press then release inside the button starts an ACTION_VIEW intent for its URL.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://localhost/x", started.getDataString());

		Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888); // a 2x2 image drawn where the button is
		// A 2x2 image of -1, opaque white, drawn at the button's position (5,7).
		new UrlButton(5, 7, new ImageResource(Image.createRGBImage(new int[] { -1, -1, -1, -1 }, 2, 2, true)), null,
				null, null, null, 0, 0, "http://localhost/x").paint(new Graphics(new Canvas(bmp)), 0);
		assertEquals(-1, bmp.getPixel(5, 7));
	}

	@Test
	public void smallClassesDoWhatTheySay() throws Exception {
		AppCtrl app = Robolectric.buildActivity(AppCtrl.class).setup().get();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertEquals("000000000000000", new DeviceInfo(app).deviceId);
		shadowOf(tm).setDeviceId("000000000000000");
		assertTrue(new DeviceInfo(app).emulator);
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setDeviceId("123456789012345");
		DeviceInfo gsm = new DeviceInfo(app);
		assertEquals("123456789012345", gsm.deviceId);
		// With phone type GSM, the id set on the shadow comes back, and the device is not taken
		// for an emulator.
		assertFalse(gsm.emulator);

		try { // not "trust all": an empty chain is refused by the platform's trust store
			// Any exception passes; only a normal return reaches fail.
			new TrustAllManager().checkServerTrusted(new X509Certificate[0], "RSA");
			fail("empty chain trusted");
		} catch (Exception e) {
		}

		// The back key is consumed, with a null view and a null event.
		assertTrue(new KeyConsumer().onKey(null, android.view.KeyEvent.KEYCODE_BACK, null));

		Dialog d = new Dialog(app);
		d.show();
		// The listener acts on the static field, so it is set first; afterwards the dialog is
		// closed and the field is null.
		AppCtrl.progressDialog = d;
		new CancelClickListener().onClick(d, 0);
		assertFalse(d.isShowing());
		assertNull(AppCtrl.progressDialog);
	}
}
