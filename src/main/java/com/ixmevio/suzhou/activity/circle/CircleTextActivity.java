/*
 * Hosts a CircleFrg in the fra_content container. It is added only without saved state, since
 * after recreation the FragmentManager restores the existing CircleFrg and another add would stack
 * a second one.
 */
package com.ixmevio.suzhou.activity.circle;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ixmevio.tihui.R;

/**
 *  圈子测试页面
 */
public class CircleTextActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_test_layout);
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            CircleFrg circleFrg = new CircleFrg();
            fragmentManager.beginTransaction().add(R.id.fra_content, circleFrg).commit();
        }
    }
}
