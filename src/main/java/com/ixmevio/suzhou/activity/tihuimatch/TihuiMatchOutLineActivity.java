/*
 * Shows offline matches in a RecyclerView, ten per page, with pull-to-refresh and loading more on
 * scroll. The refresh and scroll listeners set needClear and pageNum, then call initData, which
 * copies both and posts them on a background thread. The parsed page comes back through handler on
 * the main thread. The handler either replaces tihuiOutLineDao or appends its rows, then creates
 * or refreshes the adapter and stops the spinner. A failed load-more steps pageNum back so the
 * same page is requested again.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.tihuiclub.adapter.TihuiChildListAdapter;
import com.ixmevio.suzhou.activity.tihuimatch.adapter.TihuiMatchListAdaper;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线下赛事列表界面
 */

public class TihuiMatchOutLineActivity extends SafeActivity  {

    private SwipeRefreshLayout srl_index_refresh;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView rc_main;
    private List<String> list;
    private TihuiMatchListAdaper adapter;
    private TihuiOutLineDao tihuiOutLineDao;
    /**
     * Page last requested, starting at 1. It is raised before a load-more request and reset to 1
     * on refresh.
     */
    public int pageNum = 1;
    /**
     * Last visible row position, refreshed in onScrolled and read when scrolling stops.
     */
    int lastVisibleItem;
    /**
     * True when the next result should replace the list, false when it should be appended.
     */
    boolean needClear = false;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_match_outline_layout);
        list = new ArrayList<>();
        setBarTitle("线下赛事");
        srl_index_refresh = (SwipeRefreshLayout) findViewById(R.id.sf_main);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rc_main = (RecyclerView) findViewById(R.id.rc_main);
        rc_main.setLayoutManager(linearLayoutManager);
        srl_index_refresh.setSize(SwipeRefreshLayout.DEFAULT);
        srl_index_refresh.setProgressViewEndTarget(true, 200);
        srl_index_refresh.setColorSchemeResources(R.color.round_corner_filter_green,
                R.color.btn_login_normal, R.color.btn_green_noraml, R.color.btn_answer_pressed);

        srl_index_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from page 1 and replaces the current rows.
                needClear = true;
                pageNum = 1;
                initData();
            }
        });
        rc_main.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Until a page has loaded, any scroll state change retries a full reload from page
                // 1.
                if (tihuiOutLineDao == null || tihuiOutLineDao.offlineMatch == null) {
                    needClear = true;
                    pageNum = 1;
                    initData();
                } else {
                    // load the next page when scrolling stops near the end and more rows remain
                    if (
                            newState == RecyclerView.SCROLL_STATE_IDLE
                                    && lastVisibleItem + 2 >= linearLayoutManager.getItemCount()
                                    && linearLayoutManager.getItemCount() != tihuiOutLineDao.offlineMatch.totalRow) {
                        // Example: with 10 rows loaded of totalRow 25 and row 8 last visible, 8 +
                        // 2 >= 10, so page 2 is requested. Once all 25 are loaded the count equals
                        // totalRow and no more pages are fetched.
                        srl_index_refresh.setRefreshing(true);
                        needClear = false;
                        pageNum++;
                        initData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        initData();
    }

    public void initData() {
        if (srl_index_refresh != null) {
            srl_index_refresh.setRefreshing(true);
        }
        // Copied so the request and its result keep the values of this call, even if a listener
        // changes the fields before the worker runs.
        final boolean clear = needClear;
        final int page = pageNum;
        new SafeThread() {
            @Override
            public void runSafe() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("pn", "" + page));
                    // Page size is fixed at ten rows per request.
                    params.add(new BasicNameValuePair("ps", "10"));
                    String res = HttpUtils.post("http://api.server.example/match/offlineMatch", params, true);
                    if (res != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            if (jsonObject.optInt(ConsCode.STATUSCODE,-1) == ConsCode.SUCCESS) {
                                Gson gson = new Gson();
                                TihuiOutLineDao temp = gson.fromJson(res, TihuiOutLineDao.class);
                                // The parsed page is merged on the UI thread by the handler.
                                handler.obtainMessage(2, clear ? 1 : 0, 0, temp).sendToTarget();
                            } else {
                                // A non-success status, a null response, bad JSON and any
                                // exception all send -1.
                                handler.sendEmptyMessage(-1);
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(-1);
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    TihuiOutLineDao temp = (TihuiOutLineDao) msg.obj;
                    boolean clear = msg.arg1 == 1;
                    // The first successful response always replaces, whatever
                    // the request's clear flag says.
                    if (tihuiOutLineDao == null || clear) {
                        tihuiOutLineDao = temp;
                    } else {
                        // Rows are appended in place to the existing list. The
                        // append path below only calls notifyDataSetChanged,
                        // so new rows appear only through this same list object.
                        tihuiOutLineDao.offlineMatch.list.addAll(temp.offlineMatch.list);
                    }
                    // Checks the merged list, so an empty appended page still shows the existing
                    // rows. An empty first page or refresh falls to the else branch.
                    if (tihuiOutLineDao.offlineMatch.list != null && tihuiOutLineDao.offlineMatch.list.size() > 0) {
                        if (clear) {
                            adapter = new TihuiMatchListAdaper(TihuiMatchOutLineActivity.this, tihuiOutLineDao.offlineMatch.list);
                            rc_main.setAdapter(adapter);
                        } else {
                            if (adapter == null) {
                                adapter = new TihuiMatchListAdaper(TihuiMatchOutLineActivity.this, tihuiOutLineDao.offlineMatch.list);
                                rc_main.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // The click listener is set again after every successful load. It reads
                        // tihuiOutLineDao at click time, so it follows later appends.
                        adapter.setOnItemClicklistener(new TihuiMatchListAdaper.OnClickListener() {
                            @Override
                            public void click(View v) {
                                int posi = rc_main.getChildAdapterPosition(v);
                                // getChildAdapterPosition gives NO_POSITION for a view no longer
                                // bound to a row, which is not a valid list index.
                                if (posi == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                TihuiOutLineDao.OfflineMatchBean.ListBean listBean = tihuiOutLineDao.offlineMatch.list.get(posi);
                                Intent intent =new Intent(TihuiMatchOutLineActivity.this,TihuiMatchDetailActivity.class);
                                intent.putExtra("id",listBean.id);
                                startActivity(intent);
                            }
                        });
                    } else {
                        // An empty result replaces the match adapter with a TihuiChildListAdapter
                        // created with true, while the adapter field keeps its old value.
                        rc_main.setAdapter(new TihuiChildListAdapter(TihuiMatchOutLineActivity.this, true));
                    }
                    break;
                case -1:
                    // Reads the current needClear field rather than the flag carried by the
                    // request, so the step back follows whatever the listeners set last. Example:
                    // a load-more for page 3 that fails leaves pageNum at 2, and the next scroll
                    // to the end asks for page 3 again.
                    if (!needClear) {
                        pageNum--;
                    }
                    ToastUtils.toast("数据获取失败！！");
                    break;
            }
            // Runs for every message, so success and failure both stop the refresh spinner.
            if (srl_index_refresh != null)
                srl_index_refresh.setRefreshing(false);
        }
    };
}
