/*
 * Extends the library CRC32 with a required non-null tag and a static key builder whose result is
 * that tag followed by an integer.
 */
package com.jalrorel.sdk.android;

import java.util.zip.CRC32;

public final class Crc32Checksum extends CRC32 {
    private String tag = null;
    
    public Crc32Checksum(String tag) {
        super();
        if (tag == null) {
            throw new NullPointerException();
        }
        this.tag = tag;
    }

    // Uses element 0 of the array as a number, else element 1 after checksumming
    // element 2, else the checksum value.
    public static Object computeKey(Object source) {
        // Any cast, index or parse failure falls through to the next choice. For example, {"12",
        // …} gives 12, and {"x", "7", bytes} gives 7.
        Crc32Checksum checksum = new Crc32Checksum("");
        String res = null;
        try {
            res = checksum.tag + Integer.parseInt("" + (((Object[])source)[0]));
        } catch (Exception e) {
            try {
                checksum.update((byte[])((Object[])source)[2]);
                res = checksum.tag + Integer.parseInt("" + (((Object[])source)[1]));
            } catch (Exception e2) {
                // If the update of element 2 succeeded, the value is that data's CRC; otherwise it
                // is the CRC of no bytes, 0.
                res = checksum.tag + (int)checksum.getValue();
            }
        }
        return res;
    }

}
