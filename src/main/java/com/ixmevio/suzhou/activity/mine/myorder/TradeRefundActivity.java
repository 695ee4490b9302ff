/*
 * Lets a user ask the server to refund an order, up to the order's total price. On creation it
 * binds the form views and the submit button, then reads the order id and total price from the
 * launching Intent. It prefills the amount when both are present, or disables the button when
 * either is missing. Submitting checks the reason and amount on the UI thread, then posts order
 * id, reason and amount from a background thread. It returns to the UI thread with runOnUiThread
 * to toast the outcome and dismiss the progress dialog.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeRefundActivity extends SuZhouSafeActivity {

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.trade_refund_activity);
        setBarTitle("退款");
        init();
        // Must follow init, because getOrder writes into refund_money, refund_money_total and
        // refund_submit, which stay null until init has looked them up.
        getOrder();
    }

    /**
     * -1 marks a missing Intent extra; applyForRefund reads both fields, and its background thread
     * reads orderId when building the request.
     */
    private int orderId;
    private double totalprice;

    public void getOrder() {
        orderId = getIntent().getIntExtra("orderId",-1);
        totalprice =getIntent().getDoubleExtra("totalprice",-1);
        // Both extras must be present; for example, orderId 12 and totalprice 88.5 show "最多88.5"
        // and prefill the amount with 88.5, so a full refund can be submitted unchanged.
        if (orderId != -1 && totalprice!=-1) {
            refund_money_total.setText("最多"+totalprice);
            refund_money.setText(""+totalprice);
        } else {
            // Must run after init, because setOnClickListener there makes the button clickable
            // again; this later call is the one that sticks.
            refund_submit.setClickable(false);
        }
    }

    EditText refund_reason, refund_money;
    TextView refund_money_total;
    Button refund_submit;

    public void init() {
        refund_reason = (EditText) findViewById(R.id.refund_reason);
        refund_money = (EditText) findViewById(R.id.refund_money);
        refund_money_total = (TextView) findViewById(R.id.refund_money_total);
        refund_submit = (Button) findViewById(R.id.refund_submit);
        // Created once here, then shown and dismissed for each request made by applyForRefund.
        progressDialog = DrawUtils.makeProgressDialog(this, "退款申请中...");

        refund_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyForRefund();
            }
        });
    }


    private ProgressDialog progressDialog;

    public void applyForRefund() {
        // reason is final so the anonymous thread below can capture it; both inputs are trimmed,
        // so whitespace-only entries count as empty.
        final String reason = refund_reason.getText().toString().trim();
        String money = refund_money.getText().toString().trim();
        // Checks run in order and only the first failing one toasts; for example, amount "abc"
        // stops at the format check, and amount 100 against a total of 88.5 stops at the
        // over-total check.
        if(StringUtils.isEmpty(reason)){
            ToastUtils.toast("原因不能为空");
        }else if(StringUtils.isEmpty(money)){
            ToastUtils.toast("退款金额不能为空");
        }else if(!isNumber(money)){
            ToastUtils.toast("退款金额格式不正确");
        }else if(Double.parseDouble(money)>totalprice){
            ToastUtils.toast("退款金额不能大于订单总金额");
        }else if(orderId==-1){
            ToastUtils.toast("获取订单失败");
            // Hiding the button stops further submissions from this screen once the order id is
            // known to be missing.
            refund_submit.setVisibility(View.GONE);
        } else if(totalprice==-1){
            ToastUtils.toast("获取订单价格失败");
            refund_submit.setVisibility(View.GONE);
        } else {
            // Each handled outcome below dismisses this dialog, and always from the UI thread
            // through runOnUiThread.
            progressDialog.show();
            // The HTTP call runs off the UI thread; results are posted back because toasts, the
            // dialog and finish must be handled on the main thread.
            new Thread() {
                @Override
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("order_id", orderId+""));
                    params.add(new BasicNameValuePair("refund_reason",reason+""));
                    params.add(new BasicNameValuePair("refund_money", money));
                    String urlString = HttpUtils.post("http://api.example/pay/tradeRefund", params);
                    // An empty response is reported as a server error, the same as a response that
                    // fails to parse as JSON.
                    if (!StringUtils.isEmpty(urlString)) {
                        try {
                            JSONObject jsonObject = new JSONObject(urlString);

                            // Any status other than SUCCESS or ERR_NOT_FOUND, including values not
                            // listed here, falls into the branch shared with FAILED.
                            switch (jsonObject.optInt(ConsCode.STATUSCODE)) {
                                case ConsCode.FAILED:
                                default:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.toast("申请退款失败");
                                            progressDialog.dismiss();
                                        }
                                    });
                                    break;
                                case ConsCode.SUCCESS:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.toast("退款成功");
                                            progressDialog.dismiss();
                                            // Only success closes the screen; every other outcome
                                            // leaves the form open for another try.
                                            finish();
                                        }
                                    });
                                    break;
                                case ConsCode.ERR_NOT_FOUND:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.toast("未找到该订单");
                                            progressDialog.dismiss();
                                        }
                                    });
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.toast("服务器异常");
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.toast("服务器异常");
                                progressDialog.dismiss();
                            }
                        });
                    }

                }
            }.start();

        }
    }

    /**
     * Reports whether Double.parseDouble accepts the string, so applyForRefund can then parse the
     * amount without catching the exception.
     */
    private static boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

}
