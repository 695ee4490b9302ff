/*
 * Shows one report's detail: four star ratings, a composite score with the 分 suffix and its
 * evaluation text, all read from a ReportBean passed as a parcelable extra. Callers build the
 * launching intent with generateIntent, which stores the bean under the DETAIL key that
 * getIntentData reads back.
 */
package com.ixmevio.suzhou.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.ReportBean;

public class ReportDetailActivity extends AppCompatActivity {

    private HeaderLayout header;
    private RatingBar cardiopulmonaryRating;
    private RatingBar BMDRating;
    private RatingBar bloodVesselRating;
    private RatingBar bodyCompositionRating;
    private TextView compositeTv;
    private TextView commentTv;
    private ReportBean bean;

    /**
     * Key shared by generateIntent and getIntentData; both sides must use the same one.
     */
    private static final String DETAIL = "DETAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        // Order matters: the bean must be read and the views found before initData fills the views
        // from the bean.
        getIntentData();
        initView();
        initData();
    }

    private void initData() {
        header.setBarTitle("检测报告");
        header.bindBackEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each rating bar takes one score straight from the bean: heart, osteo, vascular and bmi.
        cardiopulmonaryRating.setRating(bean.getHeart_score());
        BMDRating.setRating(bean.getOsteo_score());
        bloodVesselRating.setRating(bean.getVascular_score());
        bodyCompositionRating.setRating(bean.getBmi_score());
        commentTv.setText(bean.getComprehensive_score_evaluate());
        // Score and suffix are joined as text, so a score of 85 shows as 85分.
        compositeTv.setText(bean.getComprehensive_score() + "分");
        
    }

    private void initView() {
        header = (HeaderLayout) findViewById(R.id.default_header);
        cardiopulmonaryRating = (RatingBar)findViewById(R.id.cardiopulmonary_rating);
        BMDRating = (RatingBar)findViewById(R.id.BMD_rating);
        bloodVesselRating = (RatingBar)findViewById(R.id.bloodVessel_rating);
        bodyCompositionRating = (RatingBar)findViewById(R.id.bodyComposition_rating);
        compositeTv = (TextView)findViewById(R.id.comprehensive_score);
        commentTv = (TextView)findViewById(R.id.comprehensive_score_evaluate);
    }

    private void getIntentData() {
        bean = getIntent().getParcelableExtra(DETAIL);
    }

    public static Intent generateIntent(Context context,ReportBean bean) {
        Intent it = new Intent(context,ReportDetailActivity.class);
        it.putExtra(DETAIL, bean);
        return it;
    }
}
