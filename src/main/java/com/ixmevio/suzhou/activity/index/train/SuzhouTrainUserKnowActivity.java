/*
 * Shows an HTML agreement passed in the intent and lets the user continue to the order screen only
 * after ticking the confirmation box. The launching intent supplies the agreement text plus order
 * details; they are read once here and forwarded when the confirm button is pressed.
 */
package com.ixmevio.suzhou.activity.index.train;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.tihui.R;

public class SuzhouTrainUserKnowActivity extends SafeActivity {

    private WebView wv_content;
    private CheckBox cb_main;
    private Button bt_ok;

    //上个页面传给我的id
    private String id,cardId;
    private String price;
    private String title;

    private boolean istrain;

    private String trainId;
    private String typetitle;

    private Button bt_cancel;

    private boolean isorder;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_user_know_layout);

        // Registers this screen in the activity list held by the application object.
        DataApplication.getApp().getActivityList().add(this);

        wv_content = (WebView) findViewById(R.id.wv_content);
        cb_main = (CheckBox) findViewById(R.id.cb_main);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        // The button stays disabled until the checkbox is ticked; the listener below keeps its
        // enabled state and colours in step.
        bt_ok.setEnabled(false);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        price = intent.getStringExtra("price");
        String agreement = intent.getStringExtra("agreement");
        istrain=intent.getBooleanExtra("istrain",false);
        isorder=intent.getBooleanExtra("order",false);
        title=intent.getStringExtra("title");
        cardId =intent.getStringExtra("cardId");
        trainId =intent.getStringExtra("trainId");
        typetitle=intent.getStringExtra("typetitle");
        // Missing extras for id, agreement and price fall back to empty strings, so a missing
        // agreement renders as a blank page.
        if (id == null) {
            id = "";
        }
        if (agreement == null) {
            agreement = "";
        }
        if (price == null) {
            price = "";
        }
        // A null base URL with the text/html type renders the agreement string itself as UTF-8
        // markup.
        wv_content.loadDataWithBaseURL(null, agreement, "text/html", "UTF-8", null);
        setBarTitle("报名须知");

        cb_main.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bt_ok.setEnabled(true);
                    bt_ok.setBackgroundColor(getResources().getColor(R.color.green));
                    bt_ok.setTextColor(Color.WHITE);
                } else {
                    bt_ok.setEnabled(false);
                    bt_ok.setBackgroundColor(getResources().getColor(R.color.bg_gray));
                    bt_ok.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only title, trainId, typetitle, price and cardId are forwarded, and istrain is
                // always sent as true whatever this screen received.
                Intent intent=new Intent(SuzhouTrainUserKnowActivity.this,SuzhouStadiumOrderActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("trainId",trainId);
                intent.putExtra("typetitle",typetitle);
                intent.putExtra("price",price);
                intent.putExtra("cardId",cardId);
                intent.putExtra("istrain",true);
                startActivity(intent);
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
