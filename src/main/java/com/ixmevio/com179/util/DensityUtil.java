package com.ixmevio.com179.util;

import android.content.Context;

/**
 * Converts dp to pixels for the device's screen density.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
