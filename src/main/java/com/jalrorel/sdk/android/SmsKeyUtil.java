/*
 * Builds SMS key strings and reads text assets. buildCode packs a six-digit number, either random
 * or given, configured distributor digits and the last digit of the SMS code into one long value.
 * It writes that value in base 36 with toBase36, reorders it with buildPrefixCode and wraps it
 * with the caller's prefix and the first character of the configured suffix. readAssetLines reads
 * a two-byte-character asset, rewrites it with transformText and splits it into lines.
 */
package com.jalrorel.sdk.android;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Random;

public final class SmsKeyUtil {
	private static Random _r = new SecureRandom();
    private static String hexChars = "0123456789ABCDEF";
    private static String smsKeyChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public static final long randomSixDigitNumber( int version ) {
		Integer.parseInt(Config.settings.getValue("SmsKeyVersion"));

        int f = 9, l = 1;
        for(int i = 0; i < 5; i++){
            l = l * 10;
            f = f * 10 + 9;
        }

		// The loop leaves l at 100000 and f at 999999, so the result runs from 100000 to 999998.
		return Math.abs( _r.nextInt() ) % ( f - l ) + l;
    }

    /*
    * Builds the sms key from the given prefix, the distributor id, a unique key
    * and the sms code; returns an empty string if the encoded part parses as zero.
    * */
    public static final String buildCode(int smsCode, String key, long _uniqueKey ) {
        String ret = "";
        // Zero means no key was given, and a fresh random one is drawn.
        long uniqueKey = _uniqueKey == 0 ? randomSixDigitNumber( 0 ) : _uniqueKey;

        if (Config.getKeyVersion() > 1) {
            Integer.parseInt(Config.settings.getValue("SmsKeyVersion"));
            String sid = Config.settings.getValue("SubDistID");
            // SubDistID is left-padded with zeros to five characters; its first two characters go
            // into the key as they are, and characters 2 to 4 are folded into the number.
            while(sid.length() < (Config.getKeyVersion() > 1 ? 5 : 2)){
                sid = "0" + sid;
            }

            String distID0 = sid.substring(0, 2);
            String d = sid.substring(2, 5);

            // For example, uniqueKey 123456, d 045 and smsCode 17 give 1234560000 + 450 + 7 =
            // 1234560457. With a six-digit uniqueKey the value stays below 36^7, so it fits in
            // seven base-36 characters.
            long key7 = uniqueKey * 10000 + Long.parseLong(d) * 10 + smsCode % 10;
            String smsKey = buildPrefixCode(toBase36(key7, 7), 2);
            boolean skip = false;

            try{
                // parseLong succeeds only on an all-digit key. An all-zero key, as from a value of
                // 0, gives an empty result, while any letter makes it throw and the key is used.
                skip = Long.parseLong( smsKey ) == 0;
            }catch(Exception e){}

            if(!skip)
                ret = key + distID0 + smsKey + Config.getKeySuffix().substring( 0,1);
        } else {
            // This branch folds the whole DistID setting in where d goes above; a non-numeric
            // setting makes parseLong throw out of buildCode.
            long key7 = uniqueKey * 10000 + Long.parseLong(Config.settings.getValue("DistID")) * 10 + smsCode % 10;
            String smsKey = buildPrefixCode(toBase36(key7, 7), 2);
            boolean skip = false;

            try{
                skip = Long.parseLong( smsKey ) == 0;
            }catch(Exception e){}

            if(!skip)
                ret = key + smsKey + Config.getKeySuffix().substring( 0, 1 );
        }
        return ret;
    }
    
    // least significant digit first, padded with '0' to 7 characters
    private static String toBase36(long value, int length) {
        // For example, 37 gives 1, then 1, then five zeros: 1100000, and 0 gives 0000000. Values
        // that need more than seven digits are not cut.
        StringBuffer sb = new StringBuffer("");
        while(value > 0) {
            sb.append(smsKeyChars.charAt((int)(value % 36)));
            value = value / 36;
        }
        for(int i = sb.length(); i < 7; i++) {
            sb.append("0");
        }
        return sb.toString();
    }
    
    // keeps the first two characters and rotates the rest by the index of the second one
    private static String buildPrefixCode(String code, int fixed) {
        if(code.length() == 0) {
            return code;
        }
        if(code.length() <= 2) {
            return code;
        }
        // For example, AB12345: B is at index 11 in smsKeyChars and the tail is 5 long, so the
        // tail shifts by 11 % 5 = 1, giving AB23451.
        StringBuffer sb = new StringBuffer(code.substring(0, 2));
        int len = code.length();
        for(int i = 0; i < len - 2; i++) {
            sb.append(code.charAt(2 + ((i + smsKeyChars.indexOf(code.charAt(1))) % (len - 2))));
        }
        return sb.toString();
        
    }
    
