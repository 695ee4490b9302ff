/*
 * Returns the city code held by the shared PositionManager instance.
 */
package com.ixmevio.com179.util;

public class GetCityCode {
		public static String GetCode() {
			PositionManager pm = PositionManager.getInstance();
			return pm.getCityCode();
		}
}
