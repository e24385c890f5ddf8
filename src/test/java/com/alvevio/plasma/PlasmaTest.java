/*
 * Checks under Robolectric that a purchase made through Plasma is answered to its listener at
 * once. The listener registered with a(PlasmaListener) must have been told status 7 and a null
 * item by the time a(7, "vitamins") returns true.
 */
package com.alvevio.plasma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlasmaTest {
	@Test
	public void purchaseReachesTheEngineAndIsAnsweredUnpaid() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Plasma plasma = new Plasma("app", activity);
		final int[] got = { -1 };
		// One-element arrays let the anonymous listener store what it gets. info starts non-null,
		// so the null assertion proves the listener replaced it.
		final PurchasedItemInformation[] info = { new PurchasedItemInformation() };
		plasma.a(new PlasmaListener() {
			public void a(int statusCode, PurchasedItemInformation itemInfo) {
				got[0] = statusCode;
				info[0] = itemInfo;
			}
		});
		plasma.a(0);
		assertTrue(plasma.a(7, "vitamins"));
		assertEquals(7, got[0]);
		assertNull(info[0]);
	}
}
