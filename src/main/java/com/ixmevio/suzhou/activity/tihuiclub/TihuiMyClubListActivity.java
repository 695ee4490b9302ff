/*
 * Shows the signed-in user's clubs in two lists, "created" and "joined", inside a pull-to-refresh
 * container. getList sends the request on a background thread and checks the JSON statusCode. On
 * success it stores the Gson-parsed TihuiMyClubListDao in a field and sends message 1 to the
 * handler; any failure sends -1. The handler runs on the main thread. It builds an adapter for
 * each non-empty list, hides the header and list of an empty one, and switches to the empty view
 * when both are hidden. Tapping a row opens the club detail screen for a result, and a result code
 * of 200 reloads the lists.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.tihuiclub.adapter.TihuiMyCreateClubListAdapter;
import com.ixmevio.suzhou.activity.tihuiclub.adapter.TihuiMyJoinClubListAdapter;
import com.ixmevio.suzhou.autolayout.AutoLinearLayout;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class TihuiMyClubListActivity extends SuZhouSafeActivity {
    private TextView tv_create, tv_join;
    private TihuiMyClubListDao tihuiMyClubListDao;
    private RecyclerView rc_create, rc_join;
    private AutoLinearLayout line_empty;
    private SwipeRefreshLayout sf_main;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_myclub_list_layout);
        setBarTitle("我的俱乐部");
        tv_create = (TextView) findViewById(R.id.tv_create);
        tv_join = (TextView) findViewById(R.id.tv_join);
        sf_main = (SwipeRefreshLayout) findViewById(R.id.sf_main);
        rc_create = (RecyclerView) findViewById(R.id.rc_create);
        line_empty = (AutoLinearLayout) findViewById(R.id.line_empty);
        rc_join = (RecyclerView) findViewById(R.id.rc_join);
        // Vertical scrolling is switched off in this layout manager, and likewise for rc_join, so
        // neither list scrolls on its own.
        rc_create.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rc_join.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        sf_main.setSize(SwipeRefreshLayout.DEFAULT);
        // The spinner scales in while it is pulled and comes to rest 200 pixels from the top.
        sf_main.setProgressViewEndTarget(true, 200);
        sf_main.setColorSchemeResources(R.color.round_corner_filter_green, R.color.btn_login_normal, R.color.btn_green_noraml, R.color.btn_answer_pressed);
        sf_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });
        // The first load happens straight away; later loads come from a pull-to-refresh or from a
        // detail-screen result.
        getList();
    }

    private void getList() {
        // This shows the spinner even for the first load, when no pull gesture started it.
        if (sf_main != null) {
            sf_main.setRefreshing(true);
        }
        new SafeThread() {
            @Override
            protected void runSafe() {
                String back = HttpUtils.post("http://tihui.club.example/club/myClubList", true);
                // A null response takes the same failure path as a bad status or bad JSON, so the
                // handler always gets either 1 or -1.
                if (back != null) {
                    try {
                        JSONObject backjson = new JSONObject(back);
                        // If statusCode is missing, optInt returns -1 instead of throwing.
                        int status = backjson.optInt("statusCode", -1);
                        if (status == ConsCode.SUCCESS) {
                            Gson gson = new Gson();
                            // The whole body is parsed again into the typed object. The field is
                            // written here on the worker thread and only read by the handler after
                            // message 1 arrives.
                            tihuiMyClubListDao = gson.fromJson(back, TihuiMyClubListDao.class);
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }


    /**
     * The field is initialised while the activity is being built, so this Handler binds to the
     * main thread's looper. That lets handleMessage touch views safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The click listeners below use this final local copy, so they index the lists
                    // that back their adapters, not whatever a later refresh stores in the field.
                    final TihuiMyClubListDao dao = tihuiMyClubListDao;
                    if (tihuiMyClubListDao.myCreate != null && tihuiMyClubListDao.myCreate.size() > 0) {
                        final TihuiMyCreateClubListAdapter tihuiMyCreateClubListAdapter = new TihuiMyCreateClubListAdapter(TihuiMyClubListActivity.this, tihuiMyClubListDao.myCreate, false);
                        rc_create.setAdapter(tihuiMyCreateClubListAdapter);
                        tv_create.setVisibility(View.VISIBLE);
                        rc_create.setVisibility(View.VISIBLE);
                        tihuiMyCreateClubListAdapter.setOnItemClickListener(new TihuiMyCreateClubListAdapter.OnItemClickListener() {
                            @Override
                            public void click(View v) {
                                // The clicked row's adapter position is the index into
                                // dao.myCreate; tapping the third row gives 2.
                                int positon = rc_create.getChildAdapterPosition(v);
                                TihuiMyClubListDao.MyCreateBean listBean = dao.myCreate.get(positon);
                                Intent intent = new Intent(TihuiMyClubListActivity.this, TihuiClubDetailActivity.class);
                                intent.putExtra("id", listBean.id);
                                intent.putExtra("is_son", listBean.is_son);
                                intent.putExtra("parent_id", listBean.parent_id);
                                // Both lists pass is_member as 1. Request codes 100 and 101 tell
                                // the two lists apart, but onActivityResult looks only at the
                                // result code.
                                intent.putExtra("is_member", 1);
                                startActivityForResult(intent, 100);
                            }
                        });
                    } else {
                        tv_create.setVisibility(View.GONE);
                        rc_create.setVisibility(View.GONE);
                    }
                    if (tihuiMyClubListDao.myJoin != null && tihuiMyClubListDao.myJoin.size() > 0) {
                        final TihuiMyJoinClubListAdapter tihuiMyJoinClubListAdapter = new TihuiMyJoinClubListAdapter(TihuiMyClubListActivity.this, tihuiMyClubListDao.myJoin, false);
                        rc_join.setAdapter(tihuiMyJoinClubListAdapter);
                        tv_join.setVisibility(View.VISIBLE);
                        rc_join.setVisibility(View.VISIBLE);
                        tihuiMyJoinClubListAdapter.setOnItemClickListener(new TihuiMyJoinClubListAdapter.OnItemClickListener() {
                            @Override
                            public void click(View v) {
                                int positon = rc_join.getChildAdapterPosition(v);
                                TihuiMyClubListDao.MyJoinBean listBean = dao.myJoin.get(positon);
                                Intent intent = new Intent(TihuiMyClubListActivity.this, TihuiClubDetailActivity.class);
                                intent.putExtra("id", listBean.id);
                                intent.putExtra("is_son", listBean.is_son);
                                intent.putExtra("parent_id", listBean.parent_id);
                                intent.putExtra("is_member", 1);
                                startActivityForResult(intent, 101);
                            }
                        });
                    } else {
                        tv_join.setVisibility(View.GONE);
                        rc_join.setVisibility(View.GONE);
                    }
                    // This check depends on the visibility set just above. If both lists are
                    // empty, the empty view is shown and the swipe layout is disabled, so the
                    // screen can no longer be pulled to refresh.
                    if ((tv_join.getVisibility() == View.GONE) && (tv_create.getVisibility() == View.GONE)) {
                        line_empty.setVisibility(View.VISIBLE);
                        sf_main.setEnabled(false);
                    } else {
                        line_empty.setVisibility(View.GONE);
                        sf_main.setEnabled(true);
                    }
                    break;
                case -1:
                    ToastUtils.toast("获取数据失败");
                    break;
            }
            // This runs after every message, success or failure, so the spinner started in getList
            // is always stopped.
            if (sf_main != null)
                sf_main.setRefreshing(false);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 200 reloads the lists, whatever the request code; any other result
        // leaves the current lists in place.
        if (resultCode == 200) {
            getList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
