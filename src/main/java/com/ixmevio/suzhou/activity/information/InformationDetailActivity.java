/*
 * Shows one news item's title and content under a header bar that has a back button. Callers build
 * the launch intent with generateIntent, which stores the bar title and a SportsHeadlineBean under
 * the TITLE and DETAIL keys. onCreate reads both back before the views are filled.
 */
package com.ixmevio.suzhou.activity.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.SportsHeadlineBean;

public class InformationDetailActivity extends AppCompatActivity {

    private HeaderLayout header;
    private String title;
    private SportsHeadlineBean bean;
    private TextView titleTv;
    private TextView content;
    private static final String DETAIL = "DETAIL";
    private static final String TITLE = "TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_detail);
        // Must run before initComponent, which reads title and bean.
        getIntentData();
        initComponent();
    }

    private void initComponent() {
        header = (HeaderLayout) findViewById(R.id.default_header);
        header.setBarTitle(title);
        header.bindBackEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        // Needs the intent to carry a DETAIL extra; without one, bean stays null when these lines
        // run.
        titleTv.setText(bean.getTitle());
        content.setText(bean.getContent());
    }

    private void getIntentData() {
        bean = getIntent().getParcelableExtra(DETAIL);
        title = getIntent().getStringExtra(TITLE);
    }

    /**
     * Writes with the same key constants that getIntentData reads, so the two stay in step.
     */
    public static Intent generateIntent(Context ctx, String tiltle, SportsHeadlineBean bean) {
        Intent intent = new Intent(ctx, InformationDetailActivity.class);
        intent.putExtra(TITLE, tiltle);
        intent.putExtra(DETAIL, bean);
        return intent;
    }
}
