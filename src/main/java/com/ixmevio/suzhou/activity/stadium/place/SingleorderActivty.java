/*
 * Shows an order summary built from selection lists shared through DataApplication, lets the buyer
 * change counts on general-admission rows, and then either creates the order or rates a finished
 * one. onCreateSafe wires the views and picks the mode from the intent. With isevaluate set, the
 * rating panel posts a comment on a worker thread. Otherwise the submit button checks login and
 * phone, then calls getOrderId or reuses ids passed in. getOrderId posts the selection on a worker
 * thread and reports back through handler, whose message 0 opens PayActivity. The adapter and the
 * submit path share num_list and price, so counts chosen in the list are what the stadium order
 * sends and what the payment screen receives as its total.
 */
package com.ixmevio.suzhou.activity.stadium.place;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevio.com179.activity.pay.PayActivity;
import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.myview.NoScrollListView;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.DensityUtil;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单一订单
 */
public class SingleorderActivty extends SafeActivity {
    NoScrollListView single_nsllv;
    TextView single_price, single_date;
    Button single_sub;
    /**
     * Running total shown in single_price. It starts from the totalPrice extra, which is -1 when
     * absent, and moves by one unit price per plus or minus tap.
     */
    private double price;
    ProgressDialog progressDialog;
    /**
     * Parallel lists indexed by list row minus one. For seats, timenum is the column and titlenum
     * the row; for stadium rows they are the hour and the title. pricenum holds unit prices as
     * text, idnum the ids sent with the order, and typenum "0" marks general-admission rows.
     */
    public List<String> timenum, titlenum, pricenum, idnum, typenum;
    public List<Integer> listNum;//用来记录当前的散票数量
    /**
     * Reused across submits; it is only filled and read in getOrderId, for stadium orders.
     */
    JSONArray jsonArray;
    RelativeLayout rt_evaluate;
    RatingBar rtb_evaluate;
    EditText et_content;
    Button single_evaluate;
    /**
     * Value of the flag extra; 1 shows general-admission counts read-only from listNum instead of
     * the plus and minus controls.
     */
    private int flag;
    /**
     * 1为电子票，2为体馆馆
     */
    int orderKind;
    /**
     * Ids handed to PayActivity, set either from the intent extras or from the order-creation
     * reply. In the reply case a missing orderId becomes "0", which blocks payment.
     */
    String orderId;
    String order_id;
    /**
     * Chosen count per row, one entry per typenum item, all starting at 1. The adapter reads and
     * writes it at position - 1, and getOrderId sends it as num.
     */
    List<Integer> num_list = new ArrayList<>();

