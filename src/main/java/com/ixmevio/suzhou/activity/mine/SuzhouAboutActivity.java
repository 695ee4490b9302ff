/*
 * Shows a static about page from its layout with the bar title set; onClick accepts clicks but
 * does nothing.
 */
package com.ixmevio.suzhou.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.tihui.R;

public class SuzhouAboutActivity extends SafeActivity implements View.OnClickListener {

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_about_com179);
        setBarTitle("关于我们");
    }

    @Override
    public void onClick(View view) {

    }
}
