/*
 * Shows one ticket card's details from string extras passed in the launching intent, then forwards
 * some of them to the order screen when the apply button is tapped. All work happens in
 * onCreateSafe: the layout is inflated, views are looked up, extras are read into fields, and the
 * fields are rendered with blank fallbacks. price, typetitle, title and cardId are kept as fields
 * because the click listener reads them later; the other extras are only used during setup.
 */
package com.ixmevio.suzhou.activity.stadium;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.suzhou.activity.index.train.SuzhouStadiumOrderActivity;
import com.ixmevio.tihui.R;

public class SuzhouStadiumCardActivity extends SafeActivity {
	private TextView card_name;
	private TextView stadium_name;
	private TextView stadium_limit_times;
	private TextView tv_price;
	private TextView intro;
	private TextView stadium_times;// 剩余次数

	private String price;
	private String details;// 简介
	private String time_limit;// 次数限制
	private String times;// 次数
	private LinearLayout ll_times;
	private Button apply_order;

	private String title;// 场馆名称
	private String typetitle;
	private String cardId;

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.suzhoustadiumcard_layout);
		DataApplication.getApp().getActivityList().add(SuzhouStadiumCardActivity.this);// 放入activity集合

		ll_times = (LinearLayout) findViewById(R.id.ll_times);
		card_name = (TextView) findViewById(R.id.card_name);
		stadium_name = (TextView) findViewById(R.id.stadium_name);
		stadium_limit_times = (TextView) findViewById(R.id.stadium_limit_times);
		intro = (TextView) findViewById(R.id.intro);
		stadium_times = (TextView) findViewById(R.id.stadium_times);
		apply_order = (Button) findViewById(R.id.apply_order);
		tv_price = (TextView) findViewById(R.id.price);

		Intent intent = getIntent();
		// Every extra is read with getStringExtra, so the sender must put strings; a missing extra
		// yields null.
		price = intent.getStringExtra("price");
		typetitle = intent.getStringExtra("typetitle");// 门票类型名称
		title = intent.getStringExtra("title");// 场馆名称
		cardId = intent.getStringExtra("cardId");// 门票ID
		time_limit = intent.getStringExtra("time_limit");// 是否限制次数：1是
		times = intent.getStringExtra("times");// 门票次数
		details = intent.getStringExtra("details");// 介绍

		// A single space, not an empty string, is shown when a value is absent; price gets the
		// yuan suffix only when present, e.g. "30" becomes "30元".
		card_name.setText(typetitle==null||typetitle.equals("")?" ":typetitle);
		stadium_name.setText(title==null||title.equals("")?" ":title);
		tv_price.setText(price==null||price.equals("")?" ":price+"元");

		// The literal text "null" is also treated as empty, so a stringified null from the sender
		// never reaches the screen.
		if (details == null || details.equals("") || details.equals("null")) {
			details = "";
		}
		intro.setText(details);

		// Requires the time_limit extra to be present, since equals is called on it directly; only
		// exactly "1" shows the remaining-times row, any other value hides it.
		if (time_limit.equals("1")) {
			stadium_limit_times.setText("是");
			ll_times.setVisibility(View.VISIBLE);
		} else {
			stadium_limit_times.setText("否");
			ll_times.setVisibility(View.GONE);
		}
		setBarTitle(typetitle + "票详情");

		// times is formatted as e.g. "5 次"; an absent value leaves the view empty rather than a
		// space.
		stadium_times.setText((times==null||times.equals(""))?"":times+" 次");

		apply_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only price, typetitle, title and cardId are forwarded; the limit, times and
				// details stay on this screen.
				Intent intent = new Intent(SuzhouStadiumCardActivity.this, SuzhouStadiumOrderActivity.class);
				intent.putExtra("price", price);
				intent.putExtra("typetitle", typetitle);
				intent.putExtra("title", title);
				intent.putExtra("cardId", cardId);
				startActivity(intent);
			}
		});
	}
}
