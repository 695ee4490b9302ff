/*
 * Declares an Activity subclass with no members of its own, so it behaves as a bare Activity.
 */
package com.ixmevio.suzhou.activity.stadium;

import android.app.Activity;

public class BasicWalkNaviActivity extends Activity {
}
