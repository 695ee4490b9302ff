/*
 * Confirms an order before payment. It shows the name and price passed in as extras. On submit it
 * sends the user to payment if a valid phone number is stored, or to phone binding otherwise. When
 * payment returns result code 2016, it reports result 123 to its caller and closes.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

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

public class TihuiClubActionOrderActivity extends SafeActivity {

    TextView matchOrderTitle, matchOrderPrice;
    Button matchOrderSub;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.match_order);
        matchOrderTitle = (TextView) findViewById(R.id.match_order_title);
        matchOrderPrice = (TextView) findViewById(R.id.match_order_price);
        matchOrderSub = (Button) findViewById(R.id.match_order_sub);
        // Parsed once on create. A missing or non-numeric "totalPrice" extra throws here, before
        // the submit listener is attached.
        final double price = Double.parseDouble(getIntent().getStringExtra("totalPrice"));
        matchOrderSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //判断是否绑定手机号，未绑定则跳到绑定手机页面
                if (RegexUtils.isCellPhone(LocalUtils.getSuZhouUserData("tel"))) {
                    Intent intent = new Intent(TihuiClubActionOrderActivity.this, PayActivity.class);
                    // Both order id extras are forwarded unchanged. A missing extra arrives at
                    // payment as null.
                    intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                    intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
                    intent.putExtra("spname", getIntent().getStringExtra("spname"));
                    // BigDecimal.valueOf uses the double's decimal text, so 0.125 rounds half up to
                    // 0.13. doubleValue drops trailing zeros, so 12.50 is sent as "12.5".
                    intent.putExtra("totalPrice", ""+ BigDecimal.valueOf(price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());

                    // Payment receives orderType 18 and request code 2016, the same number the
                    // result check below tests.
                    intent.putExtra("orderType", 18);
                    startActivityForResult(intent,2016);
                } else {
                    // 去绑定手机号
                    startActivity(new Intent(TihuiClubActionOrderActivity.this, SuzhouMyCellphoneActivity.class));
                }


            }
        });


        setBarTitle("订单确认");
        matchOrderTitle.setText(getIntent().getStringExtra("spname"));
        // Shows the raw price text, while payment receives the rounded value, so the two can
        // differ, for example "12.50" here and "12.5" there.
        matchOrderPrice.setText(getIntent().getStringExtra("totalPrice"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked. The intent passed to setResult names the sign-up
        // screen, and the caller sees result 123.
        if(resultCode == 2016){
            Intent intent = new Intent(this,TihuiClubActionSignUpActivity.class);
            setResult(123,intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
