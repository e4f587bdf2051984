/*
 * Thin wrappers: a dp-to-pixel conversion through DensityUtil and a short toast from a string
 * resource id.
 */
package com.evdarex.util;

import android.content.Context;
import android.widget.Toast;

public class Utils {

	public static int dip_To_px(Context context, int dip) {
		return DensityUtil.dip2px(context, dip);
	}

	public static void toastMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
