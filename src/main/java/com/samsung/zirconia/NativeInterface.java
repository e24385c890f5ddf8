/*
 * The native library loads when the class is first initialized. Static native methods store
 * license data and check license files, each using a password.
 */
package com.samsung.zirconia;

public class NativeInterface {

	
	NativeInterface(){};
	
    static {
    	System.loadLibrary("nativeinterface");
    }

    public static native  boolean storeLicenseKey(String filePath,  byte[] licenseData, String password);

    public static native  boolean checkLicenseFile(String filePath,  String path2, String password);

    public static native  boolean checkLicenseFile2(String filePath,  String password );


}
