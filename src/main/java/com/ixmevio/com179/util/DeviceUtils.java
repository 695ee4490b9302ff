/*
 * Reports whether the device screen is on by querying the system PowerManager service.
 */
package com.ixmevio.com179.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Device相关工具类
 *
 */
public class DeviceUtils {

    public static boolean isScreenOn(Context ctxt) {
		PowerManager pm = (PowerManager) ctxt.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}
}
