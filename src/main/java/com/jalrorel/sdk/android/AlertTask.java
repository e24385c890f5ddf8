/*
 * Static helpers for an Android SDK, plus a Runnable that carries a mode and a payload so dialog
 * and toast work can be posted to the UI thread. Mode 0 shows a modal alert built from a
 * four-string payload, first dismissing any current dialog by running a mode 1 task inline. Mode 2
 * shows a toast from a text and duration pair. Every run resets the mode to -1 when it finishes.
 * The other helpers read telephony and permission state, build an EXIF orientation matrix, wrap
 * nulls in a sentinel string and open resources with a base-path fallback.
 */
package com.jalrorel.sdk.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.widget.Toast;

import java.io.InputStream;

public final class AlertTask implements Runnable {

  private int mode = -1;
  private Object payload = null;

  public static boolean enabled = false;
  public static Class loaderClass = null;
  public static SdkListener listener = null;
  public static SdkHandler handler = null;
  public static byte[] data = null;
  public static int state = -1;

  private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

  static {
    decodeOptions.inPurgeable = true;
    decodeOptions.inDensity = 0;
    decodeOptions.inPreferredConfig = null;
    decodeOptions.inTargetDensity = 0;
  }

  /**
   * One instance serves as both the key listener and the button click listener of every dialog
   * built in mode 0.
   */
  private static final MenuEntry keyListener = new MenuEntry();
  /**
   * Holds the dialog most recently shown by mode 0; mode 1 dismisses it and sets it back to null.
   */
  static Dialog dialog = null;
  static boolean dialogShowing = false;
  private static final byte[] emptyBytesA = new byte[] {};
  private static final byte[] emptyBytesB = new byte[] {};
  public static String basePath = "";
  private static ResourceIndex resourceLoader = null;

  private AlertTask(int mode, Object payload) {
    this.mode = mode;
    this.payload = payload;
  }

  public static final String getDeviceId() {
    String deviceId = null;
    // Any exception, such as a missing telephony service or a denied permission, leaves the result
    // null.
    try {
      deviceId = ((TelephonyManager) AppCtrl.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    } catch (Exception e) {
    }
    return deviceId;

  }

  public static final void applyExifOrientation(final Matrix matrix, final int orientation,
      final int width, final int height) {
    // The pivot of every flip and rotation is 0,0. Value 0 leaves the identity matrix, and so does
    // value 1, because no branch matches it.
    matrix.reset();
    if(orientation == 0) return;
    // Values 2, 4, 5 and 7 are the mirrored EXIF cases, so they get a horizontal flip before any
    // rotation. For example, 7 flips and then rotates by 90 degrees.
    if(orientation == 2 || orientation == 7 || orientation == 5 || orientation == 4)
      matrix.preScale(-1, 1, 0, 0);
    if(orientation == 6 || orientation == 7)
      matrix.postRotate(90, 0, 0);
    else if(orientation == 3 || orientation == 4)
      matrix.postRotate(180, 0, 0);
    else if(orientation == 8 || orientation == 5) matrix.postRotate(270, 0, 0);
  }

  public static final void showToast(final String text, final boolean longErr) {
    AlertTask t = new AlertTask(2, new Object[] { text, longErr ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT });
    // The toast is posted rather than shown here because Toast has to be created on the UI thread;
    // the yield only gives that thread a chance to run.
    AppCtrl.context.runOnUiThread(t);
    Thread.yield();
  }

  public static final boolean hasPermission(final String perm) {
    try {
      return (AppCtrl.context.getPackageManager().checkPermission(perm,
          AppCtrl.context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    } catch (final Exception e) {
      // Any failure of the package manager lookup counts as not granted.
      return false;
    }
  }

  public static final String getEmptyText() {
    return DataUtil.decodeString(emptyBytesA, true);
  }

  public static final String unmarkNull(String inFlag) {
    // A genuine string equal to the sentinel also comes back as null.
    if("_nullUTFnull_".equals(inFlag)) inFlag = null;
    return inFlag;
  }

  public static final String markNull(String allStringLatest) {
    if(allStringLatest == null) allStringLatest = "_nullUTFnull_";
    return allStringLatest;
  }

  public static InputStream openResource(String path) {
    // The path must be non-empty, since charAt(0) throws otherwise. Only one leading slash is
    // removed.
    if(path.charAt(0) == '/') path = path.substring(1);
    // For example, basePath "res/" and path "/a.png" try "res/a.png" first and then "a.png".
    final String[] variants = basePath.length() == 0 ? new String[] { path } : new String[] {
        basePath + path, path };
    // The index is fetched on first use and cached for later calls.
    if(resourceLoader == null) resourceLoader = ResourceIndex.getInstance();
    InputStream istream = null;
    for(int i = 0; i < variants.length; ++i)
      try {
        final boolean inAssets = resourceLoader.isAsset(variants[i]);
        istream = ResourceStreams.open(variants[i], inAssets);
        if(istream != null) return istream;
      } catch (final Exception e) {
      }
    // If every variant failed or threw, this returns null.
    return istream;
  }

  @Override
  public final void run() {
    try {
      switch (mode) {
        case -1 : {
          break;
        }
        case 0 : {
          try {
            if(dialog != null) {
              // The task runs inline, and run sets t.mode to -1 in its finally block before
              // returning, so this loop sees -1 on its first check.
              final AlertTask t = new AlertTask(1, null);
              t.run();
              while ((t.mode) != -1) {
                SystemClock.sleep(30);
              }
            }
            // The payload must be a String array of at least four entries: title, HTML message,
            // positive label, negative label. A null entry leaves that part out.
            final String[] titles = (String[]) payload;
            final String title = titles[0];
            final String text = titles[1];
            final String s1 = titles[2];
            final String s2 = titles[3];
            AlertDialog.Builder dlg;
            dlg = new AlertDialog.Builder(AppCtrl.context);
            dlg.setOnKeyListener(AlertTask.keyListener);
            if(title != null) dlg.setTitle(title);
            if(text != null) dlg.setMessage(Html.fromHtml(text));
            if(s1 != null) dlg.setPositiveButton(s1, keyListener);
            if(s2 != null) dlg.setNegativeButton(s2, keyListener);
            final Dialog created = dlg.create();
            // A non-cancelable dialog ignores the back key, so it closes only through its buttons,
            // the key listener or a mode 1 task.
            created.setCancelable(false);
            created.show();
            dialog = created;
          } catch (final Throwable ex) {
            ex.printStackTrace();
          }
          break;
        }
        case 1 : {
          try {
            // If dialog is null, the exception is caught and printed, and dialog stays null.
            dialog.dismiss();
            SystemClock.sleep(50);
            dialog = null;
          } catch (final Throwable ex) {
            ex.printStackTrace();
          }
          break;
        }
        case 2 : {
          final Object ao[] = (Object[]) payload;
          Toast.makeText(AppCtrl.context, (String) ao[0], ((Integer) ao[1]).intValue()).show();
          break;
        }
      }
    } finally {
      // The finally block also runs when a cast or lookup throws, so the task always ends in mode
      // -1.
      mode = -1;
    }
  }
}
