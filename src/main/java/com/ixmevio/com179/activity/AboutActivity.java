/*
 * Shows a fixed about screen by inflating one layout and setting the bar title; its click handler
 * is empty, so clicks do nothing.
 */
package com.ixmevio.com179.activity;

import android.os.Bundle;
import android.view.View;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.tihui.R;

public class AboutActivity extends SafeActivity implements View.OnClickListener {


    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.about_com179);
        setBarTitle("关于COM179");
    }

    @Override
    public void onClick(View view) {

    }
}
