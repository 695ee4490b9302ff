/*
 * Reports whether an active network exists and is available, returning false when there is no
 * active network.
 */
package com.ixmevio.com179.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	public static boolean netAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectivity.getActiveNetworkInfo();
		return (mNetworkInfo != null && mNetworkInfo.isAvailable());
	}
}
