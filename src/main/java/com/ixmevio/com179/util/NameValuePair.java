/*
 * Declares a contract that exposes a pair's name and value as strings.
 */
package com.ixmevio.com179.util;

public interface NameValuePair {
	public String getValue();
	public String getName();
}
