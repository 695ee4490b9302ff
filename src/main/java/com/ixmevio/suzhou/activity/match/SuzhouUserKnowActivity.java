/*
 * Shows the sign-up notice HTML passed in the intent and lets the user go on to sign-up only after
 * ticking the agreement box. The id and price extras are handed on to SignUpActivity, which is
 * started for result. When it returns code 1008, this screen returns code 1009 to its own caller
 * and closes.
 */
package com.ixmevio.suzhou.activity.match;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.suzhou.activity.index.events.SignUpActivity;
import com.ixmevio.tihui.R;

public class SuzhouUserKnowActivity extends SafeActivity {
	private WebView wv_content;
	private Button bt_ok;
	private Button bt_cancel;
	private CheckBox cb_main;//同意报名要求
	private String id;
	private String price;

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.suzhou_user_know_layout);

		wv_content = (WebView)findViewById(R.id.wv_content);
		cb_main = (CheckBox)findViewById(R.id.cb_main);
		bt_ok = (Button)findViewById(R.id.bt_ok);
		// The OK button starts disabled and is enabled only while the checkbox is ticked.
		bt_ok.setEnabled(false);
		bt_cancel = (Button)findViewById(R.id.bt_cancel);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		price = intent.getStringExtra("price");
		String content = intent.getStringExtra("content");
		// Missing extras become empty strings, so the later putExtra calls and loadDataWithBaseURL
		// never receive null.
		if(id==null){id="";}
		if(content==null){content="";}
		if(price==null){price="";}

		// Loaded with a null base URL, so the content is used as is and decoded as UTF-8.
		wv_content.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

		setBarTitle("报名须知");

		cb_main.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box enables OK with a green background and white text. Unchecking
				// disables it and greys it again.
				if(isChecked){
					bt_ok.setEnabled(true);
					bt_ok.setBackgroundColor(getResources().getColor(R.color.green));
					bt_ok.setTextColor(Color.WHITE);
				}else{
					bt_ok.setEnabled(false);
					bt_ok.setBackgroundColor(getResources().getColor(R.color.bg_gray));
					bt_ok.setTextColor(getResources().getColor(R.color.gray));
				}
			}
		});

		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toAc = new Intent(SuzhouUserKnowActivity.this, SignUpActivity.class);
				toAc.putExtra("id", id);
				toAc.putExtra("price",price);
				startActivityForResult(toAc, 1002);
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is tested, so 1008 from any activity started for result closes this
		// screen.
		if(resultCode == 1008){
			Intent toAc = new Intent(SuzhouUserKnowActivity.this, SuzhouMatchDetailActivity.class);
			// The returned intent carries no extras, so the caller sees only code 1009.
			setResult(1009,toAc);
			finish();
		}
	}
}