    /**
     * Runs the setup in this order: views, intent values, shared lists and counts, price label,
     * adapter, then the listeners for the mode chosen by isevaluate.
     */
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.singleorder);
        DataApplication.getApp().getActivityList().add(this);
        setBarTitle("订单");
        progressDialog = DrawUtils.makeProgressDialog(this, "加载中");
        single_nsllv = (NoScrollListView) findViewById(R.id.single_nsllv);
        single_price = (TextView) findViewById(R.id.single_price);
        single_sub = (Button) findViewById(R.id.single_sub);
        rt_evaluate = (RelativeLayout) findViewById(R.id.rt_evaluate);
        rtb_evaluate = (RatingBar) findViewById(R.id.rtb_evaluate);
        et_content = (EditText) findViewById(R.id.et_content);
        single_evaluate = (Button) findViewById(R.id.single_evaluate);
        single_date = (TextView) findViewById(R.id.single_date);
        // The kind comes from the extra named name and defaults to 2, so a caller that omits it
        // gets stadium behaviour everywhere below.
        orderKind = getIntent().getIntExtra("name", 2);
        flag = getIntent().getIntExtra("flag", 0);
        // These fields point at the application's own list objects, so this screen sees exactly
        // what the selection screen stored there.
        timenum = DataApplication.getApp().timeNum;
        titlenum = DataApplication.getApp().titleNum;
        pricenum = DataApplication.getApp().priceNum;
        typenum = DataApplication.getApp().typenum;
        listNum = DataApplication.getApp().listnum;
        // Seeds a count of 1 per row before the adapter is attached. typenum must be at least as
        // long as timenum, or num_list lookups at position - 1 fail.
        for (int i = 0; i < typenum.size(); i++) {
            num_list.add(1);
        }
        idnum = DataApplication.getApp().idNum;
        String time = DataApplication.getApp().singleOrderDate;
        //空间馆日期(用来判断空间馆)
        if (StringUtils.isEmpty(time)) {
            findViewById(R.id.single_time).setVisibility(View.GONE);
        } else {
            findViewById(R.id.single_time).setVisibility(View.VISIBLE);

            single_date.setText(time);
        }

        // With no totalPrice extra, price is -1 and the label reads -1.0元.
        price = getIntent().getDoubleExtra("totalPrice", -1);
        // The label rounds half up to two places and then prints the double, so 12.345 shows as
        // 12.35元 and 45 shows as 45.0元.
        single_price.setText(BigDecimal.valueOf(price).setScale(2,
                BigDecimal.ROUND_HALF_UP).doubleValue()
                + "元");
        jsonArray = new JSONArray();
        SingleOrderAdapter singleOrderAdapter = new SingleOrderAdapter();
        single_nsllv.setAdapter(singleOrderAdapter);
        // Evaluation mode hides submit and shows the rating panel; the submit listener below is
        // still registered, but its button is gone.
        if (getIntent().getBooleanExtra("isevaluate", false)) {
            single_sub.setVisibility(View.GONE);
            rt_evaluate.setVisibility(View.VISIBLE);
            single_evaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The rating is truncated to an int, so 3.5 stars posts a score of 3.
                    final int numstar = (int) rtb_evaluate.getRating();
                    final String content = et_content.getText().toString().trim();
                    // Blank or whitespace-only text never reaches the network; only the toast is
                    // shown.
                    if (StringUtils.isEmpty(content)) {
                        ToastUtils.toast("说点什么吧！");
                    } else {
                        // HttpUtils.post runs off the main thread, so every UI change from here
                        // goes through runOnUiThread.
                        new Thread() {
                            @Override
                            public void run() {
                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                String result;
                                if (orderKind == 1) { //电子票
                                    //电影评论
                                    params.add(new BasicNameValuePair("score", "" + numstar));
                                    // A missing orderid extra is sent as the text "null" because
                                    // of the "" + concatenation; ticketId is added without that
                                    // concatenation.
                                    String orderid = getIntent().getStringExtra("orderid");
                                    params.add(new BasicNameValuePair("orderId", "" + orderid));
                                    params.add(new BasicNameValuePair("content", "" + content));
                                    String ticktid = getIntent().getStringExtra("ticketid");
                                    params.add(new BasicNameValuePair("ticketId", ticktid));
                                    result = HttpUtils.post("http://api.example/ticket/comment", params);
                                } else { //空间馆
                                    //空间馆评论
                                    params.add(new BasicNameValuePair("score", "" + numstar));
                                    // Stadium comments carry stadiumFieldId in place of ticketId;
                                    // both kinds send score, orderId and content.
                                    params.add(new BasicNameValuePair("orderId", "" + getIntent().getStringExtra("orderid")));
                                    params.add(new BasicNameValuePair("content", "" + content));
                                    params.add(new BasicNameValuePair("stadiumFieldId", "" + getIntent().getStringExtra("stadiumFieldId")));
                                    result = HttpUtils.post("http://api.example/stadium/comment", params);
                                }
                                // An empty reply gives the server-error toast, and a JSON reply
                                // whose status is not SUCCESS gives the failed toast.
                                if (!StringUtils.isEmpty(result)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (jsonObject.optInt(ConsCode.STATUSCODE) == ConsCode.SUCCESS) {
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    ToastUtils.toast("评论成功");
                                                    // Requires ActivityUtil.suzhouMyOrderActivity to be
                                                    // set and every fragment it holds to be an
                                                    // AllOrderFrg, since each is cast without a check.
                                                    List<Fragment> fragments = ActivityUtil.suzhouMyOrderActivity.getSupportFragmentManager().getFragments();
                                                    // Each order list is reset to page 1 with needClear
                                                    // set and then reloaded, so the lists start over
                                                    // from the first page when this screen closes.
                                                    for (Fragment fragment : fragments) {
                                                        ((AllOrderFrg) fragment).myflag = true;
                                                        ((AllOrderFrg) fragment).all_order_list.onRefreshComplete();
                                                        ((AllOrderFrg) fragment).pageNumber = 1;
                                                        ((AllOrderFrg) fragment). needClear = true;
                                                        ((AllOrderFrg) fragment).initData();
                                                    }
                                                    // finish runs only after a successful comment; on
                                                    // failure the form stays open for another try.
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
                                        // A reply that is not JSON logs the trace and shows a
                                        // toast.
                                        e.printStackTrace();
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                ToastUtils.toast("解析异常");
                                            }
                                        });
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
                        }

                                .start();
                    }
                }
            });
        }
        // jsonArray is empty at this point, but its text "[]" is not, so the submit listener is
        // always attached.
        if (!StringUtils.isEmpty(jsonArray.toString())) {
            single_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Checks run in this order: login, then a valid stored cell phone, then order
                    // creation. Each failure sends the user to the screen that fixes it and stops
                    // there.
                    if (!LocalUtils.isSuZhouUserLogin()) {
                        ToastUtils.toast(SingleorderActivty.this, getString(R.string.need_login_tip));

                        Intent intent = new Intent(SingleorderActivty.this, SuzhouLoginActivity.class);
                        intent.putExtra("WhereToLogin", "topicdital");
                        SingleorderActivty.this.startActivity(intent);
                    } else {
                        if (RegexUtils.isCellPhone((LocalUtils.getSuZhouUserData("tel")))) {
                            // Without an orderid extra a new order is created on the server. With
                            // one, the ids passed in are reused and payment opens through the same
                            // handler message 0.
                            if (StringUtils.isEmpty(getIntent().getStringExtra("orderid"))) {
                                getOrderId();
                            } else {
                                orderId = getIntent().getStringExtra("orderid");
                                order_id = getIntent().getStringExtra("order_id");
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            SingleorderActivty.this.startActivity(new Intent(SingleorderActivty.this, SuzhouMyCellphoneActivity.class));
                        }
                    }
                }
            });
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views. Worker threads
     * reach it with sendEmptyMessage: -1 for a FAILED reply, and 0 once orderId is set.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The dialog is dismissed before the toast on both branches, since getOrderId
                // showed it and leaves closing it to whoever handles the result.
                case -1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(SingleorderActivty.this, "提交失败", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // "0" is the default used when the reply lacked orderId, so no payment screen
                    // opens. orderId is never null here, because both paths that send 0 set it
                    // first.
                    if (!orderId.equals("0")) {
                        Intent intent = new Intent(SingleorderActivty.this, PayActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("order_id", order_id);
                        intent.putExtra("spname", getIntent().getStringExtra("title"));
                        // totalPrice only gates the start: a missing totalPrice extra gives -1 and
                        // the payment screen is not opened. The amount passed on is the edited
                        // price, as text rounded the same way as the label.
                        totalPrice = getIntent().getDoubleExtra("totalPrice", -1);
                        intent.putExtra("totalPrice",
                                "" + BigDecimal.valueOf(price).setScale(2,
                                        BigDecimal.ROUND_HALF_UP).doubleValue());
                        if (orderKind == 1) {
                            intent.putExtra("orderType", 17);
                        } else {
                            intent.putExtra("orderType", 15);
                        }
                        if (totalPrice != -1) {
                            startActivity(intent);
                        }
                    }
                    break;

                default:
                    break;
            }

        }
    };
    /**
     * Refreshed from the intent each time message 0 arrives and used only for the -1 check.
     */
    private double totalPrice;

    /**
     * Shows the progress dialog and posts the selection on a worker thread. Every outcome
     * dismisses the dialog, either in handler or in its own runOnUiThread block.
     */
    public void getOrderId() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                String result;
                if (orderKind == 1) { //电子票
                    // Seat orders send all ids as one JSON array of strings, such as ["12","13"],
                    // and ignore num_list.
                    params.add(new BasicNameValuePair("seatId", new JSONArray(idnum).toString()));
                    result = HttpUtils.post("http://api.example/ticket/addSelectOrder", params);
                } else {
                    // Stadium orders send one object per id with its chosen count: id 7 with count
                    // 2 becomes {"stadiumBlocksStatusId":"7","num":"2"}. idnum and num_list must
                    // line up index by index.
                    for (int i = 0; i < idnum.size(); i++) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            if (orderKind == 1) {
                                jsonObject.put("seatId", idnum.get(i).toString());
                            } else {
                                jsonObject.put("stadiumBlocksStatusId", idnum.get(i).toString());
                                //下单接口需要传一个选票的数量
                                jsonObject.put("num", "" + String.valueOf(num_list.get(i)));
                            }
                            // Writing by index replaces an earlier submit's entry at i rather than
                            // adding a second one, so a retry sends the current counts once.
                            jsonArray.put(i, jsonObject);
                        } catch (Exception e) {
                        }
                    }
                    params.add(new BasicNameValuePair("stadiumBlocksStatusId", jsonArray.toString()));
                    result = HttpUtils.post("http://api.example/stadium/addSingleOrder", params);
                }
                if (!StringUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The status decides the path: SUCCESS stores the ids and sends 0, FAILED
                        // sends -1, -13 shows the already-booked toast, and any other code shows
                        // the signed-in-elsewhere toast.
                        if (jsonObject.optInt(ConsCode.STATUSCODE) == ConsCode.SUCCESS) {
                            // optString falls back to "0", which handleMessage treats as no order.
                            orderId = jsonObject.optString("orderId", "0");
                            order_id = jsonObject.optString("order_id", "0");
                            handler.sendEmptyMessage(0);
                        } else if (jsonObject.optInt(ConsCode.STATUSCODE) == ConsCode.FAILED) {
                            handler.sendEmptyMessage(-1);
                        } else if (jsonObject.optInt(ConsCode.STATUSCODE) == -13) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    ToastUtils.toast("已被预订");
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    ToastUtils.toast("帐号已在其他设备登录，请重新登录");
                                }
                            });
                        }
                    } catch (JSONException e) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                ToastUtils.toast("解析异常");
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            ToastUtils.toast("服务器返还空数据！");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Row 0 shows the title extra and row n shows item n - 1 of the shared lists, which is why the
     * count is timenum.size() + 1.
     */
    class SingleOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return timenum.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so nothing persists
            // in a row view; counts are restored from num_list each time.
            View view = LayoutInflater.from(SingleorderActivty.this).inflate(R.layout.single_order_item, null);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.num_pm);
            TextView shopmainselect_jian = (TextView) view.findViewById(R.id.shopmainselect_jian);
            final TextView shopselect_shuliang = (TextView) view.findViewById(R.id.shopselect_shuliang);
            TextView shopmainselect_jia = (TextView) view.findViewById(R.id.shopmainselect_jia);
            shopmainselect_jia.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The current count is parsed back from the label, so the label must hold a
                    // plain number. With flag 1 the buttons are hidden, because the label then
                    // holds other text.
                    String ss = shopselect_shuliang.getText().toString();
                    int j = Integer.parseInt(ss);
                    j++;
                    shopselect_shuliang.setText(j + "");
                    // Count and total move together: at count 2 with a unit price of 15, a tap
                    // gives 3 and adds 15 to price.
                    num_list.set(position - 1, j);
                    price += Double.parseDouble(pricenum.get(position - 1));
                    single_price.setText(BigDecimal.valueOf(price).setScale(2,
                            BigDecimal.ROUND_HALF_UP).doubleValue()
                            + "元");
                }
            });
            shopmainselect_jian.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String s = shopselect_shuliang.getText().toString();
                    int i = Integer.parseInt(s);
                    // The count cannot go below 1; at 1 a toast is shown and price is left
                    // unchanged.
                    if (i == 1) {
                        ToastUtils.toast(getApplicationContext(), "至少要有一个！");
                    } else {
                        i--;
                        shopselect_shuliang.setText(i + "");
                        num_list.set(position - 1, i);
                        price -= Double.parseDouble(pricenum.get(position - 1));
                        single_price.setText(BigDecimal.valueOf(price).setScale(2,
                                BigDecimal.ROUND_HALF_UP).doubleValue()
                                + "元");

                    }
                }
            });
            // The header row only sets the left text; its count area and buttons keep whatever
            // state the layout gives them.
            if (position == 0) {
                ((TextView) view.findViewById(R.id.sgorit_left)).setText(getIntent().getStringExtra("title"));
            } else {
                if (orderKind == 1) {//电影院
                    ((TextView) view.findViewById(R.id.sgorit_left)).setText("第" + timenum.get(position - 1).toString() + "列," + "第" + titlenum.get(position - 1).toString() + "行");
                    ((TextView) view.findViewById(R.id.sgorit_right)).setText("价格：" + pricenum.get(position - 1).toString() + "元");
                } else {//空间馆
                    ((TextView) view.findViewById(R.id.sgorit_left)).setText(titlenum.get(position - 1).toString());
                    ((TextView) view.findViewById(R.id.sgorit_right)).setText(timenum.get(position - 1).toString() + "时  " + pricenum.get(position - 1).toString() + "元");
                    // Only stadium rows of type "0" get the count area made visible; other rows
                    // leave it as the layout defines.
                    if (typenum.get(position - 1).equals("0")) {//空间馆散票
                        linearLayout.setVisibility(View.VISIBLE);
                        // With flag 1 the count is read-only: the buttons are hidden, and the text
                        // shows the listNum total in a smaller gray font.
                        if (flag == 1) {
                            linearLayout.setBackgroundColor(Color.TRANSPARENT);
                            shopmainselect_jia.setVisibility(View.GONE);
                            shopmainselect_jian.setVisibility(View.GONE);
                            shopselect_shuliang.setTextColor(Color.GRAY);
                            // dip2px converts 6 dp to pixels, which is why the size is set with
                            // COMPLEX_UNIT_PX.
                            shopselect_shuliang.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(SingleorderActivty.this, 6));
                            shopselect_shuliang.setText("散票：" + listNum.get(position - 1) + "张");
                        } else {
                            linearLayout.setBackgroundResource(R.drawable.order_count_bg);
                            shopselect_shuliang.setText(num_list.get(position - 1) + "");
                            shopmainselect_jia.setVisibility(View.VISIBLE);
                            shopmainselect_jian.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            return view;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog still showing from an unfinished request before the window goes away.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
