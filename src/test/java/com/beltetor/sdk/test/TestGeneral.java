/*
 * Tests that call SDK code directly and print what it returns. Two of them reach private static
 * methods by reflection: checkForRetryOnException is handed a chunk-coding exception, and
 * epochToISO8601 is handed the current time. Others print the device and installation ids, the
 * state of each network, and the result of a run of database writes on a sample package. Only the
 * user-agent and retry tests assert anything; the rest fail only if an exception escapes.
 */
package com.beltetor.sdk.test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.test.AndroidTestCase;

import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.comm.ServiceProxyBase;
import com.beltetor.sdk.comm.ServiceRequestRunnable;
import com.beltetor.sdk.rewards.AppData;
import com.beltetor.sdk.rewards.DBAdapterAppData;
import com.beltetor.sdk.utilities.Utility;

import java.lang.reflect.Method;

import org.apache.http.MalformedChunkCodingException;

/**
 * Test the GetJar SDK interface.
 */
public class TestGeneral extends AndroidTestCase {
	
	public void testGenerateSdkUserAgent()
	{
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		final String sdkUserAgent = CommManager.createContext("YOUR_PARTNER_KEY", this.getContext(), null, false).getSdkUserAgent();
		
		assertNotNull(sdkUserAgent);
		// An empty agent string fails here, not only a null one.
		assertTrue(sdkUserAgent.length() > 0);
		System.out.println(String.format("sdkUserAgent: '%1$s'", sdkUserAgent));
	}

	public void testGetDeviceObjectId() {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		final String deviceObjectId = Utility.getDeviceObjectId(this.getContext());
		
		System.out.println(String.format("Device Object Id: '%1$s'", deviceObjectId));
	}

	public void testGetInstallationID() {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		final String installationId = Utility.getInstallationID(this.getContext());
		
		System.out.println(String.format("Installation ID: '%1$s'", installationId));
	}
	
	protected void setUp() throws Exception {
		super.setUp();

		System.out.println("\r\n#####################################################");
	}
	
	/**
	 * Verifies that a MalformedChunkCodingException is considered retry-able.
	 */
	public void testCheckForRetryOnException() {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		try {
			// The parameter list must be exactly Exception.class, or NoSuchMethodException is
			// thrown.
			final Method toTest = ServiceRequestRunnable.class.getDeclaredMethod("checkForRetryOnException", new Class[] {Exception.class });
			toTest.setAccessible(true);

			// The null receiver means the method must be static; otherwise invoke throws
			// NullPointerException.
			final Boolean result = (Boolean) toTest.invoke(null, new MalformedChunkCodingException());

			assertTrue(result);
		} catch (Throwable t) {
			// An exception thrown inside the invoked method arrives wrapped in
			// InvocationTargetException, and that wrapper is what the test reports.
			throw TestGeneral.<RuntimeException>sneakyRethrow(t);
		}
	}

	public void testNetwork() {
		final ConnectivityManager oConnectivity = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo[] allInfo = oConnectivity.getAllNetworkInfo();

		// If getAllNetworkInfo returns an empty array, nothing is printed and the test still
		// passes.
		for (NetworkInfo info : allInfo) {
			System.out.println(String.format("NIC %1$s has a state of %2$s", info.getTypeName(), info.getState().name()));
		}
	}
	
	public void testDataCappingGetOldest() {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		DBAdapterAppData data = new DBAdapterAppData(getContext());

		// The upsert comes first so that the launch counts below are recorded for this package.
		data.appDataUpsert(new AppData("sample.android.package", AppData.AppStatus.INSTALLED, 10, "10.0", "4", 0, "Sample App", null));
		data.usageIncrementLaunchCount("sample.android.package", System.currentTimeMillis());
		data.usageIncrementLaunchCount("sample.android.package", System.currentTimeMillis());
		data.usageIncrementLaunchCount("sample.android.package", System.currentTimeMillis());
		data.usageIncrementLaunchCount("sample.android.package", System.currentTimeMillis());
		// getoldest and removeTask must be given the same table name, so the id that is removed
		// belongs to that table.
		int oldestID = data.getoldest("appUsage");
		System.out.println(String.format("Oldest ID = %1$d", oldestID));
		data.removeTask(oldestID, "appUsage");
		// This launch after the removal checks that usage can still be recorded once the oldest
		// entry is gone.
		data.usageIncrementLaunchCount("sample.android.package", System.currentTimeMillis());
	}

	public void testTimeConversion() {
		try {
			System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

			// long.class must be given, not Long.class, to match the primitive parameter.
			final Method toTest = ServiceProxyBase.class.getDeclaredMethod("epochToISO8601", new Class[] {long.class });
			toTest.setAccessible(true);

			// invoke unboxes the Long argument to the primitive long the method takes.
			final String result = (String) toTest.invoke(null, Long.valueOf(System.currentTimeMillis()));

			System.out.println(result);
		} catch (Throwable t) {
			throw TestGeneral.<RuntimeException>sneakyRethrow(t);
		}
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		// Because of erasure, this cast is not checked at runtime. The compiler therefore accepts
		// rethrowing a checked throwable, and callers write throw on the result so the compiler
		// treats the call as ending the method.
		throw (T) thrown;
	}
}
