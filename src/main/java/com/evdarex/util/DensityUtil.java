/*
 * Converts dp to screen pixels with rounding, and sizes voice bubbles from a duration.
 */
package com.evdarex.util;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 语音气泡的长度随时长增加：每秒3dp，ms为毫秒
	 */
	public static int getPadingLenght(Context context, int ms) {
		// ms / 1000 is integer division, so 2500 ms counts as 2 s and gives 6 dp.
		return dip2px(context, ms / 1000 * 3);
	}
}
