/*
 * getData posts filter, pageNumber and a page size of 10 on a SafeThread and, if the reply's
 * status equals ConsCode.SUCCESS, sends the raw body as message 2; anything else becomes -1. The
 * handler ends both the refresh and the load indicator, then either replaces or extends userDao
 * and redraws through MyAdapter. pageNumber is shared state: onRefresh resets it, onLoad raises it
 * before each request, and a failure lowers it again.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.AutoListView;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.circle.CircleDetaUserDao;
import com.ixmevio.suzhou.activity.circle.SuzhouUserListFra;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 朋友搜索列表界面: the users whose nickname or phone holds the "filter" that FriendPage sends, paged and drawn
 * as the circle members list (SuzhouUserListFra) does; a row opens that user's card.
 */
public class FriendSearchListActivity extends SuZhouSafeActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    /**
     * Taken from the intent as is and sent unchanged with every page request.
     */
    private String filter;
    /**
     * One-based page sent as "pn"; it is read on the worker thread when the request is built.
     */
    private int pageNumber = 1;
    /**
     * Holds every row loaded so far; later pages are appended to its page.list.
     */
    private CircleDetaUserDao userDao;
    private AutoListView iv_main;
    private TextView tv_no_data;
    private MyAdapter myAdapter;

    // 2: a page loaded, -1: server error
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both completion calls run for every message, so whichever gesture started the
            // request is ended.
            iv_main.onRefreshComplete();
            iv_main.onLoadComplete();
            switch (msg.what) {
                case 2:
                    // The worker only checked the status; the body is parsed here on the UI
                    // thread.
                    CircleDetaUserDao dao = new Gson().fromJson((String) msg.obj, CircleDetaUserDao.class);
                    // The first page replaces the rows, a later one is added to them.
                    if (pageNumber == 1 || userDao == null) {
                        userDao = dao;
                    } else if (dao.page.list != null) {
                        userDao.page.list.addAll(dao.page.list);
                    }
                    // The row count and the server's totalRow are handed to the list only when at
                    // least one row exists.
                    if (userDao.page.list != null && userDao.page.list.size() > 0) {
                        tv_no_data.setVisibility(View.GONE);
                        iv_main.setVisibility(View.VISIBLE);
                        iv_main.setPageSize(userDao.page.totalRow);
                        iv_main.setResultSize(userDao.page.list.size());
                        myAdapter.notifyDataSetChanged();
                    } else {
                        // No rows at all, for example an empty first page, shows the no-data text
                        // in place of the list.
                        tv_no_data.setVisibility(View.VISIBLE);
                        iv_main.setVisibility(View.GONE);
                    }
                    break;
                case -1:
                    // Example: onLoad raised the page from 2 to 3 and the request failed, so it
                    // returns to 2 and the next load asks for page 3 again; page 1 is never
                    // lowered.
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                    ToastUtils.toast("服务器异常");
                    break;
            }
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_friend_search_list_layout);
        setBarTitle("搜索结果");
        filter = getIntent().getStringExtra("filter");
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        iv_main = (AutoListView) findViewById(R.id.iv_main);
        myAdapter = new MyAdapter();
        iv_main.setAdapter(myAdapter);
        iv_main.setOnRefreshListener(this);
        iv_main.setOnLoadListener(this);
        iv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's bean is passed to SuzhouUserListFra.userCard, whose intent is
                // started directly.
                startActivity(SuzhouUserListFra.userCard(FriendSearchListActivity.this,
                        (CircleDetaUserDao.PageBean.ListBean) parent.getItemAtPosition(position)));
            }
        });
        getData();
    }

    private void getData() {
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<>();
                try {
                    params.add(new BasicNameValuePair("filter", filter));
                    params.add(new BasicNameValuePair("pn", pageNumber + ""));
                    params.add(new BasicNameValuePair("ps", "10"));
                    String urlString = HttpUtils.post("http://api.example/user/getSearchList", params);
                    // optInt with a default of -1 treats a missing or non-numeric status as
                    // failure; a body that is not JSON throws into the catch below.
                    if (!StringUtils.isEmpty(urlString) && new JSONObject(urlString).optInt("statusCode", -1) == ConsCode.SUCCESS) {
                        // The raw body travels as msg.obj so parsing happens in the handler.
                        handler.sendMessage(handler.obtainMessage(2, urlString));
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the handler replace the rows rather than append.
        pageNumber = 1;
        getData();
    }

    @Override
    public void onLoad() {
        // Raised before the request is sent; the handler lowers it again if the request fails.
        pageNumber = pageNumber + 1;
        getData();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows before the first reply arrives or when the list is null.
            return userDao == null || userDao.page.list == null ? 0 : userDao.page.list.size();
        }

        @Override
        public Object getItem(int position) {
            return userDao.page.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row building is left to SuzhouUserListFra.userRow, which is given convertView for
            // reuse.
            return SuzhouUserListFra.userRow(FriendSearchListActivity.this, convertView, userDao.page.list.get(position));
        }
    }
}
