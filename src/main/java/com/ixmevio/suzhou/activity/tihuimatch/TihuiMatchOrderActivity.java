/*
 * Confirms an order for a match by showing the name and price passed in through the intent. On
 * submit it opens PayActivity with the order extras and a rounded price, or sends the user to the
 * phone-number screen when the stored tel is not a valid mobile number. A result code of 2016 from
 * payment makes this screen return 123 to its caller and finish.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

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

/**
 * 赛事下单界面
 */
public class TihuiMatchOrderActivity extends SafeActivity {
    TextView matchOrderTitle;
    TextView matchOrderPrice;
    Button matchOrderSub;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.match_order);
        matchOrderTitle = (TextView) findViewById(R.id.match_order_title);
        matchOrderPrice = (TextView) findViewById(R.id.match_order_price);
        matchOrderSub = (Button) findViewById(R.id.match_order_sub);
        // Parsed once at creation; a missing or non-numeric totalPrice extra makes parseDouble
        // throw here.
        final double price = Double.parseDouble(getIntent().getStringExtra("totalPrice"));
        matchOrderSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RegexUtils.isCellPhone(LocalUtils.getSuZhouUserData("tel"))) {
                    Intent mIntent = new Intent(TihuiMatchOrderActivity.this, PayActivity.class);
                    mIntent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                    mIntent.putExtra("order_id", getIntent().getStringExtra("order_id"));
                    mIntent.putExtra("spname", getIntent().getStringExtra("spname"));
                    // Rounds to two places with mode 4 (half-up) and turns the double back into a
                    // String: 12.345 becomes "12.35", while 10 becomes "10.0".
                    mIntent.putExtra("totalPrice", "" + BigDecimal.valueOf(price).setScale(2, 4).doubleValue());
                    mIntent.putExtra("orderType", 18);
                    startActivityForResult(mIntent, 2016);
                } else {
                    startActivity(new Intent(TihuiMatchOrderActivity.this, SuzhouMyCellphoneActivity.class));
                }
            }
        });
        setBarTitle("订单确认");
        matchOrderTitle.setText(getIntent().getStringExtra("spname"));
        matchOrderPrice.setText(getIntent().getStringExtra("totalPrice"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The check is on resultCode, not on request code 2016; any other result leaves this
        // screen open.
        if (resultCode == 2016) {
            Intent mIntent = new Intent(this, TihuiMatchSignUpActivity.class);
            setResult(123, mIntent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
