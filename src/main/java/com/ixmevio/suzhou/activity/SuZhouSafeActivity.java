package com.ixmevio.suzhou.activity;

import com.ixmevio.com179.base.SafeActivity;

/**
 * Base of the suzhou screens: a FragmentActivity with SafeActivity's onCreateSafe and onKeyDownSafe
 * hooks and its title bar.
 */
public abstract class SuZhouSafeActivity extends SafeActivity {
}
