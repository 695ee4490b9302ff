/*
 * Activity that only runs the base setup in onCreateSafe and sets no layout of its own.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import android.os.Bundle;

import com.ixmevio.suzhou.activity.SuZhouSafeActivity;

/**
 * 苏州场地
 */
public  class SuzhouBloukOrderActivity extends SuZhouSafeActivity{
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
    }
}
