package com.ixmevio.com179.activity.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.stubs.billing.BillingService;
import com.ixmevio.tihui.R;

import java.util.List;

/**
 * Pays one order. Callers pass orderId (order number), spname (what is bought) and totalPrice
 * (text); they also pass order_id and orderType, which the payment does not need.
 * A paid order returns result 2016 and closes the order screens that registered in
 * DataApplication.getActivityList(); an unpaid one stays here and says so.
 */
public class PayActivity extends SafeActivity {

    public static final int RESULT_PAID = 2016;

    private String orderId;
    private String spname;
    private String totalPrice;
    private TextView tv_pay_state;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        // The base setup runs before the layout is inflated.
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_pay_layout);
        setBarTitle("订单支付");

        orderId = getIntent().getStringExtra("orderId");
        spname = getIntent().getStringExtra("spname");
        totalPrice = getIntent().getStringExtra("totalPrice");

        ((TextView) findViewById(R.id.tv_pay_name)).setText(spname);
        ((TextView) findViewById(R.id.tv_pay_orderno)).setText(orderId);
        ((TextView) findViewById(R.id.tv_pay_price)).setText("¥" + totalPrice);
        tv_pay_state = (TextView) findViewById(R.id.tv_pay_state);
        Button bt_pay = (Button) findViewById(R.id.bt_pay);
        bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        if (BillingService.pay(this, orderId, totalPrice, spname)) {
            ToastUtils.toast("支付成功");
            setResult(RESULT_PAID);
            // The order screens of this purchase are done once it is paid.
            List<Activity> orderScreens = DataApplication.getApp().getActivityList();
            for (Activity activity : orderScreens) {
                if (activity != this) {
                    activity.finish();
                }
            }
            orderScreens.clear();
            finish();
        } else {
            tv_pay_state.setText("订单未支付");
            ToastUtils.toast("支付未完成，订单未支付");
        }
    }
}
