/*
 * Reads numeric Intent extras stored either as text or as numbers: text that parses wins,
 * otherwise the typed extra or 0.
 */
package com.ixmevio.com179.util;

import android.content.Intent;

public class NumberUtils {

	public static int getInt(Intent intent, String key) {
		try {
			return Integer.parseInt(intent.getStringExtra(key));
		} catch (Exception e) {
			return intent.getIntExtra(key, 0);
		}
	}

	public static double getDouble(Intent intent, String key) {
		try {
			return Double.parseDouble(intent.getStringExtra(key));
		} catch (Exception e) {
			return intent.getDoubleExtra(key, 0d);
		}
	}
}
