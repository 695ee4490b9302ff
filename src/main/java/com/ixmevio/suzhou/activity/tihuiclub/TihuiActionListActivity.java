/*
 * Lists one club's activities, ten per page, in a RecyclerView with pull-to-refresh, load-more on
 * scroll and a header action for creating an activity. getActionList posts club_id, pageNum and
 * the page size on a SafeThread and sends the parsed reply to the handler as message 1, with arg1
 * 1 for append, or as -1. The handler then replaces or extends tihuiClubActionListDao and builds
 * or refreshes the adapter on the UI thread. pageNum and is_more are shared state: refresh,
 * scrolling and the creation result set them before each request, and a failed load-more steps
 * pageNum back.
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
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.activity.tihuiclub.adapter.TihuiActionListAdapter;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提会体育俱乐部活动列表
 */

public class TihuiActionListActivity extends SuZhouSafeActivity {


    private SwipeRefreshLayout sf_main;
    private RecyclerView rc_main;
    private TihuiActionListAdapter tihuiActionListAdapter;
    private LinearLayoutManager linearLayoutManager;  // 布局管理
    /**
     * One-based page number sent as "pn".
     */
    private int pageNum = 1;
    /**
     * True when the next reply is to be appended; refresh and the activity result reset it, and
     * load-more sets it before raising pageNum.
     */
    private boolean is_more = false; // 加载更多
    private TihuiClubActionListDao tihuiClubActionListDao; //数据解析类
    /**
     * Kept current by onScrolled and read when scrolling stops to decide whether to load more.
     */
    private int lastVisibleItem;
    private int club_id;
    /**
     * 0 blocks activity creation with a toast; any other value allows it.
     */
    private int is_member;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_action_list_layout);
        setBarTitle("俱乐部活动");

        club_id = getIntent().getIntExtra("club_id", 0);
        //是否是会员
        is_member = getIntent().getIntExtra("is_member", 0);

        //布局初始化
        mHeaderLayout.initRightText("创建活动", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get a toast and the login screen, tagged with the "topicmain" origin.
                if (!LocalUtils.isUserLogin(TihuiActionListActivity.this)) {
                    ToastUtils.toast(TihuiActionListActivity.this, getString(com.ixmevio.tihui.R.string.need_login_tip));
                    //需要登录才能创建活动
                    Intent intent = new Intent(TihuiActionListActivity.this, SuzhouLoginActivity.class);
                    intent.putExtra("WhereToLogin", "topicmain");
                    startActivity(intent);
                } else {
                    if (is_member == 0) {
                        ToastUtils.toast("您不是该俱乐部成员，不能创建活动");
                    } else {
                        Intent intent = new Intent(TihuiActionListActivity.this, TihuiCreateActionActivity1.class);
                        intent.putExtra("club_id", club_id + "");
                        // Request code 200; onActivityResult reacts to result code 100 without
                        // checking the request code.
                        startActivityForResult(intent, 200);
                    }

                }
            }
        }, 15.0f);
        sf_main = (SwipeRefreshLayout) findViewById(R.id.sf_main);
        rc_main = (RecyclerView) findViewById(R.id.rc_main);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rc_main.setLayoutManager(linearLayoutManager);
        sf_main.setSize(SwipeRefreshLayout.DEFAULT);
        sf_main.setProgressViewEndTarget(true, 200);
        sf_main.setColorSchemeResources(R.color.round_corner_filter_green, R.color.btn_login_normal, R.color.btn_green_noraml, R.color.btn_answer_pressed);


        // The first load starts before the listeners below are attached; sf_main is already set,
        // so the spinner shows.
        getActionList();


        //下拉刷新
        sf_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh always reloads page 1 and replaces the list.
                pageNum = 1;
                is_more = false;
                getActionList();

            }
        });

        //上拉加载，监听滑动的距离，来判断item位置，加载更多
        rc_main.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (tihuiClubActionListDao != null && tihuiClubActionListDao.clubActivityList != null) {
                    // Example: with 10 items and lastVisibleItem 8, 8 + 2 >= 10, so an idle,
                    // non-refreshing list asks for more once the user scrolls within two items of
                    // the end.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !sf_main.isRefreshing() &&
                            lastVisibleItem + 2 >= linearLayoutManager.getItemCount()) {
                        // More is requested only while the loaded item count differs from the
                        // server's totalRow; with 10 loaded and totalRow 10 nothing is sent.
                        if (linearLayoutManager.getItemCount() != tihuiClubActionListDao.clubActivityList.totalRow) {
                            //加载更多
                            is_more = true;
                            pageNum++;
                            getActionList();
                        }

                    }


                    // Image loading is paused while a fling settles and resumed on every other
                    // scroll state.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        Glide.with(TihuiActionListActivity.this).pauseRequests();
                    } else {
                        Glide.with(TihuiActionListActivity.this).resumeRequests();
                    }

                } else {
                    // With no reply held yet, any scroll-state change requests page 1 again in
                    // replace mode.
                    pageNum = 1;
                    is_more = false;
                    getActionList();
                }


            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any returning activity with result code 100, such as a finished creation, reloads page
        // 1.
        if (resultCode == 100) {
            pageNum = 1;
            is_more = false;
            getActionList();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //获取活动列表
    private void getActionList() {
        if (sf_main != null) {
            sf_main.setRefreshing(true);
        }


        new SafeThread() {
            @Override
            public void runSafe() {
                try {

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("club_id", club_id + ""));
                    params.add(new BasicNameValuePair("pn", pageNum + ""));
                    params.add(new BasicNameValuePair("ps", "10"));
                    String url = "http://sports-app.example/club/activityList";
                    String result = HttpUtils.post(url, params, true);
                    // A null reply is reported as message -1.
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt(ConsCode.STATUSCODE, -1) == ConsCode.SUCCESS) {
                                Gson gson = new Gson();
                                TihuiClubActionListDao reply = gson.fromJson(result, TihuiClubActionListDao.class);
                                // In append mode both the held list and the new one must exist;
                                // otherwise the NullPointerException is caught below and becomes
                                // -1, so the handler's addAll only sees lists that exist.
                                if (is_more) {
                                    if (tihuiClubActionListDao.clubActivityList.list == null || reply.clubActivityList.list == null) {
                                        throw new NullPointerException();
                                    }
                                }
                                // The list is changed on the UI thread when this message is
                                // handled.
                                handler.obtainMessage(1, is_more ? 1 : 0, 0, reply).sendToTarget();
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
                    // Catches the deliberate NullPointerException above and any other failure
                    // while requesting or parsing.
                    handler.sendEmptyMessage(-1);
                }


            }
        }.start();
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    TihuiClubActionListDao reply = (TihuiClubActionListDao) msg.obj;
                    if (msg.arg1 == 1) {
                        // Adds into the list the current adapter already holds, so
                        // notifyDataSetChanged below shows the new rows.
                        tihuiClubActionListDao.clubActivityList.list.addAll(reply.clubActivityList.list);
                    } else {
                        // Dropping the adapter makes the code below build a new one over
                        // the replaced list.
                        tihuiActionListAdapter = null;
                        tihuiClubActionListDao = reply;
                    }
                    // For a missing or empty list a separate adapter is created with the flag true
                    // and no click listener; this local shadows the field, so the field stays null
                    // and the next non-empty reply builds a new adapter.
                    if (tihuiClubActionListDao.clubActivityList == null || tihuiClubActionListDao.clubActivityList.list == null || tihuiClubActionListDao.clubActivityList.list.size() <= 0) {
                        TihuiActionListAdapter tihuiActionListAdapter = new TihuiActionListAdapter(TihuiActionListActivity.this, tihuiClubActionListDao.clubActivityList == null ? null : tihuiClubActionListDao.clubActivityList.list, true);
                        rc_main.setAdapter(tihuiActionListAdapter);
                    } else {
                        // An existing adapter survives only in append mode, because replace mode
                        // set the field to null above.
                        if (tihuiActionListAdapter != null) {
                            tihuiActionListAdapter.notifyDataSetChanged();
                        } else {
                            tihuiActionListAdapter = new TihuiActionListAdapter(TihuiActionListActivity.this, tihuiClubActionListDao.clubActivityList.list, false);
                            rc_main.setAdapter(tihuiActionListAdapter);
                        }
                        // The listener is set again after every reply; it reads
                        // tihuiClubActionListDao when clicked, so it always indexes the current
                        // list.
                        tihuiActionListAdapter.setOnItemClickListener(new TihuiActionListAdapter.OnItemClickListener() {
                            @Override
                            public void click(View v) {
                                // The clicked view's adapter position indexes the held list
                                // directly.
                                int pos = rc_main.getChildAdapterPosition(v);
                                TihuiClubActionListDao.ClubActivityListBean.ListBean listBean = tihuiClubActionListDao.clubActivityList.list.get(pos);
                                Intent intent = new Intent(TihuiActionListActivity.this, TihuiClubActionDetailActivity.class);
                                intent.putExtra("id", listBean.id);
                                startActivity(intent);
                            }
                        });
                    }

                    break;

                case -1:
                    //加载出错
                    if (is_more) {
                        pageNum--;
                    }
                    ToastUtils.toast("数据获取失败！");


                    break;
            }


            // The spinner is stopped after every message, whether it succeeded or failed.
            if (sf_main != null) {
                sf_main.setRefreshing(false);
            }
        }
    };


}
