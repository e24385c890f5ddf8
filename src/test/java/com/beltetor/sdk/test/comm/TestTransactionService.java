/*
 * Sends earn, managed purchase and unmanaged purchase requests through TransactionServiceProxy and
 * blocks each test until its callbacks report back. Each test makes a random UUID transaction id,
 * builds tracking data with getTestTrackingData, which first waits for user access on the testing
 * context, then issues the request and calls asyncTestWait. The earn test uses DefaultCallbacks.
 * Both purchase tests use PurchaseCallbacks, which post a purchase response and notify the test
 * with a failure only when the service reports insufficient funds.
 */
package com.beltetor.sdk.test.comm;

import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.TransactionServiceProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TestTransactionService extends AsyncTestBase {
	/**
	 * Item id shared by the earn and managed purchase tests.
	 */
	private static String _TestItemId = "271000010000000000000008";
	
	/**
	 * Waits for user access first so user.user_access_id is not read before it is available.
	 */
	private Map getTestTrackingData(String transId, CommContext commContext) {
		commContext.waitForUserAccess();
		
		Map data = new HashMap();
		// The transaction id goes into the tracking data too, so the request and its tracking data
		// share one client_app.token.
		data.put("client_app.token",  transId);
		data.put("legacy.tracking.inventory_id", "MYINVENTORYID");
		data.put("legacy.tracking.session_id", "MYSESSIONID");
		data.put("user.user_access_id", commContext.getUserAccessId());
		data.put("legacy.location.ip", "192.168.3.190");
		// Both user agent values are read from the context, not hard coded, so they match what
		// that context reports.
		data.put("legacy.device.user_agent",commContext.getWebKitUserAgent());
		data.put("legacy.tracking.source", commContext.getSdkUserAgent());
		data.put("legacy.ad.app_type", "anything-but-free");
		data.put("ers.syncmatch.test", "match");
		
		return data;
	}
	
	public void testEarn() {
		System.out.println(
				"####"
						+ " "
						+ Thread.currentThread().getStackTrace()[2]
								.getMethodName() + "()");
		
		// Plain DefaultCallbacks, so no purchase response is posted for an earn request.
		DefaultCallbacks callbacks = new DefaultCallbacks();

		// A fresh UUID per run gives each transaction a unique client_app.token.
		String transId = UUID.randomUUID().toString();
		Map depData = new HashMap();
		depData.put("device_platform", "android");
		depData.put("android.package.name","com.beltetor.test271000010000000000000008" );
		depData.put("android.package.version_code", "1");
		depData.put("legacy.app.soft_id", "1");
		depData.put("legacy.app.ver_id", "1");
		
		Map trackingData = getTestTrackingData(transId, getCommContextForTesting());
		
		TransactionServiceProxy svc = TransactionServiceProxy.getInstance();
		String uniqueId = svc.earn(getCommContextForTesting(), _TestItemId,
				transId, depData, trackingData, callbacks);
		System.out.println(String.format("The unique request ID is %1$s", uniqueId));			
		// Blocks until the callbacks notify the test.
		asyncTestWait();
	} 
	
	
	/****************************
	 * Read comments in PurchaseCallbacks class
	 */
	public void testPurchaseManagedOffer()
	{
		System.out.println(
				"####"
						+ " "
						+ Thread.currentThread().getStackTrace()[2]
								.getMethodName() + "()");

		// Same dependency data as testEarn except for the package name.
		Map depData = new HashMap();
		depData.put("device_platform", "android");
		depData.put("android.package.name","com.beltetor.test271000010000000000000001" );
		depData.put("android.package.version_code", "1");
		depData.put("legacy.app.soft_id", "1");
		depData.put("legacy.app.ver_id", "1");
		
		String transId = UUID.randomUUID().toString();
		Map trackingData = getTestTrackingData(transId, getCommContextForTesting());
		
		// Make the purchase.
		PurchaseCallbacks callbacks = new PurchaseCallbacks(this);
		TransactionServiceProxy svc = TransactionServiceProxy.getInstance();
		// This overload takes the shared item id plus dependency data, which is what makes it the
		// managed offer path.
		String uniqueId = svc.purchaseOffer(getCommContextForTesting(), _TestItemId,
				transId, depData, trackingData, callbacks);
		System.out.println(String.format("The unique request ID is %1$s", uniqueId));			
		// Released by PurchaseCallbacks. On the failure path it notifies with false only for an
		// insufficient funds message, and with true for any other failure.
		asyncTestWait();
		
	}
	
	
	/*****************************************************
	 * 
	 * Read comments in PurchaseCallbacks class
	 */
	public void testPurchaseUnmanagedOffer() {
		System.out.println(
				"####"
						+ " "
						+ Thread.currentThread().getStackTrace()[2]
								.getMethodName() + "()");

		String transId = UUID.randomUUID().toString();
		// The unmanaged offer is described inline by product id, name, description and price. It
		// takes no item id and no dependency data.
		int price = 10;
		Map trackingData = getTestTrackingData(transId, getCommContextForTesting());
		PurchaseCallbacks callbacks = new PurchaseCallbacks(this);
		TransactionServiceProxy svc = TransactionServiceProxy.getInstance();
		// This overload takes no item id. The product fields and price describe the offer
		// directly.
		String uniqueId = svc.purchaseOffer(getCommContextForTesting(),
				"tempProductId", "tempProductName", "tempProductDescription", price,
				transId, trackingData, callbacks);
		System.out.println(String.format("The unique request ID is %1$s", uniqueId));
		asyncTestWait();
	}
}
