/*
 * Single-method callback interface whose implementers receive a SwipeMenu in create and act on it.
 */
package com.ixmevio.suzhou.swipemenulistview;

public interface SwipeMenuCreator {

	public void create(SwipeMenu menu);
	
}
