/*
 * Opens a screen that only inflates a fixed layout; it loads no data and attaches no listeners.
 */
package com.ixmevio.suzhou.activity.index;

import android.os.Bundle;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.tihui.R;

public class SuzhouSearchActivity extends SafeActivity{
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_replydetil_layout);
    }
}
