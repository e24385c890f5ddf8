package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Amazon store on its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AmazonStoreTest {

	/** Idles the UI thread until the store's threads and tasks are done. */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Buys a code as a user does: the item dialog comes up and its OK button is pressed. */
	static void buy(int code) throws InterruptedException {
		final int[] before = Messenger.lastResult(code);
		final String sku = PurchaseBase.getItemId(code);
		new Thread(() -> AmazonStore.purchase(sku)).start();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& sku.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> Messenger.lastResult(code) != before);
	}

	/** The store is static: each run plugs in its own. */
	@Before
	@After
	public void closed() {
		PurchasingManager.paid = false;
		AmazonStore.dispose();
		PurchaseBase.store = null;
	}

	@Test
	public void purchasesAreCheckedSavedAndRestoredFromTheirOffset() throws Exception {
		Robolectric.buildActivity(AppCtrl.class).setup();
		Thread init = new Thread(PurchaseBase::open);
		init.start();
		until(() -> !init.isAlive());
		final PurchaseBase store = PurchaseBase.store;
		assertEquals("Amazon Appstore", store.getStoreName());

		buy(1);
		assertFalse(store.checkPurchase(1, null));
		assertEquals("Error: 999", store.statusText);

		PurchasingManager.paid = true;
		for (int code = 1; code <= 3; code++) {
			buy(code);
		}
		assertTrue(store.checkPurchase(2, null));
		assertNull(store.statusText);

		// a restart: the saved offset (the beginning) brings the three receipts in two pages
		final List<String> restored = new ArrayList<>();
		StoreObserver second = new StoreObserver(AppCtrl.context);
		second.start();
		second.setCallback((sku, qty, status) -> restored.add(sku + ":" + status));
		until(() -> restored.size() == 3);
		assertEquals("localUser", second.userId);
		assertTrue(restored.contains(PurchaseBase.getItemId(3) + ":3"));
		StoreObserver saved = new StoreObserver(AppCtrl.context);
		saved.loadState();
		assertEquals("2", ((UserPurchaseState) saved.states.get("localUser")).offset.toString());

		// the next restart asks from offset 2 and finds nothing new
		StoreObserver third = new StoreObserver(AppCtrl.context);
		third.start();
		third.setCallback((sku, qty, status) -> restored.add(sku));
		until(() -> !third.syncing);
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(3, restored.size());
	}
}
