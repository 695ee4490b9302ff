/*
 * Declares an empty class with no fields or methods.
 */
package com.ixmevio.suzhou.activity;

public class EntryBean {
}
