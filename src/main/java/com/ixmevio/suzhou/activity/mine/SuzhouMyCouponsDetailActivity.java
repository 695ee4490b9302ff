/*
 * Shows one coupon's title, rule and end date, taken from the end_date, title and rule extras set
 * by the coupon list; any missing extra is shown as an empty string.
 */
package com.ixmevio.suzhou.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.tihui.R;

public class SuzhouMyCouponsDetailActivity extends SafeActivity {
    private TextView tv_title;
    private TextView tv_1;
    private TextView tv_2;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_mycouponsdetail_layout);
        Intent intent = getIntent();
        String end_date = intent.getStringExtra("end_date");
        String title = intent.getStringExtra("title");
        String rule = intent.getStringExtra("rule");
        // getStringExtra returns null for an absent key; replacing it keeps the text "null" out of
        // the numbered lines below.
        if (end_date == null) {
            end_date = "";
        }
        if (title == null) {
            title = "";
        }
        if (rule == null) {
            rule = "";
        }
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        setBarTitle("优惠券详情");
        tv_title.setText(title);
        tv_1.setText("1：" + rule);
        tv_2.setText("2：到期时间：" + end_date);
    }
}
