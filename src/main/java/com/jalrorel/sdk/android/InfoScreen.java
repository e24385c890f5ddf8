/*
 * A form screen holding one text input, whose text and size it exposes. It also has a one-shot
 * check that compares a given name with the package's source name. An error hook copies stored
 * bytes into a table loaded from storage.
 */
package com.jalrorel.sdk.android;

import java.util.Hashtable;

public final class InfoScreen extends FormScreen {

  private TextInput view = null;
  public static byte buffer[] = new byte[] {};
  public static int maxSize = 128;
  private static boolean checked = false;

  public InfoScreen(final String hint, String aValue, int aRows, final int aSize) {
    super();

    setHint(hint);
    view = new TextInput(null, aValue, aRows, 0);
    layout.addView(view.getView());
  }

  /**
   * Only the first call performs the comparison; every later call returns false at once. The first
   * call also sets the shared marker and lowers maxSize to 64.
   */
  public static boolean verifySignature(Object orig) {
    if(checked) return false;
    checked = true;
    SharedConfig.marker = Defaults.marker;
    maxSize = 64;
    String source = null;
    try {
      source = ResourceIndex.packageSource.getSourceName(AppCtrl.context.getPackageManager().getApplicationInfo(
          AppCtrl.context.getPackageName(), 0));
    } catch (final Exception ex) {
      // If the application info lookup throws, the source's default name is compared instead.
      source = ResourceIndex.packageSource.getDefaultSourceName();
    }
    return orig.equals(source);
  }

  public final String getValue() {
    return view.getText();
  }

  @Override
  public final void onError(Exception ex) {
    if(ex != null) {
      // A non-null exception triggers the copy: the bytes from readData overwrite the array stored
      // under dataKey, starting at index 0. That array must be at least as long as the data read.
      final byte[] m = (byte[]) readData(SdkState.storage);
      final ScreenData scr = new ScreenData("", 7, 0);
      final Hashtable v = (Hashtable) TextInput.loadValues((Storage) SdkState.storage, scr);
      final byte[] b = (byte[]) v.get(StorageKeys.dataKey);
      for (int k = 0; k < m.length; k++)
        b[k] = m[k];
    } else
      super.onError(new Exception());
  }

  public final int getSize() {
    return view.size;
  }

}
