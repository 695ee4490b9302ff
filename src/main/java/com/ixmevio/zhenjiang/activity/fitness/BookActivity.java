/*
 * Lets a logged-in user book a physical fitness test at one hospital on a chosen date.
 * generateIntent packs the hospital id and name into the launching Intent, and onCreate reads them
 * back before binding views and listeners. Picking a date in the dialog fills both the visible
 * time text and bookDate. Submit posts hospital_id and date from a SafeThread and passes the
 * outcome to handler, which shows a toast and closes the screen on success.
 */
package com.ixmevio.zhenjiang.activity.fitness;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BookActivity extends SuZhouSafeActivity {
	/**
	 * Extra keys shared by generateIntent and getIntentData, so both sides must use these
	 * constants.
	 */
	private static final String ID = "ID";
	private static final String NAME = "NAME";

	private TextView name;
	private TextView time;
	private Button submit;
	private RelativeLayout timeContainer;

	/**
	 * The yyyy-MM-dd string sent as date; it stays null until a date is picked.
	 */
	private String bookDate;
	private int hospitalId;
	private String hospitalName;

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.activity_book);
		setBarTitle("体质监测预约");
		getIntentData();
		bindComponents();
		bindListener();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// -1 is used when the Intent carries no id.
		hospitalId = intent.getIntExtra(ID, -1);
		hospitalName = intent.getStringExtra(NAME);
	}

	private void bindComponents() {
		submit = (Button) findViewById(R.id.submit);
		name = (TextView) findViewById(R.id.name);
		time = (TextView) findViewById(R.id.time);
		timeContainer = (RelativeLayout) findViewById(R.id.time_container);

		name.setText(hospitalName);
	}

	private void bindListener() {
		timeContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on today's date.
				Calendar calendar = Calendar.getInstance();
				DatePickerDialog datePickerDialog = new DatePickerDialog(BookActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						setTitle(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						// monthOfYear is 0-based, matching Date's month argument, while the year
						// must be passed as an offset from 1900.
						final Date myDate = new Date(year - 1900, monthOfYear, dayOfMonth);
						time.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						// Unlike the displayed text, the formatted value pads the month and day:
						// picking March 5 shows the year followed by -3-5, but sends the year
						// followed by -03-05.
						bookDate = sdf.format(myDate.getTime());
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the label still holds its placeholder text, no date has been picked yet, so
				// nothing is sent.
				if (!time.getText().toString().equals("请填写时间")) {
					// Login is checked before any network call is made.
					if (!LocalUtils.isSuZhouUserLogin()) {
						ToastUtils.toast("请先登录！");
					} else {
						new SafeThread() {
							@Override
							public void runSafe() {
								List<NameValuePair> valuePairs = new ArrayList<>();
								valuePairs.add(new BasicNameValuePair("hospital_id", hospitalId + ""));
								valuePairs.add(new BasicNameValuePair("date", bookDate));
								String url = "http://fitness.example/hospitalBook/newBook";
								String res = HttpUtils.post(url, valuePairs, true);
								// A non-success statusCode, bad JSON and an empty reply all become
								// message -1, which the handler reports as a failed booking.
								if (!StringUtils.isEmpty(res)) {
									try {
										JSONObject obj = new JSONObject(res);
										int code = obj.optInt("statusCode");
										if (code == ConsCode.SUCCESS) {
											Message msg = new Message();
											msg.what = 0;
											msg.obj = res;
											handler.sendMessage(msg);
										} else {
											Message msg = new Message();
											msg.what = -1;
											msg.obj = res;
											handler.sendMessage(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Message msg = new Message();
										msg.what = -1;
										msg.obj = res;
										handler.sendMessage(msg);
									}
								} else {
									Message msg = new Message();
									msg.what = -1;
									msg.obj = res;
									handler.sendMessage(msg);
								}
							}
						}.start();
					}
				} else {
					ToastUtils.toast("数据填写不完整！");
				}
			}
		});
	}

	private SafeHandler handler = new SafeHandler() {
		@Override
		protected void handleMessageSafe(Message msg) {
			switch (msg.what) {
				case 0:
					ToastUtils.toast("预约成功!");
					// The screen closes only after a successful booking; on failure the user stays
					// on it and can retry.
					finish();
					break;
				case -1:
					ToastUtils.toast("预约失败!");
					break;
			}
		}
	};

	/**
	 * Builds the Intent this screen expects; launching through it ensures the ID and NAME extras
	 * are present.
	 */
	public static Intent generateIntent(Context context, int hospitalId, String hospitalName) {
		Intent intent = new Intent(context, BookActivity.class);
		intent.putExtra(ID, hospitalId);
		intent.putExtra(NAME, hospitalName);
		return intent;
	}
}
