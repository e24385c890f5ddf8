/*
 * A button whose click opens its stored URL through SdkHandler. The click coordinates are ignored,
 * and a failure is only logged.
 */
package com.jalrorel.sdk.android;

public final class UrlButton extends BaseButton {

  private String url;

  public UrlButton(int aX, int aY, ImageResource img, ImageResource imgPressed,
      ImageResource imgFocused, TextBlock label, ImageResource imgDisabled, int resize_width,
      int resize_height, String url) {
    super(aX, aY, img, imgPressed, imgFocused, label, imgDisabled,
        resize_width, resize_height);
    this.url = url;
  }

  @Override
  public final void onClick(int aX, int aY) {
    try {
      SdkHandler.openUrl(url);
    } catch (Exception e) {
      Logger.out.log("UrlButton::onClick: cannot connect to " + url);
    }

  }

}
