/*
 * Empty abstract Activity base that adds no behaviour to its subclasses.
 */
package com.ixmevio.com179.base;

import android.app.Activity;

public abstract class TopCustomActivity extends Activity{
	
}
