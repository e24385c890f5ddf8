/*
 * Pairs a value with an owner object and a tag, all set at construction.
 */
package com.jalrorel.sdk.android;

final class ValueHolder {
  private Object owner = null;
  String tag = null;
  Object value = null;

  ValueHolder(Object aOwner, Object initValue, String infoTag) {
    owner = aOwner;
    value = initValue;
    tag = infoTag;
  }
}
