/*
 * Shows the match notice HTML passed in the "rule" extra in a WebView, and passes id, price, name
 * and match_id on to the sign-up screen. When sign-up returns result 1008, this screen returns
 * 1009 to its own caller and closes.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.tihui.R;

public class TihuiMatchUserKnowActivity extends SafeActivity {
    private String id;
    private String rule;
    private WebView web_con;
    private String price;
    private String name;
    private String match_id;
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_match_userknow_layout);
        Intent intent = getIntent();
        id=intent.getStringExtra("id");
        rule=intent.getStringExtra("rule");
        price=intent.getStringExtra("price");
        name=intent.getStringExtra("name");
        match_id=intent.getStringExtra("match_id");
        setBarTitle("用户须知");
        Button bt_baoming = (Button) findViewById(R.id.bt_baoming);
        web_con = (WebView) findViewById(R.id.web_con);
        if (rule==null){
            // A missing rule extra renders an empty page instead of passing null to the WebView.
            rule="";
        }
        // Renders the rule as UTF-8 text/html with no base URL.
        web_con.loadDataWithBaseURL(null, rule, "text/html", "UTF-8", null);
        bt_baoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TihuiMatchUserKnowActivity.this,TihuiMatchSignUpActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("price",price);
                intent.putExtra("name",name);
                intent.putExtra("match_id",match_id);
                startActivityForResult(intent,100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes a sign-up success back up the chain as 1009. The intent only carries the result;
        // it is not started.
        if (resultCode==1008){
            Intent intent=new Intent(this,TihuiMatchDetailActivity.class);
            setResult(1009,intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
