/*
 * Shows an order confirmation screen for an event entry, with the title and total price taken from
 * the launching intent's "spname" and "totalPrice" extras. The submit button first checks that the
 * stored user phone ("tel") is a valid cell-phone number. If it is, the order ids, name, a
 * two-decimal price and order type 18 go to PayActivity under request code 2016. If not, the
 * phone-binding screen opens. A returned result code of 2016 is passed back to the caller as
 * result 123, which SignUpActivity handles.
 */
package com.ixmevio.suzhou.activity.index.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmevio.com179.activity.pay.PayActivity;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.RegexUtils;
import com.ixmevio.suzhou.activity.mine.SuzhouMyCellphoneActivity;
import com.ixmevio.tihui.R;

import java.math.BigDecimal;

public class MatchOrderActivity extends SafeActivity{
	/**
	 * 标题
	 */
	TextView matchOrderTitle;
	/**
	 * 价格
	 */
	TextView matchOrderPrice;
	Button matchOrderSub;
	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.match_order);
		matchOrderTitle = (TextView) findViewById(R.id.match_order_title);
		matchOrderPrice = (TextView) findViewById(R.id.match_order_price);
		matchOrderSub = (Button) findViewById(R.id.match_order_sub);
		// The extra must hold a numeric string. It is parsed once here so the click listener can
		// capture it as a final value.
		final double price = Double.parseDouble(getIntent().getStringExtra("totalPrice"));
		matchOrderSub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(RegexUtils.isCellPhone(LocalUtils.getSuZhouUserData("tel"))){
					Intent intent = new Intent(MatchOrderActivity.this,PayActivity.class);
					intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
					intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
					intent.putExtra("spname", getIntent().getStringExtra("spname"));
					// Rounds half-up to two places, then converts through double to a string, so
					// 12.345 becomes "12.35" and 10 becomes "10.0". The price shown on screen
					// stays the raw extra.
					intent.putExtra("totalPrice", ""+BigDecimal.valueOf(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
					intent.putExtra("orderType", 18);
					startActivityForResult(intent, 2016);
				}else{
					startActivity(new Intent(MatchOrderActivity.this,SuzhouMyCellphoneActivity.class));
				}
			}
		});
		setBarTitle("订单确认");
		matchOrderTitle.setText(getIntent().getStringExtra("spname"));
		matchOrderPrice.setText(getIntent().getStringExtra("totalPrice"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so a 2016 from any request ends this screen and reports
		// 123 to the caller.
		if(resultCode == 2016){
			Intent intent = new Intent(this,SignUpActivity.class);
			setResult(123,intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
