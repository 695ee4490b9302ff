/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixmevio.com179.util;

public class OkHttpUtils {
}
