/*
 * Shows the coupons a stadium offers, 15 per page, and lets a logged-in user claim one. Network
 * calls run on background threads and report back only by posting to the handler, which makes
 * every list and view change on the main thread. Pull-to-refresh and load-more both go through
 * loadData. Its delayed message resets or advances pageNum and sets the needClear/myflag pair,
 * then calls getData. When the page arrives, the handler either rebuilds the adapter or appends to
 * the list it already holds, and claim results come back through the same handler as toast-only
 * codes.
 */
package com.ixmevio.suzhou.activity.stadium;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.AutoListView;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

/***
 *
 * 场馆可领取的优惠券列表
 */
public class SuZhouReceivedCoupons extends SafeActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private AutoListView lv_rec_coup;
    private LinearLayout line_empty;
    private ProgressDialog pg;
    private MyAdapter myAdapter;
    private String id;
    /**
     * Page sent as the "pn" parameter; it starts at 1, is reset to 1 on refresh, is raised by one
     * on load-more, and is lowered again if that load fails.
     */
    int pageNum=1;
    /**
     * Parses coupon end dates such as "yyyy-MM-dd" into midnight at the start of that day, so the
     * expiry check in the adapter treats the end date itself as already past.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Taken once in onCreateSafe, so the expiry check compares against the time the screen opened,
     * not the time a row is drawn.
     */
    private Date now;
    /**
     * Parsed response whose coupon.list backs MyAdapter; it stays null until the first successful
     * page arrives.
     */
    private SuzhouCouponDao suzhouCouponDao;
    /**
     * Handler codes: RESULTCODE carries a page body, GETCODE and GETERRCODE report a claim, and
     * DEFAULTCODE reports a failed list fetch; 0 and 1 come from loadData, and -12 from
     * getCoupons.
     */
    private static final int RESULTCODE = 10;
    private static final int GETCODE = 100;
    private static final int GETERRCODE = -2;
    private static final int DEFAULTCODE = -1;

    /**
     * True when the next successful page should replace the list (first load and refresh), false
     * for load-more so it appends.
     */
    private boolean needClear = true;
    /**
     * True until a first page has been shown after creation or refresh; while set, the handler
     * chooses between the empty view and the list and attaches a new adapter.
     */
    private boolean myflag = true;
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.receivedcoupons_layout);
        now = new Date();
        findViewById(R.id.bt_go).setOnClickListener(new View.OnClickListener() {
           
			@Override
			public void onClick(View arg0) {
				
				ActivityUtil.suZhouMainActivity.goMain();
			}
        });
        pg = DrawUtils.makeProgressDialog(this);

        // An absent extra becomes an empty stadiumId so the request still carries the parameter.
        id=getIntent().getStringExtra("id");
        if (id==null){
            id="";
        }
        line_empty = (LinearLayout) findViewById(R.id.line_empty);
        lv_rec_coup = (AutoListView) findViewById(R.id.lv_rec_coup);
        lv_rec_coup.setOnRefreshListener(this);
        lv_rec_coup.setOnLoadListener(this);
        setBarTitle("领取优惠券");
        // Initial fetch runs with pageNum 1 and both flags true, so it takes the same path as a
        // refresh.
        getData();
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Fetches page pageNum for this stadium and posts RESULTCODE with the raw body only when
     * statusCode is "0". Any other status, an empty body, or a JSONException, including one from a
     * missing statusCode key, posts DEFAULTCODE. The progress dialog shown here is dismissed by
     * the handler.
     */
    public void getData() {

        if (pg!=null){
            pg.show();
        }
        new SafeThread() {
            @Override
            protected void runSafe() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    params.add(new BasicNameValuePair("stadiumId", id));
                    params.add(new BasicNameValuePair("pn", "" +pageNum ));
                    params.add(new BasicNameValuePair("ps", "15"));

                    String s = HttpUtils.post("http://api.venue.example/coupon/getList", params);
                    if (!StringUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        String statusCode = jsonObject.get("statusCode").toString();
                        if ("0".equals(statusCode)) {

                            Message message = Message.obtain();
                            message.what=RESULTCODE;
                            message.obj=s;
                            handler.sendMessage(message);

                        }else{
                            handler.sendEmptyMessage(DEFAULTCODE);

                        }
                    } else {
                        handler.sendEmptyMessage(DEFAULTCODE);

                    }
                } catch (JSONException e) {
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
     * Waits 700 ms on a plain thread, then posts what (0 for refresh, 1 for load-more) so the
     * handler completes the list gesture and starts the real fetch on the main thread.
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
     * Reads rows straight from suzhouCouponDao.coupon.list, so it only works once a page has been
     * parsed; appends show after notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return suzhouCouponDao.coupon.list==null?0:suzhouCouponDao.coupon.list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView==null){
                holder=new ViewHolder();
                convertView=View.inflate(getApplicationContext(),R.layout.received_mycoup_item,null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.requ_price= (TextView) convertView.findViewById(R.id.requ_price);
                holder.tv_rule = (TextView) convertView.findViewById(R.id.tv_rule);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tv_get= (TextView) convertView.findViewById(R.id.tv_get);
                holder.ll_layer= (LinearLayout) convertView.findViewById(R.id.ll_layer);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            final SuzhouCouponDao.CouponBean.ListBean listBean = suzhouCouponDao.coupon.list.get(position);
            holder.tv_title.setText(listBean.title);
            holder.requ_price.setText( " 消费满"+listBean.required_price+"元可用");
            holder.tv_date.setText("有效期："+listBean.start_date +"至"+listBean.end_date );
            holder.tv_price.setText(listBean.price+"元券");
            holder.tv_rule.setText(listBean.rule);
            holder.tv_get.setText("立即领取");

            // A recycled row may still be dimmed and disabled from an expired coupon, so both are
            // reset before the expiry check.
            holder.ll_layer.setBackgroundColor(Color.TRANSPARENT);
            holder.tv_get.setEnabled(true);
            // A date that cannot be parsed leaves the row claimable.
            try { //判断时间是否过期
                Date parse = df.parse(listBean.end_date);
                // With an end date of day D, any moment on day D is after midnight of D, so the
                // coupon greys out from the start of its last day.
                if (now.after(parse)){
                    // A semi-transparent white overlay dims the expired row, and the claim button
                    // stops responding.
                    holder.ll_layer.setBackgroundColor(Color.parseColor("#aaffffff"));
                    holder.tv_get.setEnabled(false);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }



            holder.tv_get.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlogged users are sent to the login screen and nothing is claimed; they
					// must tap again after logging in.
					if (!LocalUtils.isSuZhouUserLogin()) {
						ToastUtils.toast(getString(R.string.need_login_tip));
						Intent intent = new Intent(SuZhouReceivedCoupons.this, SuzhouLoginActivity.class);
						intent.putExtra("WhereToLogin", "topicmain");
						startActivity(intent);
					} else {
						getCoupons(listBean.id);

					}

                }
            });


            return convertView;
        }
    }
    static class ViewHolder {
        TextView tv_title;
        TextView tv_price;
        TextView requ_price;
        TextView tv_rule;
        TextView tv_date;
        TextView tv_get;
        LinearLayout ll_layer;
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case RESULTCODE:
                    // Refresh path: the old list is emptied before it is replaced, so the adapter
                    // still bound to it reports zero rows until the new adapter is set.
                    if (needClear){
                        if (suzhouCouponDao!=null) {
                            suzhouCouponDao.coupon.list.clear();
                        }
                        suzhouCouponDao = new Gson().fromJson((String)msg.obj,SuzhouCouponDao.class);
                    }
                    if (myflag){
                        // A null or empty first page shows the empty view and leaves any earlier
                        // adapter unbound.
                        if (suzhouCouponDao.coupon.list==null || suzhouCouponDao.coupon.list.size()<=0){
                            lv_rec_coup.setVisibility(View.GONE);
                            line_empty.setVisibility(View.VISIBLE);
                        }else{
                            lv_rec_coup.setVisibility(View.VISIBLE);
                            line_empty.setVisibility(View.GONE);
                            // totalRow and the current row count go to the list, which uses them
                            // for its paging; after an append the count is the total so far, e.g.
                            // 15 + 15 = 30.
                            lv_rec_coup.setPageSize(suzhouCouponDao.coupon.totalRow);
                            lv_rec_coup.setResultSize(suzhouCouponDao.coupon.list.size());
                            myAdapter = new MyAdapter();
                            lv_rec_coup.setAdapter(myAdapter);
                        }
                        myflag=false;
                    }else {
                        // Load-more path: the page is parsed separately and its rows added to the
                        // existing list; a page with a null list adds nothing but still refreshes
                        // the counts.
                        SuzhouCouponDao my = new Gson().fromJson((String)msg.obj,SuzhouCouponDao.class);
                        if (my.coupon.list != null) {
                            suzhouCouponDao.coupon.list.addAll(my.coupon.list);
                        }
                        myAdapter.notifyDataSetChanged();

                        lv_rec_coup.setPageSize(suzhouCouponDao.coupon.totalRow);
                        lv_rec_coup.setResultSize(suzhouCouponDao.coupon.list.size());

                    }

                    break;
                case DEFAULTCODE:
                    // Only a failed load-more undoes its pageNum increment, so the next load-more
                    // asks for the same page again, e.g. pageNum goes 2 to 3 and back to 2.
                    if (!needClear) {
                        pageNum--;
                    }
                    ToastUtils.toast(SuZhouReceivedCoupons.this,"获取数据失败！！");
                    break;
                // Start a fresh fetch from page 1 that replaces the list and rebuilds the adapter.
                case 0: // 下拉刷新
                    lv_rec_coup.onRefreshComplete();
                    pageNum = 1;
                    myflag = true;
                    needClear=true;
                    getData();
                    break;
                // Fetch the next page and append it to the current list.
                case 1: // 加载更多
                    lv_rec_coup.onLoadComplete();
                    pageNum++;
                    needClear=false;
                    getData();
                    break;

                case GETCODE:
                    ToastUtils.toast("领取成功！！");
                    break;
                case GETERRCODE:
                    ToastUtils.toast("领取失败！！");
                    break;
                case -12:
                    ToastUtils.toast("你已领取过该优惠券");
                    break;
            }

            // Codes 0 and 1 have just called getData, which showed the dialog for the new fetch,
            // so it must stay up until that fetch reports back.
            if (pg!=null && msg.what != 0 && msg.what != 1){
                pg.dismiss();
            }
        }
    };

    /**
     * Claims one coupon by id. statusCode "0" and "-12" have their own messages; any other status,
     * an empty body or bad JSON posts GETERRCODE.
     */
    private void getCoupons(final int couponId) {
        if (pg!=null){
            pg.show();
        }
        new SafeThread() {
            @Override
            protected void runSafe() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id", couponId+""));
                    String urlString = HttpUtils.post("http://api.venue.example/coupon/get", params);
                    if (!StringUtils.isEmpty(urlString)) {
                        JSONObject jsonObject = new JSONObject(urlString);
                        String statusCode = jsonObject.get("statusCode").toString();
                        if ("0".equals(statusCode)) {
                            handler.sendEmptyMessage(GETCODE);
                        }else if("-12".equals(jsonObject.get("statusCode").toString())){
                            handler.sendEmptyMessage(-12);
                        }else {
                            handler.sendEmptyMessage(GETERRCODE);
                        }
                    } else {
                        handler.sendEmptyMessage(GETERRCODE);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(GETERRCODE);
                }
            }
        }.start();
    }

}
