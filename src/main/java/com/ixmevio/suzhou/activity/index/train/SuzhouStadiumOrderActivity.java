/*
 * Shows one purchasable item (title, type and unit price) and either places an order and opens
 * payment, or, when launched for review, posts a star rating and text comment instead.
 * onCreateSafe wires the views and reads the intent extras, then calls ShowDiff, which switches
 * the screen into review mode if the "isevaluate" extra is true. onClick changes the quantity and
 * recomputes total_price from pri. The order button checks login and the stored phone number, then
 * either forwards an existing order to PayActivity or calls addOrder to create one first. Network
 * posts run off the UI thread and report back through runOnUiThread.
 */
package com.ixmevio.suzhou.activity.index.train;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevio.com179.activity.pay.PayActivity;
import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.RegexUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouMyCellphoneActivity;
import com.ixmevio.suzhou.activity.mine.myorder.AllOrderFrg;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单提交与评价页面
 */
public class SuzhouStadiumOrderActivity extends SafeActivity implements View.OnClickListener {
    /**
     * title and typetitle are joined as "title:typetitle" for the payment item name; total_price
     * starts as the raw price extra and is replaced by the computed total after any quantity
     * change.
     */
    private String title, total_price, trainId, cardId, typetitle;
    private TextView shopmainselect_jian, shopmainselect_jia, shopselect_shuliang;
    private TextView tv_title, tv_type_title,  tv_total_price, tv_price;
    private Button apply_order;
    private ProgressDialog progressDialog;
    /**
     * True when the screen is opened for an order that already exists: the quantity row is hidden
     * and the order button goes straight to payment, skipping addOrder.
     */
    private boolean isorder;
    /**
     * Unit price parsed once in onCreateSafe; every quantity change multiplies it by the new
     * count.
     */
    private double pri;
    /**
     * Chooses the train endpoint and orderType 16 in addOrder, otherwise the stadium endpoint and
     * orderType 15.
     */
    boolean istrain;
    /**
     * Review widgets, made visible only by ShowDiff when the "isevaluate" extra is set.
     */
    RelativeLayout rt_evaluate;
    RatingBar rtb_evaluate;
    EditText et_content;
    Button single_evaluate;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_stadiumorder_layout);
        // Registers this screen in the application-wide activity list kept by DataApplication.
        DataApplication.getApp().getActivityList().add(this);
        progressDialog = DrawUtils.makeProgressDialog(this, "加载中");
        tv_title = findViewById(R.id.tv_title);
        tv_type_title = findViewById(R.id.tv_type_title);
        apply_order = findViewById(R.id.apply_order);
        tv_price = findViewById(R.id.tv_price);
        tv_total_price = findViewById(R.id.tv_total_price);
        shopmainselect_jian = findViewById(R.id.shopmainselect_jian);
        shopselect_shuliang = findViewById(R.id.shopselect_shuliang);
        shopmainselect_jia = findViewById(R.id.shopmainselect_jia);
        rt_evaluate = findViewById(R.id.rt_evaluate);
        rtb_evaluate = findViewById(R.id.rtb_evaluate);
        et_content = findViewById(R.id.et_content);
        single_evaluate = findViewById(R.id.single_evaluate);
        tv_title.setOnClickListener(this);
        tv_type_title.setOnClickListener(this);
        tv_price.setOnClickListener(this);
        apply_order.setOnClickListener(this);
        tv_total_price.setOnClickListener(this);
        shopmainselect_jian.setOnClickListener(this);
        shopselect_shuliang.setOnClickListener(this);
        shopmainselect_jia.setOnClickListener(this);
        Intent intent = getIntent();
        istrain = intent.getBooleanExtra("istrain", false);
        isorder = intent.getBooleanExtra("order", false);
        title = intent.getStringExtra("title");
        cardId = intent.getStringExtra("cardId");
        trainId = intent.getStringExtra("trainId");
        String noprice = intent.getStringExtra("price");
        typetitle = intent.getStringExtra("typetitle");
        // An existing order keeps the layout's default quantity, because the plus and minus
        // controls are hidden with their row.
        if (isorder) {
            findViewById(R.id.num_add).setVisibility(View.GONE);
        }

        // Empty or missing extras become "", so the labels and the "title:typetitle" name never
        // show the text "null" from string concatenation; trainId gets no such default.
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if(TextUtils.isEmpty(noprice)){
            noprice = "";
        }
        if(TextUtils.isEmpty(typetitle)){
            typetitle = "";
        }
        if(TextUtils.isEmpty(cardId)){
            cardId="";
        }
        tv_title.setText(title);
        tv_type_title.setText(typetitle);
        tv_price.setText(noprice);
        tv_total_price.setText(noprice);
        total_price = noprice;
        // A given price extra must be a plain number, and a missing one counts as zero. The unit
        // price parsed here drives every quantity change, while the raw text stays as the starting total.
        pri = TextUtils.isEmpty(noprice) ? 0 : Double.parseDouble(noprice);
        setBarTitle("订单");
        // Runs after all views are bound, because review mode hides and shows some of them and
        // attaches the submit listener.
        ShowDiff();
    }
    public void ShowDiff(){
       boolean dif= getIntent().getBooleanExtra("isevaluate",false);
       // Review mode hides the order button and the quantity row and shows the rating panel;
       // otherwise the screen stays in ordering mode and the submit listener is never attached.
       if(dif){
           apply_order.setVisibility(View.GONE);
           findViewById(R.id.num_add).setVisibility(View.GONE);
           rt_evaluate.setVisibility(View.VISIBLE);
           single_evaluate.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The rating is truncated to a whole number, so 3.5 stars is sent as score 3.
                   final int numstar= (int) rtb_evaluate.getRating();
                   final String content=et_content.getText().toString().trim();
                   // Trimmed empty text only shows a prompt, and no request is made.
                   if(StringUtils.isEmpty(content)){
                       ToastUtils.toast("说点什么吧！");
                   }else{
                       new Thread() {
                           @Override
                           public void run() {
                               List<NameValuePair> params = new ArrayList<NameValuePair>();
                               String result = null;
                               // The "name" extra picks the review target: 1 posts a ticket
                               // comment, 2 a stadium field comment, 3 a train comment. Any other
                               // value leaves result null, which ends in the "服务器异常" toast.
                               int name = getIntent().getIntExtra("name", 0);
                               if (name == 1) {
                                   params.add(new BasicNameValuePair("score", numstar + ""));
                                   String orderid = getIntent().getStringExtra("orderid");
                                   // Concatenating with "" turns a missing extra into the text
                                   // "null" rather than a null value; ticketId below is added
                                   // without this conversion.
                                   params.add(new BasicNameValuePair("orderId", orderid + ""));
                                   params.add(new BasicNameValuePair("content", content + ""));
                                   String ticktid=getIntent().getStringExtra("ticketid");
                                   params.add(new BasicNameValuePair("ticketId", ticktid));
                                   result = HttpUtils.post("http://api.example/ticket/comment", params);
                               } else if (name == 2) {
                                   params.add(new BasicNameValuePair("score", numstar + ""));
                                   params.add(new BasicNameValuePair("orderId", "" + getIntent().getStringExtra("orderid")));
                                   params.add(new BasicNameValuePair("content", content + ""));
                                   params.add(new BasicNameValuePair("stadiumFieldId", "" + getIntent().getStringExtra("stadiumFieldId")));
                                   result = HttpUtils.post("http://api.example/stadium/comment", params);
                               } else if (name == 3) {
                                   params.add(new BasicNameValuePair("score", numstar + ""));
                                   params.add(new BasicNameValuePair("orderId", "" + getIntent().getStringExtra("orderid")));
                                   params.add(new BasicNameValuePair("content", content + ""));
                                   params.add(new BasicNameValuePair("trainId", "" + getIntent().getStringExtra("trainId")));
                                   result = HttpUtils.post("http://api.example/train/comment", params);
                               }

                               // A null or empty response, including the unmatched "name" case,
                               // shows a server error toast.
                               if (!StringUtils.isEmpty(result)) {
                                   JSONObject jsonObject = null;
                                   try {
                                       jsonObject = new JSONObject(result);
                                       // Success is checked by comparing the integer status field
                                       // with ConsCode.SUCCESS, whereas addOrder compares the
                                       // status as the string "0".
                                       int code = jsonObject.optInt(ConsCode.STATUSCODE);
                                       if (code == ConsCode.SUCCESS) {
                                           runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   ToastUtils.toast("评论成功");
                                                   // On success each fragment of the order list screen
                                                   // held in ActivityUtil is cast to AllOrderFrg, reset
                                                   // to page 1 with its list flagged for clearing, and
                                                   // reloaded before this screen closes.
                                                   List<Fragment> fragments = ActivityUtil.suzhouMyOrderActivity.getSupportFragmentManager().getFragments();
                                                   for (Fragment fragment : fragments) {
                                                       ((AllOrderFrg) fragment).myflag = true;
                                                       ((AllOrderFrg) fragment).all_order_list.onRefreshComplete();
                                                       ((AllOrderFrg) fragment).pageNumber = 1;
                                                       ((AllOrderFrg) fragment).needClear = true;
                                                       ((AllOrderFrg) fragment).initData();
                                                   }
                                                   finish();
                                               }
                                           });
                                       } else {
                                           runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   ToastUtils.toast("评论失败");
                                               }
                                           });
                                       }
                                   } catch (JSONException e) {
                                       // A response that is not valid JSON is only logged, so the
                                       // user sees no message.
                                       e.printStackTrace();
                                   }
                                   } else {
                                   runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           ToastUtils.toast("服务器异常");
                                       }
                                   });
                               }
                           }
                       }.start();
                   }
               }
           });
       }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopmainselect_jian://减
                String s1 = shopselect_shuliang.getText().toString();
                // The count is read back from the label, so that label must always hold a plain
                // integer.
                int s2 = Integer.parseInt(s1);
                // The quantity never goes below 1.
                if (s2 == 1) {
                    ToastUtils.toast(getApplicationContext(), "至少要有一个！");
                } else {
                    shopselect_shuliang.setText(s2 - 1 + "");
                    // Total is count times unit price; for example, pri 12.5 with the count
                    // dropping from 3 to 2 gives 2 * 10 * 12.5 / 10 = 25.0, shown as "￥25.0",
                    // while total_price stores "25.0" without the currency sign.
                    double spric = (s2 - 1) * 10 * pri / 10;
                    total_price = "" + spric;
                    tv_total_price.setText("￥" + spric);
                }
                break;
            case R.id.shopmainselect_jia://加
                String shuliang = shopselect_shuliang.getText().toString();
                int shuliangs = Integer.parseInt(shuliang);
                // There is no upper limit on the quantity.
                shopselect_shuliang.setText((shuliangs + 1) + "");
                double pric = (shuliangs + 1) * 10 * pri / 10;
                total_price = "" + pric;
                tv_total_price.setText("￥" + pric);
                break;
            case R.id.apply_order://申请下单
                // Users who are not logged in are sent to login first; logged-in users without a
                // valid cell phone number are sent to the phone screen before any order is placed
                // or paid.
                if (LocalUtils.isSuZhouUserLogin()) {
                    if (RegexUtils.isCellPhone(LocalUtils.getSuZhouUserData("tel"))) {
                        if (isorder) {
                            Intent intent = new Intent(SuzhouStadiumOrderActivity.this, PayActivity.class);
                            // An existing order passes its ids and orderType straight through from
                            // the launching intent; orderType is 0 if that extra is missing.
                            intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
                            intent.putExtra("order_id",getIntent().getStringExtra("order_id"));//订单ID
                            intent.putExtra("spname", title + ":" + typetitle);
                            // This is the raw price extra if the quantity was never changed,
                            // otherwise the last computed total.
                            intent.putExtra("totalPrice", total_price + "");
                            intent.putExtra("orderType", getIntent().getIntExtra("orderType", 0));
                            intent.putExtra("trainId", trainId);
                            startActivity(intent);
                        } else {
                            addOrder();
                        }
                    } else {
                        startActivity(new Intent(SuzhouStadiumOrderActivity.this, SuzhouMyCellphoneActivity.class));
                    }
                } else {
                    ToastUtils.toast(SuzhouStadiumOrderActivity.this, getString(R.string.need_login_tip));
                    Intent intent=new Intent(this, SuzhouLoginActivity.class);
                    // The "WhereToLogin" extra tells the login screen which flow started it.
                    intent.putExtra("WhereToLogin", "topicdital");
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * 添加订单
     */
    private void addOrder() {
        // The dialog is shown before the request, and every outcome below dismisses it.
        if (progressDialog != null) {
            progressDialog.show();
        }
        new SafeThread() {

            public void runSafe() {
                String url;
                List<NameValuePair> params = new ArrayList<>();
                if(istrain){
                    // For train orders the "trainId" parameter is filled from cardId, not from the
                    // trainId field.
                    params.add(new BasicNameValuePair("trainId",cardId));
                    params.add(new BasicNameValuePair("num", shopselect_shuliang.getText().toString().trim()));
                    url=HttpUtils.post("http://api.example/train/addOrder", params);
                }else {
                    params.add(new BasicNameValuePair("cardId",cardId));
                    params.add(new BasicNameValuePair("num", shopselect_shuliang.getText().toString().trim()));
                    url = HttpUtils.post("http://api.example/stadium/addOrder", params);
                }
                // The response text is held in url; null or empty means the request produced
                // nothing.
                if (!StringUtils.isEmpty(url)&&!url.equals("")) {
                    try {
                        JSONObject json = new JSONObject(url);
                        // The status is read as a string with "-1" as the default, so a response
                        // without a status counts as a failure.
                        String code = json.optString("statusCode", "-1");
                        if (code.equals("0")) {
                            // The server returns the new order under both "orderId" and
                            // "order_id"; both are passed to PayActivity.
                            String orderId = json.optString("orderId");
                            String order_id = json.optString("order_id");
                            Intent intent = new Intent(SuzhouStadiumOrderActivity.this, PayActivity.class);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("spname", title + ":" + typetitle);
                            intent.putExtra("totalPrice", total_price + "");
                            // 16 marks a train order and 15 a stadium order, matching the endpoint
                            // chosen above.
                            intent.putExtra("orderType",istrain?16:15);
                            intent.putExtra("trainId", trainId);
                            intent.putExtra("order_id", order_id);
                            startActivity(intent);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        } else if (code.equals("-7")) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            ToastUtils.toast("帐号已在其他设备登录，请重新登录");
                        } else {
                            // Any other status code is reported as a failed order submission.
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
                        e.printStackTrace();
                        // A response that is not valid JSON gets the same failure message and
                        // closes the dialog.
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
                } else {
                    // An empty response is also reported as a failed submission.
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
        }.start();
    }

}
