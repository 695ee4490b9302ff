/*
 * Shows a paged, pull-to-refresh list of the child clubs of the parent club whose id arrives in
 * the launching intent, and opens a detail screen when a row is tapped. getList shows the refresh
 * spinner and posts the page parameters from a background SafeThread. A replacing result is stored
 * in the field tihuiClubListDao, while the rows of an appended page travel as the message object
 * to the main-thread handler. The handler merges rows, creates or notifies the adapter, undoes
 * pageNum on failure and stops the spinner. needClear and pageNum are shared by the listeners, the
 * worker and the handler, and must be set before each getList call.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.tihuiclub.adapter.TihuiClubListAdapter;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TihuiChildListActivity extends SuZhouSafeActivity {

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView rc_main;
    private SwipeRefreshLayout sf_main;
    private TihuiClubListDao tihuiClubListDao;

    private TihuiClubListAdapter tihuiClubListAdapter;
    /**
     * Refreshed on every scroll callback and compared with the item count to detect that the end
     * of the list is within two rows.
     */
    private int lastVisibleItem;
    /**
     * True when the next response replaces the whole list, false when its rows are appended; the
     * failure path also reads it to decide whether to undo pageNum.
     */
    boolean needClear = false;

    private int pageNum = 1;//当前分页

    /**
     * Parent club id, -1 when the intent lacks it; it is sent as father_id and forwarded as
     * parent_id to the detail screen.
     */
    private int id;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_child_list_layout);
        setBarTitle("子俱乐部");
        id = getIntent().getIntExtra("id", -1);
        sf_main = (SwipeRefreshLayout) findViewById(R.id.sf_main);
        rc_main = (RecyclerView) findViewById(R.id.rc_main);

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rc_main.setLayoutManager(linearLayoutManager);

        sf_main.setSize(SwipeRefreshLayout.DEFAULT);
        sf_main.setProgressViewEndTarget(true, 200);
        sf_main.setColorSchemeResources(R.color.round_corner_filter_green, R.color.btn_login_normal, R.color.btn_green_noraml,
                R.color.btn_answer_pressed);
        // A pull resets to page 1 with needClear set, so the response replaces the data and a new
        // adapter is installed.
        sf_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                needClear = true;
                pageNum = 1;
                getList();
            }
        });

        rc_main.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The spinner is on while a request is in flight, so ignoring scroll changes then
                // keeps pageNum from advancing twice for one page.
                if (sf_main.isRefreshing()) {
                    return;
                }
                // Until a first page has been parsed, any scroll-state change with no request
                // pending requests page 1 again.
                if (tihuiClubListDao != null && tihuiClubListDao.clubMainList != null) {
                    // Example: with 10 rows loaded, going idle with last visible position 8 gives
                    // 8 + 2 >= 10, so page 2 is requested.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 2 >= linearLayoutManager
                            .getItemCount()) {
                        // Paging stops once the adapter's item count equals the server's totalRow.
                        if (linearLayoutManager.getItemCount() != tihuiClubListDao.clubMainList.totalRow) {
                            needClear = false;
                            pageNum++;
                            getList();
                        }
                    }
                } else {
                    needClear = true;
                    pageNum = 1;
                    getList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        // Initial load: needClear is still false, but tihuiClubListDao is null, so the worker
        // stores the whole response in the field.
        getList();
    }

    private void getList() {

        if (sf_main != null) {
            sf_main.setRefreshing(true);
        }

        new SafeThread() {
            @Override
            protected void runSafe() {
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    // The page size is fixed at 10 rows, which the two-row lookahead in the scroll
                    // listener assumes.
                    nameValuePairs.add(new BasicNameValuePair("pn", pageNum + ""));
                    nameValuePairs.add(new BasicNameValuePair("ps", "10"));
                    nameValuePairs.add(new BasicNameValuePair("orderBy", ""));
                    nameValuePairs.add(new BasicNameValuePair("father_id", id + ""));
                    String result = HttpUtils.post("http://club-service.example/club/sonClubList", nameValuePairs, true);
                    // A null result is treated like any other failure and reported with what = -1.
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A body without a status code reads as -1 and goes down the failure
                            // path unless that equals ConsCode.SUCCESS.
                            int statuscode = jsonObject.optInt(ConsCode.STATUSCODE, -1);
                            if (statuscode == ConsCode.SUCCESS) {
                                Gson gson = new Gson();
                                // The field is written on the worker thread before the message is
                                // sent, so the handler sees the new object when it runs.
                                if (tihuiClubListDao == null) {
                                    tihuiClubListDao = gson.fromJson(result, TihuiClubListDao.class);
                                } else {
                                    if (needClear) {
                                        tihuiClubListDao = gson.fromJson(result, TihuiClubListDao.class);
                                    } else {
                                        // This local shadows the field; its rows are appended
                                        // to the field on the main thread by the handler.
                                        TihuiClubListDao tihuiClubListDao = gson.fromJson(result, TihuiClubListDao.class);
                                        // Only the new page's rows are sent, and the handler
                                        // appends them to the existing list. A response without
                                        // clubMainList throws here, and the outer catch turns that
                                        // into a failure message.
                                        handler.obtainMessage(1, tihuiClubListDao.clubMainList.list).sendToTarget();
                                        return;
                                    }
                                }
                                // An empty what = 1 message tells the handler to use the field
                                // exactly as it now stands.
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(-1);
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(-1);
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    // Any other exception in building the request or parsing the response ends as
                    // the same failure message.
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * Created on the main thread, so its messages run there; what = -1 means failure and 1 means
     * success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // A failed append steps the page back so the next scroll retries it: if page 3
                    // fails, pageNum returns to 2 and the next scroll asks for 3 again.
                    if (!needClear) {
                        pageNum--;
                    }
                    ToastUtils.toast("数据获取失败！");
                    break;
                case 1:
                    if (msg.obj != null) {
                        // The rows go into the list that was given to the current adapter, so
                        // notifyDataSetChanged below shows them.
                        tihuiClubListDao.clubMainList.list.addAll((List<TihuiClubListDao.ClubMainListBean.ListBean>) msg.obj);
                    }
                    // With no rows, a local adapter is built with the last argument true and no
                    // click listener, leaving the field adapter unchanged.
                    if (tihuiClubListDao.clubMainList == null || tihuiClubListDao.clubMainList.list.size() <= 0) {
                        TihuiClubListAdapter tihuiClubListAdapter = new TihuiClubListAdapter(TihuiChildListActivity.this, tihuiClubListDao.clubMainList == null ? new ArrayList<TihuiClubListDao.ClubMainListBean.ListBean>() : tihuiClubListDao.clubMainList.list, true);
                        rc_main.setAdapter(tihuiClubListAdapter);
                    } else {
                        if (needClear) {
                            // After a refresh the field holds a newly parsed object, so a new
                            // adapter is needed to point at its list.
                            tihuiClubListAdapter = new TihuiClubListAdapter(TihuiChildListActivity.this, tihuiClubListDao.clubMainList.list, false);
                            rc_main.setAdapter(tihuiClubListAdapter);
                        } else {
                            if (tihuiClubListAdapter == null) {
                                tihuiClubListAdapter = new TihuiClubListAdapter(TihuiChildListActivity.this, tihuiClubListDao.clubMainList.list, false);
                                rc_main.setAdapter(tihuiClubListAdapter);
                            } else {
                                tihuiClubListAdapter.notifyDataSetChanged();
                            }
                        }
                        // The listener is set again on every successful load. It looks up the
                        // tapped row by adapter position in the current list and passes its id,
                        // the parent id, is_son and is_member.
                        tihuiClubListAdapter.setOnItemClickListener(new TihuiClubListAdapter.OnItemClickListener() {
                            @Override
                            public void click(View view) {
                                int adapterPosition = rc_main.getChildAdapterPosition(view);
                                TihuiClubListDao.ClubMainListBean.ListBean listBean = tihuiClubListDao.clubMainList.list.get(adapterPosition);
                                Intent intent = new Intent(TihuiChildListActivity.this, TihuiClubDetailActivity.class);
                                intent.putExtra("id", listBean.id);
                                intent.putExtra("parent_id", TihuiChildListActivity.this.id);
                                intent.putExtra("is_son", listBean.is_son);
                                intent.putExtra("is_member", listBean.is_member);
                                startActivity(intent);
                            }
                        });
                    }

                    break;
            }

            // Runs after both success and failure, ending the refreshing state that gates the
            // scroll listener.
            if (sf_main != null) {
                sf_main.setRefreshing(false);
            }
        }
    };


}
