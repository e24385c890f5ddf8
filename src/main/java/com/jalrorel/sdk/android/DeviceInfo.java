/*
 * Gathers telephony identifiers and the build product name once, at construction. The device id
 * comes from the telephony service when the device has a phone radio or looks like an emulator.
 * Otherwise it comes from the ro.serialno system property, read through reflection, with a string
 * of fifteen zeros as the last fallback.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

final class DeviceInfo {

  String deviceId;
  String subscriberId;
  String phoneNumber;
  boolean emulator;
  String product;

  public DeviceInfo(Activity activity) {
    final Context context = activity.getApplicationContext();

    final TelephonyManager tm = (TelephonyManager) context
        .getSystemService(Context.TELEPHONY_SERVICE);

    final String device_id = tm.getDeviceId();
    final String android_Id = getSystemProperty(context, "ro.serialno", "Unknown");
    subscriberId = tm.getSubscriberId();
    phoneNumber = tm.getLine1Number();
    product = Build.PRODUCT;

    // An id made of fifteen zeros marks the device as an emulator.
    emulator = (device_id != null && device_id.compareTo("000000000000000") == 0) ? true : false;

    // For example, a tablet reporting PHONE_TYPE_NONE with serial "ABC123" gets deviceId "ABC123".
    // If the serial read failed and returned "Unknown", it gets the fifteen zeros.
    if(emulator || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
      deviceId = device_id;
    else {
      if(android_Id != null && !android_Id.equals("Unknown")) deviceId = android_Id;
      else deviceId = "000000000000000";
    }

  }

  private static String getSystemProperty(Context context, String propName,
      String defaultValue) {
    String result = defaultValue;

    try {
      final ClassLoader cl = context.getClassLoader();
      // SystemProperties is a hidden platform class, so it is loaded by name and its static
      // get(String, String) is called through reflection.
      final Class SystemProperties = cl.loadClass("android.os.SystemProperties");
      // Parameters Types
      final Class[] paramTypes = new Class[2];
      paramTypes[0] = String.class;
      paramTypes[1] = String.class;
      final Method get = SystemProperties.getMethod("get", paramTypes);

      // Parameters
      final Object[] params = new Object[2];
      params[0] = new String(propName);
      params[1] = new String(defaultValue);
      // The method is static, so the receiver passed to invoke is ignored.
      result = (String) get.invoke(SystemProperties, params);
    } catch (final IllegalArgumentException iaE) {
    } catch (final Exception e) {
    }

    // Any reflection failure returns the caller's default unchanged.
    return result;
  }

}
