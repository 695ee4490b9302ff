/*
 * Shows the signed-in user's coupons in a paged pull-to-refresh list, loading pages of ten on a
 * background thread and applying the results on the main thread through a Handler. getData posts
 * the current pageNum and reports back with RESULTCODE carrying the raw JSON, with 20 when the
 * server status is -6, or with DEFAULTCODE on any other failure. Refresh and load-more gestures go
 * through loadData, which after a short delay sends message 0 or 1; the handler then resets or
 * advances pageNum, sets needClear and calls getData again. myflag marks the next result as a
 * first page, which builds a fresh adapter, while later results are appended to the list already
 * held.
 */
package com.ixmevio.suzhou.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.AutoListView;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SuzhouMyCouponsActivity extends SafeActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    /**
     * Handler code for a failed request; on a load-more it also rolls back the page number that
     * was advanced before the request.
     */
    private static final int DEFAULTCODE = -1;
    /**
     * Handler code whose msg.obj is the full response text, parsed with Gson on the main thread.
     */
    private static final int RESULTCODE = 10;
    /**
     * Parses end_date strings in year-month-day form into a Date at the start of that day, for
     * comparison with now.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private AutoListView lv_myco;
    private SuzhouMyCouDao suzhouMyCouDao;
    /**
     * True until the first page of a load cycle has been rendered; it decides between building a
     * new adapter and appending to the existing list.
     */
    private boolean myflag = true;
    /**
     * 1-based page index sent as "pn"; it starts at 1, is reset to 1 by a refresh and is raised by
     * a load-more.
     */
    private int pageNum = 1;
    private LinearLayout line_empty;
    private ProgressDialog mypdialog;
    private Button bt_gosomewhere;
    private MyAdapter adapter;
    /**
     * Set once in onCreateSafe, so expiry checks use the time the screen opened, not the time a
     * row is drawn.
     */
    private Date now;
    /**
     * Created during activity construction with the no-argument constructor, so messages from the
     * worker threads are handled on the main thread, where views may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case DEFAULTCODE:
                    // A failed load-more undoes its pageNum++ so the next attempt asks for the
                    // same page again; for example, a failure while fetching page 3 puts pageNum
                    // back to 2.
                    if (!needClear) {
                        pageNum--;
                    }
                    ToastUtils.toast("获取数据失败！！");
                    break;
                case RESULTCODE:
                    // When needClear is set, the old list is emptied and the whole model is
                    // replaced by the freshly parsed response.
                    if (needClear) {
                        if (suzhouMyCouDao != null) {
                            suzhouMyCouDao.myCoupon.list.clear();
                        }
                        suzhouMyCouDao = new Gson().fromJson((String) msg.obj, SuzhouMyCouDao.class);
                    }

                    // For a first page, show either the list or the empty layout, and hand the
                    // list view totalRow and the number of rows now held.
                    if (myflag) {
                        if (suzhouMyCouDao.myCoupon.list != null && suzhouMyCouDao.myCoupon.list.size() > 0) {
                            lv_myco.setVisibility(View.VISIBLE);
                            line_empty.setVisibility(View.GONE);
                            lv_myco.setPageSize(suzhouMyCouDao.myCoupon.totalRow);
                            lv_myco.setResultSize(suzhouMyCouDao.myCoupon.list.size());
                            adapter = new MyAdapter();
                            lv_myco.setAdapter(adapter);
                        } else {
                            lv_myco.setVisibility(View.GONE);
                            line_empty.setVisibility(View.VISIBLE);
                        }
                        // Further RESULTCODE messages are treated as extra pages until a refresh
                        // sets myflag back to true.
                        myflag = false;
                    } else {
                        // Later pages parse the response again and append only its list, so
                        // totalRow keeps the value from the first page; the adapter is notified
                        // because it reads this same list.
                        suzhouMyCouDao.myCoupon.list.addAll(new Gson().fromJson((String) msg.obj, SuzhouMyCouDao.class).myCoupon.list);
                        adapter.notifyDataSetChanged();
                        lv_myco.setPageSize(suzhouMyCouDao.myCoupon.totalRow);
                        lv_myco.setResultSize(suzhouMyCouDao.myCoupon.list.size());
                    }

                    break;
                // Sent by loadData after a pull-to-refresh; it returns early so that the progress
                // dialog shown by the new getData stays up.
                case 0:
                    lv_myco.onRefreshComplete();
                    pageNum = 1;
                    myflag = true;
                    needClear = true;
                    getData();
                    return;
                // Sent after a load-more gesture; the next page is requested with needClear false
                // so that its rows are appended.
                case 1:
                    lv_myco.onLoadComplete();
                    pageNum++;
                    needClear = false;
                    getData();
                    return;
                // Server status -6 on the coupon request: only the empty layout is shown.
                case 20:
                    lv_myco.setVisibility(View.GONE);
                    line_empty.setVisibility(View.VISIBLE);
                    break;
            }
            // Reached for result, failure and code 20 messages; codes 0 and 1 return before this
            // point because their getData call has just shown the dialog again.
            if (mypdialog != null) {
                mypdialog.dismiss();
            }

        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_myyouhui_layout);
        now = new Date();
        line_empty = (LinearLayout) findViewById(R.id.line_empty);
        lv_myco = (AutoListView) findViewById(R.id.lv_main);
        mypdialog = DrawUtils.makeProgressDialog(this);
        lv_myco.setOnRefreshListener(this);
        lv_myco.setOnLoadListener(this);
        bt_gosomewhere = (Button) findViewById(R.id.bt_go);
        bt_gosomewhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the main screen through the activity reference held statically by
                // ActivityUtil, then closes this screen.
                ActivityUtil.suZhouMainActivity.goMain();
                SuzhouMyCouponsActivity.this.finish();
            }
        });
        setBarTitle("我的优惠券");
        getData();
    }

    /**
     * Shows the progress dialog, then on a worker thread posts pn and ps (fixed at 10) and turns
     * the outcome into exactly one handler message; pageNum is read when the thread runs, so it
     * must be set before this is called.
     */
    private void getData() {
        if (mypdialog != null) {
            mypdialog.show();
        }

        new SafeThread() {
            @Override
            public void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                try {
                    params.add(new BasicNameValuePair("pn", "" + pageNum));
                    params.add(new BasicNameValuePair("ps", "" + 10));
                    String urlString = HttpUtils.post("http://app.example/coupon/my", params, true);
                    if (!StringUtils.isEmpty(urlString)) {
                        JSONObject loginjson = new JSONObject(urlString);
                        // statusCode is compared as text, so a numeric 0 and a string "0" both
                        // match.
                        if ("0".equals(loginjson.get("statusCode").toString())) {
                            Message msg = new Message();
                            msg.what = RESULTCODE;
                            msg.obj = urlString;
                            handler.sendMessage(msg);
                        } else if ("-6".equals(loginjson.get("statusCode").toString())) {
                            handler.sendEmptyMessage(20);
                        } else {
                            handler.sendEmptyMessage(DEFAULTCODE);
                        }
                    } else {
                        handler.sendEmptyMessage(DEFAULTCODE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DEFAULTCODE);
                }
            }
        }.start();
    }


    @Override
    public void onLoad() {
        loadData(1);
    }

    @Override
    public void onRefresh() {
        loadData(0);
    }

    /**
     * Sleeps 700 ms on a new thread and then posts what (0 for refresh, 1 for load-more) to the
     * handler, which completes the list gesture and starts the real request; an interrupted sleep
     * still sends the message.
     */
    private void loadData(final int what) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Reads suzhouMyCouDao.myCoupon.list directly, so it must be notified after that list changes.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return suzhouMyCouDao.myCoupon.list == null ? 0 : suzhouMyCouDao.myCoupon.list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            final SuzhouMyCouDao.MyCouponBean.ListBean listBean;
            // Rows are inflated once and their child views are cached in a ViewHolder tag;
            // recycled rows reuse them, so every bind must set each field again.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.mycoup_item, null);
                viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
                viewHolder.requ_price = (TextView) view.findViewById(R.id.requ_price);
                viewHolder.tv_rule = (TextView) view.findViewById(R.id.tv_rule);
                viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
                viewHolder.tv_get = (TextView) view.findViewById(R.id.tv_get);
                viewHolder.ll_layer = (LinearLayout) view.findViewById(R.id.ll_layer);
                viewHolder.ll_outtime = (LinearLayout) view.findViewById(R.id.ll_outtime);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            listBean = suzhouMyCouDao.myCoupon.list.get(i);
            viewHolder.tv_title.setText(listBean.title);
            viewHolder.requ_price.setText(" 消费满" + listBean.required_price + "元可用");
            viewHolder.tv_date.setText("有效期：" + listBean.start_date + "至" + listBean.end_date);
            viewHolder.tv_price.setText(listBean.price + "元券");
            viewHolder.tv_rule.setText(listBean.rule);
            // Reset to the usable label on every bind, because a recycled row may still carry the
            // empty text of the expired state.
            viewHolder.tv_get.setText("立即使用");
            try {
                Date parse = df.parse(listBean.end_date);
                // end_date parses to midnight at the start of that day, so a coupon ending today
                // already counts as expired once the screen is opened after midnight.
                if (now.after(parse)) {
                    viewHolder.tv_get.setText("");
                    // A translucent white overlay over the row marks an expired coupon, together
                    // with a disabled use button and the expiry marker.
                    viewHolder.ll_layer.setBackgroundColor(Color.parseColor("#aaffffff"));
                    viewHolder.tv_get.setEnabled(false);
                    viewHolder.ll_outtime.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ll_layer.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.tv_get.setEnabled(true);
                    viewHolder.ll_outtime.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The listener is rebuilt on each bind so that it captures this row's listBean; the
            // detail screen receives end_date, title and rule as extras.
            viewHolder.tv_get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SuzhouMyCouponsActivity.this, SuzhouMyCouponsDetailActivity.class);
                    intent.putExtra("end_date", listBean.end_date);
                    intent.putExtra("title", listBean.title);
                    intent.putExtra("rule", listBean.rule);
                    startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * Cached child views of one coupon row, stored as the row view's tag.
     */
    static class ViewHolder {
        TextView tv_title;
        TextView tv_price;
        TextView requ_price;
        TextView tv_rule;
        TextView tv_date;
        TextView tv_get;
        LinearLayout ll_layer;
        LinearLayout ll_outtime;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so that the dialog is not left attached to the window of a
        // finished activity.
        if (mypdialog != null) mypdialog.dismiss();
        super.onDestroy();
    }
}
