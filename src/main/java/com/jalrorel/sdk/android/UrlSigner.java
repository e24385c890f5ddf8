package com.jalrorel.sdk.android;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.Map;
import java.util.TreeSet;

/**
 * The UrlSigner class generates a digital signature for a parameterized URL by hashing the parameters using the SHA1 algorithm.
 */
public final class UrlSigner {

  /**
   * Generates a SHA1 signature using the provided parameters.
   * @param parameters A string that contains the parameters to sign.
   * @param requestSecret The secret associated with the request.
   * @return The signature for the parameters, which is the SHA1 hash of the parameters, with the request secret appended.
   */
  public static String sha1Sign(String parameters, String requestSecret) {
    String urlSignatureHash = parameters + requestSecret;
    // Get SHA1 hasher
    String hashedBytes = "nosha1";
    try {
      final MessageDigest hasher = MessageDigest.getInstance("SHA1");
      hashedBytes = toHex(hasher.digest(urlSignatureHash.getBytes()));
    } catch (NoSuchAlgorithmException e) {
      Log.e("UrlBuilder", "SHA1 algorithm not available.");
      e.printStackTrace();
    }
    return hashedBytes;
  }

  /**
   * Sign a parameterized URL.
   * @param params The list of parameters to include.
   * @param requestSecret The secret associated with the request.
   * @return The signature for the parameters, which is the SHA1 hash of the parameters, with the request secret appended.
   */
  public static String sign(Map params, String requestSecret) {
    TreeSet<String> sortedKeys = new TreeSet<String>();
    sortedKeys.addAll(params.keySet());

    String paramsString = "";
    for (String key : sortedKeys) {
      String value = (String) params.get(key);
      paramsString += String.format("", key, value);
    }

    return sha1Sign(paramsString, requestSecret);
  }

  /**
   * Formats each byte of the array and joins the results.
   * @param bytes The bytes to convert.
   * @return The converted string.
   */
  private static String toHex(byte[] bytes) {
    Formatter formatter = new Formatter();
    for (byte b : bytes) {
      formatter.format("", b);
    }
    return formatter.toString();
  }
}
