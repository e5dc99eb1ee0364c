/*
 * Numeric helpers that convert dp to pixels, parse strings leniently to 0 on null or bad input,
 * and pack ints into 4-byte arrays.
 */
package com.valsaro.common.util.config;

import android.content.Context;

public final class NumberUtils {
	
	public static int dpToPx(Context ctx, int dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Rounds away from zero. At density 1.5, dp 3 gives 4.5+0.5 = 5 and dp -3 gives -5.
        return (int)(dp * density + (dp >= 0 ? 0.5f : -0.5f));
    }

	public static int parseHex(String value) {
		if(value == null) return 0;
		int result = 0;
		try {
			// Reads plain hex digits with an optional sign. A "0x" prefix counts as invalid, and 0
			// is returned.
			result = Integer.valueOf(value, 16).intValue();
		} catch (NumberFormatException e) {		
		}

		return result;
	}
	
	public static int bytesToInt(byte[] b )
	{
	    // Treats b[0] as the least significant byte and needs at least 4 bytes.
	    return b[0] & 0xff | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}
	
	public static byte[] intToBytes(int i)
	{
		byte[] bytes = new byte[4];
        // Writes the most significant byte first, into bytes[0].
        bytes[0] = (byte)((i >> 24)&0xff);
        bytes[1] = (byte)((i >> 16)&0xff);
        bytes[2] = (byte)((i >> 8)&0xff);
        bytes[3] = (byte)(i&0xff);
        return bytes;

	}

	public static int parseInt(String value) {
		if(value == null) return 0;
		int result = 0;
		try {
			result = Integer.decode(value).intValue();
		} catch (NumberFormatException e) {		
		}

		return result;
	}

	public static float parseFloat(String value) {
		if(value == null) return 0;
		float result = 0;
		try {
			result = Float.parseFloat(value);
		}
		catch (NumberFormatException e)
		{
		}
		return result;
	}
}
