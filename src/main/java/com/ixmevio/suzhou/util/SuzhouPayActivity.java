package com.ixmevio.suzhou.util;

import android.os.Bundle;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.tihui.R;

public class SuzhouPayActivity extends SafeActivity {
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        // The base setup runs before the layout is inflated.
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_pay_layout);
    }
}