    /**
     * Reads the whole asset into memory and decodes it as big-endian two-byte chars, dropping the
     * first one. The char count is available() taken before reading, halved, minus one. Any
     * failure, such as a missing asset or too few bytes, returns null.
     */
    private static String readAssetText(Context context, String assetName, boolean transform) {
    	try {
    		InputStream is = context.getAssets().open(assetName);
    		char[] cbuf = new char[is.available() / 2 - 1];
    		ByteArrayOutputStream bs = new ByteArrayOutputStream();
    		int b;
    		while ((b = is.read()) != -1) {
    			bs.write(b);
    		}
    		ByteArrayInputStream bais = new ByteArrayInputStream(bs.toByteArray());
    		DataInputStream st = new DataInputStream(bais);
    		st.readChar();
    		for(int i = 0; i < cbuf.length; i++) {
    			cbuf[i] = st.readChar();
    		}
    		st.close();
    		bais.close();
    		bs.close();
    		String text = new String(cbuf);
    		if (transform)
    			text = transformText(text);
    		return text;
    	} catch(Exception e){
    		return null;
    	}
    }
    /**
     * Returns a string of the same length after passes that swap pairs of characters and shift the
     * last decimal digit of each code offset by 142, steered by l and the pass position a. An
     * empty string comes back empty.
     */
    public static String transformText(String text) {
		char[] buf1 = text.toCharArray();
		char[] buf = new char[buf1.length];
		int len = buf1.length + 1;
		for(int i = 1; i < len; i++){
			buf[i - 1] = buf1[i - 1];
		}
		int l = 1;
		while(l < len) l = (l << 1) | 1;
		// l ends as the largest 2^k - 1 below len; for a 9-character text, len is 10 and l grows
		// to 15, then halves to 7.
		l = l >> 1;
		for(int a = len - l; a > 0; a -= buf1.length - l + (buf1.length - l > 0 ? 0 : 1)){
			int depth = 0;
			for(int ii = 4; ii <= (l + 1) << 1; ii += 2){
				int q = 0;
				int v = (l + 1) >> 1;
				int mask = 1;
				int d = 0;
				for(int step = 0; step <= depth; step++){
					if(step >= depth && (ii >> 1) - 2 + (depth << 1) - q - (l >> 1) <= 0) {
						int i2 = (ii >> 1) + a - 3;
						int i3 = a - 1 - (depth << 1) + q + (l >> 1);
						char t21 = buf[i2];
						char t22 = buf[i3];
						char t23 = buf[i2];
						buf[i3] = t23;
						char sum = buf[i2] = (char) (t21 + (t22 - t23));
						char adjusted;
						if((ii >> 1) + (depth << 1) - (l >> 1) - q - 2 == 0) {
							adjusted = '\0';
						} else {
							int a1 = buf[i2] + 142;
							int digit = (a1 % 10 + 10 + (a - 3) % 10) % 10;
							adjusted = (char) (a1 / 10 * 10 + digit - 142);
							buf[i2] = adjusted;
						}
						int b1 = adjusted + sum;
						int c1 = buf[i3] + 142;
						int c2 = (c1 % 10 + 10 + (a - 3) % 10) % 10;
						q = (buf[i3] = (char) (c1 / 10 * 10 + c2 - 142)) + b1;
					} else {
						q = ((((ii >> 1) - 2) & mask) == 0 ? 1 : -1) * (v >> 1) + 2 + d;
						d = q;
					}
					mask = mask << 1;
					v = v >> 1;
				}
				depth += (ii >> 1) == 2 << depth ? 1 : 0;
			}
		}
		for(int i = 1; i < len; i++){
			buf1[i - 1] = buf[i - 1];
		}
		return new String(buf1);
	}
    
	public static String[] readAssetLines( Context context, String assetName ) {  
        return splitString( "\n", readAssetText(context, assetName, true) );
	}

	/**
	 * Counts delimiter hits first to size the array, then cuts between them. A trailing delimiter
	 * yields a final empty part, so a\nb\n gives a, b and an empty string.
	 */
	public static final String[] splitString( String delimiter, String s ) {
		int c = 1;
		int i = 0;
		while( ( i = s.indexOf( delimiter, i ) + 1 ) > 0 ) {
			c++;
		}
		final String[] parts = new String[ c ];
		int s1 = 0;
		i = 0;
		c = 0;
		while( ( i = s.indexOf( delimiter, i ) + 1 ) > 0 ) {
			parts[ c ] = s.substring( s1, i - 1 );
			s1 = i - 1 + delimiter.length();
			c++;
		}
		parts[ c ] = s.substring( s1 );
		return parts;
	}
    
}
