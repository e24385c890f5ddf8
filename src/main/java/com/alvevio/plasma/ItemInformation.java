/*
 * Holds string, flag, number and URL fields with default values; a() returns field c and is the
 * only accessor.
 */
package com.alvevio.plasma;

import java.net.URL;

public class ItemInformation {
	String c = null;
	String d = null;
	String e = null;
	boolean f = true;
	boolean g = true;
	double h = -1.0;
	URL i = null;
	URL j = null;
	String k = null;
	String l = null;
	String m = null;

	public final String a() {
		return this.c;
	}
}
