/*
 * Shows an activity's sign-up rules as HTML and lets the user continue to sign-up only after
 * ticking the agreement box. The id, price and title from the launching intent are forwarded to
 * the sign-up screen. When that screen returns 1008, this one finishes with result 1002.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.tihui.R;

public class TihuiClubActionUserKnowActivity extends SuZhouSafeActivity {

    private WebView wv_content;
    private CheckBox cb_main;
    private Button bt_ok, bt_cancel;
    private String id;
    private String price;
    private String title;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_club_action_user_know_layout);
        setBarTitle("报名须知");
        wv_content = (WebView) findViewById(R.id.wv_content);
        cb_main = (CheckBox) findViewById(R.id.cb_main);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        // The confirm button starts disabled and is enabled only while the checkbox is ticked.
        bt_ok.setEnabled(false);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        price = intent.getStringExtra("price");
        title = intent.getStringExtra("title");
        String content = intent.getStringExtra("rule");
        // Missing extras become empty strings; title is passed on unchanged even when absent.
        if (id == null) {
            id = "";
        }
        if (content == null) {
            content = "";
        }
        if (price == null) {
            price = "";
        }
        // The rules text is rendered as HTML in UTF-8 with no base URL.
        wv_content.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        cb_main.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The checked state drives both the enabled flag and the green or gray styling, so
                // the look tracks whether the button can be pressed.
                if (b) {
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
            public void onClick(View view) {
                Intent intent = new Intent(TihuiClubActionUserKnowActivity.this, TihuiClubActionSignUpActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("price", price);
                intent.putExtra("title", title);
                // Uses request code 1002, but onActivityResult checks only the result code.
                startActivityForResult(intent,1002);
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 1008, sent by the sign-up screen after a completed sign-up, passes 1002 to
        // this screen's caller and closes it. Other results leave the notice open.
        if (resultCode==1008) {
            Intent intent = new Intent(this, TihuiClubActionDetailActivity.class);
            setResult(1002, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
