/*
 * Sends requests through the UserServiceProxy singleton on the shared test context: an
 * ensureUserDevice call, a usage report with one record, and a usage report with 99 records. Each
 * test builds a fresh DefaultCallbacks, fires the request, prints the returned request id and then
 * blocks in asyncTestWait() until the callbacks report an outcome.
 */
package com.beltetor.sdk.test.comm;

import com.beltetor.sdk.comm.AppUsageData;
import com.beltetor.sdk.comm.AppUsageData.UsageType;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.UserServiceProxy;

import java.util.ArrayList;
import java.util.List;

public class TestUserService extends AsyncTestBase {
	/********************************************************
	 * 
	 * Sanity checking on the use of wrappers and caller supplied
	 * callback functions.
	 * 
	 *******************************************************************/
	public void testEnsureUserDevice() {
		System.out.println(
				"####"
						+ " "
						+ Thread.currentThread().getStackTrace()[2]
								.getMethodName() + "()");
		
		DefaultCallbacks callbacks = new DefaultCallbacks();

		CommContext commContext = this.getCommContextForTesting();
		
		UserServiceProxy userService = UserServiceProxy.getInstance();
		// The returned id identifies the asynchronous request. It is only printed; the outcome
		// arrives through the callbacks.
		String uniqueId = userService.ensureUserDevice(commContext, callbacks);
		System.out.println(String.format("The unique request ID is %1$s", uniqueId));			
		asyncTestWait();
	}
	
	public void testReportApplicationUsage() {
		System.out.println(
				"####"
						+ " "
						+ Thread.currentThread().getStackTrace()[2]
								.getMethodName() + "()");

		DefaultCallbacks callbacks = new DefaultCallbacks();
		
		AppUsageData singleTestEntity = new AppUsageData();
		singleTestEntity.setType(UsageType.INSTALLED);
		singleTestEntity.setEventTimestamp(System.currentTimeMillis());
		// Each usage record carries string metadata: platform, package name and package version
		// code.
		singleTestEntity.getAppMetadata().put("device.platform", "android");
		singleTestEntity.getAppMetadata().put("android.package.name", "sample.test.package");
		singleTestEntity.getAppMetadata().put("android.package.version_code", "10");
		
		List<AppUsageData> data = new ArrayList<AppUsageData>();
		data.add(singleTestEntity);
		
		CommContext cc = this.getCommContextForTesting();
		UserServiceProxy svc = UserServiceProxy.getInstance();
		String uniqueId = svc.reportApplicationUsage(cc, data, callbacks);
		System.out.println(String.format("The unique request ID is %1$s", uniqueId));			
		asyncTestWait();
	}
	
		
	public void testReportApplicationUsageWithBigData() {
		System.out.println(
				"####"
						+ " "
						+ Thread.currentThread().getStackTrace()[2]
								.getMethodName() + "()");

		DefaultCallbacks callbacks = new DefaultCallbacks();
		
		List<AppUsageData> bigList = new ArrayList<AppUsageData>();
		// Builds 99 records that differ only in package name and version code, which both derive
		// from i. For example, i = 7 gives the package suffix ".7" and the version code "7".
		for (int i = 0; i < 99; i++)
		{
			AppUsageData singleTestEntity = new AppUsageData();
			singleTestEntity.setType(UsageType.INSTALLED);
			// Each timestamp is read inside the loop, so records created within the same
			// millisecond share a value.
			singleTestEntity.setEventTimestamp(System.currentTimeMillis());
			singleTestEntity.getAppMetadata().put("device.platform", "android");
			singleTestEntity.getAppMetadata().put("android.package.name", String.format("sample.test.package.%1$d", i));
			singleTestEntity.getAppMetadata().put("android.package.version_code", Integer.toString(i));
			
			bigList.add(singleTestEntity);
		}
		
		CommContext cc = this.getCommContextForTesting();
		UserServiceProxy svc = UserServiceProxy.getInstance();
		// All 99 records go out in a single reportApplicationUsage call, which yields one request
		// id.
		String uniqueId = svc.reportApplicationUsage(cc, bigList, callbacks);
		System.out.println(String.format("The unique request ID is %1$s", uniqueId));			
		asyncTestWait();
	}
}
