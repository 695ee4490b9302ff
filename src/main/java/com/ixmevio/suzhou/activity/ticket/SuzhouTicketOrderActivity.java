/*
 * Shows a ticket order screen for one ticket type passed in through the launching Intent. It lets
 * the user change the ticket count and keeps a total of count times unit price. On submit, it
 * checks login and a bound cellphone number, posts the card id and count on a background thread,
 * and on success opens the payment screen with the returned order ids and the displayed total. A
 * progress dialog spans the request and is dismissed on every response path.
 */
package com.ixmevio.suzhou.activity.ticket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmevio.com179.activity.pay.PayActivity;
import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.RegexUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouMyCellphoneActivity;
import com.ixmevio.tihui.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 苏州 :票订单页
 */
public class SuzhouTicketOrderActivity extends SafeActivity implements View.OnClickListener {
	private Button apply_order;
	private ProgressDialog progressDialog;
	private String title, cardId, typetitle;
	private TextView tv_title, tv_type_title;
	private TextView tv_price, tv_total_price;
	private TextView shopmainselect_jian, shopselect_shuliang, shopmainselect_jia;
	/**
	 * Unit price parsed from the "price" extra; all totals are recomputed from it.
	 */
	private double pri;
	/**
	 * Mirrors the text last written to tv_total_price.
	 */
	private String total_price;// 总价格

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.suzhou_ticket_order_layout);
		// Registers this screen in the application-wide activity list.
		DataApplication.getApp().getActivityList().add(this);
		progressDialog = DrawUtils.makeProgressDialog(this, "加载中");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_type_title = (TextView) findViewById(R.id.tv_type_title);
		apply_order = (Button) findViewById(R.id.apply_order);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);

		shopmainselect_jian = (TextView) findViewById(R.id.shopmainselect_jian);
		shopselect_shuliang = (TextView) findViewById(R.id.shopselect_shuliang);
		shopmainselect_jia = (TextView) findViewById(R.id.shopmainselect_jia);

		tv_title.setOnClickListener(this);
		tv_type_title.setOnClickListener(this);
		tv_price.setOnClickListener(this);
		apply_order.setOnClickListener(this);
		tv_total_price.setOnClickListener(this);

		shopmainselect_jian.setOnClickListener(this);
		shopselect_shuliang.setOnClickListener(this);
		shopmainselect_jia.setOnClickListener(this);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		cardId = intent.getStringExtra("cardId");
		String noprice = intent.getStringExtra("price");
		typetitle = intent.getStringExtra("typetitle");

		// Missing extras become empty strings, so the labels and the order request never receive
		// null.
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		if (TextUtils.isEmpty(noprice)) {
			noprice = "";
		}
		if (TextUtils.isEmpty(typetitle)) {
			typetitle = "";
		}
		if (TextUtils.isEmpty(cardId)) {
			cardId = "";
		}
		tv_title.setText(title);
		tv_type_title.setText(typetitle);
		tv_price.setText(noprice);
		tv_total_price.setText(noprice);
		// Until the count changes, the total is the raw extra text, so "12.50" stays "12.50";
		// after one change it is recomputed from the double, for example "25.0".
		total_price = noprice;
		try {
			pri = Double.parseDouble(noprice);
		} catch (NumberFormatException e) {
			// A price that does not parse, such as "abc", sets the unit price to 0, so every
			// recomputed total reads "0.0".
			pri = 0;
		}

		setBarTitle("订单");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopmainselect_jian:// 减量

			String s = shopselect_shuliang.getText().toString();
			int i = Integer.parseInt(s);

			// The count never drops below 1; at 1 the decrement only shows a toast.
			if (i == 1) {
				ToastUtils.toast(getApplicationContext(), "至少要有一个！");
			} else {
				i--;
				shopselect_shuliang.setText(i + "");
				// Total is count times unit price, for example 2 * 12.5 = 25.0, which
				// shows as "25.0" because the unit price keeps the decimals of its text.
				String i1 = BigDecimal.valueOf(pri).multiply(BigDecimal.valueOf(i)).toPlainString();
				total_price = i1;
				tv_total_price.setText(i1);
			}
			break;

		case R.id.shopmainselect_jia:// 增量

			String ss = shopselect_shuliang.getText().toString();
			int j = Integer.parseInt(ss);

			// The increment has no upper bound; with unit price 12.5, going from 2 to 3 gives
			// 37.5.
			j++;
			shopselect_shuliang.setText(j + "");
			String j1 = BigDecimal.valueOf(pri).multiply(BigDecimal.valueOf(j)).toPlainString();
			total_price = j1;
			tv_total_price.setText(j1);
			break;
		case R.id.apply_order:// 立即下订单
			// 判断是否登录
			if (!LocalUtils.isSuZhouUserLogin()) {
				ToastUtils.toast(this, getString(R.string.need_login_tip));
				Intent intent = new Intent(this, SuzhouLoginActivity.class);
				intent.putExtra("WhereToLogin", "topicdital");
				startActivity(intent);
				return;
			}

			// 判断用户绑定里的手机号是否有
			String user_phone = LocalUtils.getSuZhouUserData("tel");
			// The stored "tel" value must pass the cellphone check before an order is sent;
			// otherwise the user is sent to bind a number.
			if (!RegexUtils.isCellPhone(user_phone)) {// 跳转到绑定手机
				Intent intent = new Intent(this, SuzhouMyCellphoneActivity.class);
				startActivity(intent);
				return;
			}
			addOrder();
			break;

		default:
			break;
		}

	}

	/**
	 * Shows the dialog, then posts on a worker thread so the network call stays off the UI thread.
	 */
	private void addOrder() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		new SafeThread() {

			@Override
			public void runSafe() {

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", cardId));
				// The count is read from the on-screen quantity text, so the request uses whatever
				// the counter shows at submit time.
				params.add(new BasicNameValuePair("num", shopselect_shuliang.getText().toString().trim()));

				String string = HttpUtils.post("http://api.ticketshop.example/ticket/addNotSelectOrder", params);

				// An empty response is treated like a failed request.
				if (StringUtils.isEmpty(string) || string.equals("")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtils.toast(getApplicationContext(), "提交订单失败");
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});
				} else {

					try {
						JSONObject jsonobject = new JSONObject(string);

						// A missing statusCode defaults to "-1", which falls through to the
						// generic failure branch.
						String statusCode = jsonobject.optString("statusCode", "-1");
						if (statusCode.equals("0")) {// 成功

							// Only the dismissal is posted to the UI thread; building the Intent
							// and starting the payment screen continue on the worker thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}
							});

							// Both id keys are forwarded; optString gives an empty string for any
							// key the response lacks.
							String orderId = jsonobject.optString("orderId");
							String order_id = jsonobject.optString("order_id");
							Intent intent = new Intent(SuzhouTicketOrderActivity.this, PayActivity.class);
							intent.putExtra("orderId", orderId);
							intent.putExtra("order_id", order_id);
							// The product name sent to payment joins the title and type title with
							// a colon, for example "A:B".
							intent.putExtra("spname", title + ":" + typetitle);
							// The total is taken from the displayed text, not recomputed here.
							intent.putExtra("totalPrice", tv_total_price.getText().toString().trim());
							intent.putExtra("orderType", 17);
							startActivity(intent);

						} else if (statusCode.equals("-7")) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							ToastUtils.toast("帐号已在其他设备登录，请重新登录");
						} else {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtils.toast(getApplicationContext(), "提交订单失败");
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}
							});
						}

					} catch (JSONException e) {
						// A response that is not valid JSON ends in the same failure toast and
						// dialog dismissal.
						e.printStackTrace();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtils.toast(getApplicationContext(), "提交订单失败");
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
					}
				}
			}
		}.start();
	}

}
