/*
 * Declares an empty interface that requires no methods.
 */
package com.ixmevio.suzhou.activity;

public interface EntryInterface {
}
