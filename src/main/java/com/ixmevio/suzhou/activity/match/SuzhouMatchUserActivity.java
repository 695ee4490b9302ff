/*
 * Shows a paged, pull-to-refresh list of the people entered in one match, grouped by item, using
 * the id passed in the launching intent. getData posts the id, page number and a page size of 10
 * on a background thread. It then sends the raw JSON reply (when statusCode is "0") or a failure
 * code to the handler on the main thread. The refresh and load-more callbacks go through loadData,
 * which waits 700 ms and sends 0 or 1; the handler then resets or advances pagNum, sets the flags
 * and calls getData again. needClear and myflag decide whether a reply replaces the held data and
 * rebuilds the adapter, or is appended to it; MyAdapter2 draws one row per group, each with a
 * nested list fed by ItemAdapter.
 */
package com.ixmevio.suzhou.activity.match;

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
import com.ixmevio.com179.myview.NoScrollListView3;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuzhouMatchUserActivity extends SafeActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    /**
     * RESULTCODE carries a successful reply string in msg.obj and DEFAULTCODE marks any failure;
     * loadData sends 0 for refresh and 1 for load-more.
     */
    private static final int RESULTCODE = 10;
    private static final int DEFAULTCODE = -1;
    private SuzhouMatchUserDao suzhouMatchUserDao;
    private AutoListView lv_coll;
    private MyAdapter2 myAdapter2;
    /**
     * One-based page number sent as "pn". It is raised before each load-more and put back by one
     * if that load fails, so the next load asks for the same page again: for example 2 fails, goes
     * back to 1, and the next load asks for 2.
     */
    private int pagNum = 1;
    private LinearLayout line_empty;
    /**
     * True means the next reply replaces the held data (first load and refresh); false means it is
     * a further page to append.
     */
    private boolean needClear = true;
    /**
     * True means the next reply rebuilds the adapter and the empty view; it is set false once a
     * reply is shown, so later pages take the append branch.
     */
    private boolean myflag = true;
    private ProgressDialog mypdialog;
    private String id;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A reply or a delayed reload that comes after the screen has closed changes nothing:
            // a reload would show its progress dialog on a closed window.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    lv_coll.onLoadComplete();
                    // Load-more: advance one page and keep the rows already held.
                    pagNum += 1;
                    needClear = false;
                    getData();
                    break;
                case 0:
                    // Refresh restarts at page one and sets both flags, so the reply replaces the
                    // data and a new adapter is set.
                    lv_coll.onRefreshComplete();
                    pagNum = 1;
                    myflag = true;
                    needClear = true;
                    getData();
                    break;
                case RESULTCODE:
                    if (needClear) {
                        if (suzhouMatchUserDao != null) {
                            // Empties the list the current adapter holds before a fresh parse
                            // replaces the whole object; on the first reply there is nothing to
                            // clear.
                            suzhouMatchUserDao.order.list.clear();
                        }
                        suzhouMatchUserDao = new Gson().fromJson((String) msg.obj, SuzhouMatchUserDao.class);
                    }
                    if (myflag) {
                        if (suzhouMatchUserDao.order.list != null && suzhouMatchUserDao.order.list.size() > 0) {
                            lv_coll.setVisibility(View.VISIBLE);
                            line_empty.setVisibility(View.GONE);
                            // Passes the server's total row count and the number of groups now
                            // held, for example a totalRow of 25 with 10 held.
                            lv_coll.setPageSize(suzhouMatchUserDao.order.totalRow);
                            lv_coll.setResultSize(suzhouMatchUserDao.order.list.size());
                            myAdapter2 = new MyAdapter2();
                            lv_coll.setAdapter(myAdapter2);
                        } else {
                            // A missing or empty group list shows the empty layout in place of the
                            // list.
                            lv_coll.setVisibility(View.GONE);
                            line_empty.setVisibility(View.VISIBLE);
                        }
                        myflag = false;
                    } else {
                        // A later page is parsed on its own and its groups are appended to the
                        // held list. MyAdapter2's count reads that list, so it grows: 10 held plus
                        // 10 gives 20 of 25.
                        SuzhouMatchUserDao suzhouMatchUserDao1 = new Gson().fromJson((String) msg.obj, SuzhouMatchUserDao.class);
                        suzhouMatchUserDao.order.list.addAll(suzhouMatchUserDao1.order.list);
                        myAdapter2.notifyDataSetChanged();
                        lv_coll.setPageSize(suzhouMatchUserDao.order.totalRow);
                        lv_coll.setResultSize(suzhouMatchUserDao.order.list.size());
                    }
                    break;
                case DEFAULTCODE:
                    // Only a failed load-more undoes its page step; a failed refresh stays on page
                    // one.
                    if (!needClear) {
                        pagNum--;
                    }
                    ToastUtils.toast("获取数据失败！！");
                    break;
            }
            // The dialog is dismissed after every message but 0 and 1, which have just called
            // getData, failures included.
            if (mypdialog != null && msg.what != 0 && msg.what != 1) {
                mypdialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_match_user_layout);
        lv_coll = (AutoListView) findViewById(R.id.lv_user);
        line_empty = (LinearLayout) findViewById(R.id.id_circle_no);
        lv_coll.setOnRefreshListener(this);
        lv_coll.setOnLoadListener(this);
        mypdialog = DrawUtils.makeProgressDialog(this);
        Intent intent = getIntent();
        // This extra is posted with the page number and size.
        id = intent.getStringExtra("id");
        setBarTitle("成员列表");
        getData();
    }

    private void getData() {
        if (mypdialog != null) {
            mypdialog.show();
        }
        new SafeThread() {
            @Override
            public void runSafe() {
                String urlString;
                // Form fields: the match id, the current page number and a fixed page size of 10.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", id));
                params.add(new BasicNameValuePair("pn", "" + pagNum));
                params.add(new BasicNameValuePair("ps", "10"));
                urlString = HttpUtils.post("http://sports.example/match/entryUser", params);
                if (!StringUtils.isEmpty(urlString)) {
                    JSONObject jobj;
                    try {
                        jobj = new JSONObject(urlString);
                        // statusCode is compared as text, so a numeric 0 and a string "0" both
                        // pass. A reply that won't parse, or that has no statusCode, throws
                        // JSONException and is handled as a failure, the same as an empty reply.
                        if ("0".equals(jobj.get("statusCode").toString())) {
                            Message msg = new Message();
                            msg.what = RESULTCODE;
                            // The whole reply string is passed on, and the handler parses it with
                            // Gson on the main thread.
                            msg.obj = urlString;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(DEFAULTCODE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(DEFAULTCODE);
                    }
                } else {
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
     * Shared by both list callbacks: it sleeps 700 ms off the main thread, then posts the given
     * code to the handler. An interruption is only logged, and the message is still sent.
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
     * Caches the four text views of a user row so a recycled row skips the view lookups.
     */
    static class ItemHolder {
        TextView tv_id;
        TextView tv_price;
        TextView tv_user;
        TextView tv_time;
    }

    /**
     * Fills the nested list of one group with one row per entered user; the group's price decides
     * what the fee column shows.
     */
    class ItemAdapter extends BaseAdapter {
        List<SuzhouMatchUserDao.OrderBean.ListBean.UserBean> user;
        double price;

        public ItemAdapter(List<SuzhouMatchUserDao.OrderBean.ListBean.UserBean> user, double price) {
            this.user = user;
            this.price = price;
        }

        @Override
        public int getCount() {
            return user != null ? user.size() : 0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.suzhou_match_userinfo_item, null);
                holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tv_user = (TextView) convertView.findViewById(R.id.tv_user);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            if (user.size() > 0) {
                SuzhouMatchUserDao.OrderBean.ListBean.UserBean userBean = user.get(position);
                holder.tv_time.setText(userBean.date == null ? "" : userBean.date);
                // Row numbers are one-based and padded to two digits: position 0 shows "01" and
                // position 9 shows "10".
                if (position + 1 < 10) {
                    holder.tv_id.setText("0" + (position + 1));
                } else {
                    holder.tv_id.setText((position + 1) + "");
                }
                if (userBean.name != null && !userBean.name.equals("")) {
                    holder.tv_user.setText(userBean.name);
                } else {
                    holder.tv_user.setText("无");
                }
                // When the price is above zero, a status of "20", "30" or "10" picks the fee label
                // and colour, and any other status sets neither. A price of zero or less shows the
                // free label in orange.
                if (price > 0) {
                    if (userBean.status.equals("20")) {
                        holder.tv_price.setTextColor(getResources().getColor(R.color.orange));
                        holder.tv_price.setText("已缴");
                    } else if (userBean.status.equals("30")) {
                        holder.tv_price.setTextColor(getResources().getColor(R.color.orange));
                        holder.tv_price.setText("已关闭");
                    } else if (userBean.status.equals("10")) {
                        holder.tv_price.setTextColor(Color.BLACK);
                        holder.tv_price.setText("未缴费");
                    }
                } else {
                    holder.tv_price.setText("免费");
                    holder.tv_price.setTextColor(getResources().getColor(R.color.orange));
                }
            }
            return convertView;
        }

    }

    /**
     * Outer adapter with one row per group; its count is read live from suzhouMatchUserDao, so
     * appended pages appear after notifyDataSetChanged.
     */
    class MyAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return suzhouMatchUserDao.order.list == null ? 0 : suzhouMatchUserDao.order.list.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            SuzhouMatchUserDao.OrderBean.ListBean listBean;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.suzhou_childer_match_item, null);
                holder.lv_item = ((NoScrollListView3) convertView.findViewById(R.id.lv_item));
                holder.tv_title = ((TextView) convertView.findViewById(R.id.tv_title));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (suzhouMatchUserDao.order.list.size() > 0) {
                listBean = suzhouMatchUserDao.order.list.get(position);
                holder.tv_title.setText(listBean.title);
                // A new ItemAdapter is built on every bind, so a recycled row's nested list shows
                // the users of the group now at this position.
                ItemAdapter itemAdapter = new ItemAdapter(listBean.user, listBean.price);
                holder.lv_item.setAdapter(itemAdapter);
            }
            return convertView;
        }

    }

    static class ViewHolder {
        NoScrollListView3 lv_item;
        TextView tv_title;
    }

    @Override
    protected void onDestroy() {
        // The handler returns early once the screen is finishing, so this dismiss is what closes a
        // dialog still showing for a pending request.
        if (mypdialog != null) mypdialog.dismiss();
        super.onDestroy();
    }
}
