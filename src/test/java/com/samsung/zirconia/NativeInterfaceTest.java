/*
 * Checks that storing a licence key and both licence-file checks of NativeInterface each return
 * false for these arguments.
 */
package com.samsung.zirconia;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class NativeInterfaceTest {
	@Test
	public void everyLicenceCallIsRefused() {
		assertFalse(NativeInterface.storeLicenseKey("/tmp/lic", new byte[] { 1, 2 }, "pw"));
		assertFalse(NativeInterface.checkLicenseFile("/tmp/lic", "/tmp", "pw"));
		assertFalse(NativeInterface.checkLicenseFile2("/tmp/lic", "pw"));
	}
}
