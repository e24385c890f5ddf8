/*
 * An empty interface with no methods, which ScrollPanel implements.
 */
package com.jalrorel.sdk.android;

public interface Marker {
}
