/*
 * Shows a paged list of topics for one club entry, loading ten rows per page from the server and
 * opening a detail screen when a row is tapped. getList sends the request on a SafeThread worker
 * and posts the parsed result or a failure to the handler. The handler then appends or replaces
 * the list on the main thread and binds or notifies the adapter. The first load, pull-to-refresh
 * and a successful create-topic result fetch page one, and a scroll that stops near the end
 * fetches the next page. pageNum, loadMore and loading are shared by these paths, and loading
 * blocks overlapping load-more requests until the handler clears it.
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
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.suzhou.widget.EveryThingAdapter;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TihuiClubTopicListActivity extends SuZhouSafeActivity {

    private SwipeRefreshLayout sf_main;
    private RecyclerView rc_main;
    /**
     * pageNum is the page to request next, starting at 1; id is the entry id from the intent (-1
     * if absent) and is sent as entryId.
     */
    private int pageNum = 1, id;
    private EveryThingAdapter tihuiClubTopicListAdapter;
    private TihuiClubTopicDao tihuiClubTopicDao;
    private LinearLayoutManager linearLayoutManager;
    private int lastVisibleItem;
    /**
     * True while the pending request is a next-page fetch; a failure reads it to roll pageNum
     * back.
     */
    boolean loadMore = false;
    /**
     * Set by getList and cleared by the handler after every reply; only the load-more trigger
     * checks it.
     */
    private boolean loading = false;
    private int father_id;

    /**
     * Built when the activity is constructed, so it handles messages on the main thread. what 1
     * carries a parsed page with arg1 1 for append and 0 for replace; what -1 is any failure.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    TihuiClubTopicDao result = (TihuiClubTopicDao) msg.obj;
                    // Appending to the same list object keeps the bound adapter pointing at the
                    // grown data.
                    if (msg.arg1 == 1) {
                        tihuiClubTopicDao.page.list.addAll(result.page.list);
                    } else {
                        tihuiClubTopicListAdapter = null;
                        tihuiClubTopicDao = result;
                    }
                    if (tihuiClubTopicDao.page.list != null && tihuiClubTopicDao.page.list.size() > 0) {
                        // The adapter is null after a refresh because the refresh clears it, so a new
                        // adapter is bound to the new list. Load-more appends to the same list
                        // object, so a notify is enough.
                        if (tihuiClubTopicListAdapter == null) {
                            tihuiClubTopicListAdapter = new EveryThingAdapter(TihuiClubTopicListActivity.this, tihuiClubTopicDao.page.list, false, R.layout.topic_main_items);
                            rc_main.setAdapter(tihuiClubTopicListAdapter);
                        } else {
                            tihuiClubTopicListAdapter.notifyDataSetChanged();
                        }
                        // The listener is set again after every success; it reads the current
                        // tihuiClubTopicDao field when tapped, so it indexes the latest list.
                        tihuiClubTopicListAdapter.setOnItemClickListener(new EveryThingAdapter.OnClickListener() {
                            @Override
                            public void click(View view) {
                                // The adapter position doubles as the list index and is sent as
                                // "flag" so the detail screen can hand it back to
                                // onActivityResult.
                                int flag = rc_main.getChildAdapterPosition(view);
                                final TihuiClubTopicDao.PageBean.ListBean listBean = tihuiClubTopicDao.page.list.get(flag);
                                String images = listBean.images;
                                JSONArray jsonArray = new JSONArray();
                                // images holds a JSON array string; if parsing fails the empty
                                // array stays and the detail screen gets a zero-length image
                                // array.
                                try {
                                    jsonArray = new JSONArray(images);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                int length = jsonArray.length();
                                String[] imgs = new String[length];
                                for (int i = 0; i < length; i++) {
                                    imgs[i] = jsonArray.optString(i);
                                }
                                Intent intent = new Intent(TihuiClubTopicListActivity.this, TihuiClubTopicDetailInfoActivity.class);
                                intent.putExtra("id", listBean.id);
                                intent.putExtra("entryId", "" + listBean.entry_id);
                                intent.putExtra("images", imgs);
                                intent.putExtra("image", listBean.creator_head);
                                intent.putExtra("name", listBean.creator_name);
                                intent.putExtra("time", listBean.create_time);
                                intent.putExtra("content", listBean.content);
                                intent.putExtra("praise", "" + listBean.praise);
                                intent.putExtra("ispraised", listBean.is_praised);
                                intent.putExtra("flag", flag);
                                // onActivityResult branches on resultCode only, so request code
                                // 1002 is not checked there.
                                startActivityForResult(intent, 1002);
                            }

                        });
                    } else {
                        // An empty or missing list still gets a new adapter, built with the flag
                        // true instead of false, so old rows are not left on screen.
                        tihuiClubTopicListAdapter = new EveryThingAdapter(TihuiClubTopicListActivity.this, tihuiClubTopicDao.page.list, true, R.layout.topic_main_items);
                        rc_main.setAdapter(tihuiClubTopicListAdapter);
                    }
                    break;
                case -1:
                    // A failed next page undoes the increment, so for example a failed page 3
                    // leaves pageNum at 2 and the next trigger asks for page 3 again.
                    if (loadMore) {
                        pageNum--;
                    }
                    ToastUtils.toast("数据获取失败");
                    break;
            }
            // Runs for both success and failure, so the load-more guard and the spinner are always
            // released.
            loading = false;
            if (sf_main != null) {
                sf_main.setRefreshing(false);
            }
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_club_topic_list_layout);
        setBarTitle("俱乐部话题");
        id = getIntent().getIntExtra("id", -1);
        father_id = getIntent().getIntExtra("father_id", -1);
        // Users who are not logged in are sent to the login screen; others open the create screen
        // with request code 1, whose result code 1 triggers a refresh.
        mHeaderLayout.initRightImage(R.drawable.release_topic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LocalUtils.isUserLogin(TihuiClubTopicListActivity.this)) {
                    ToastUtils.toast(TihuiClubTopicListActivity.this, getString(R.string.need_login_tip));
                    Intent intent = new Intent(TihuiClubTopicListActivity.this, SuzhouLoginActivity.class);
                    intent.putExtra("WhereToLogin", "topicmain");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TihuiClubTopicListActivity.this, TihuiClubTopicCreatActivity.class);
                    intent.putExtra("entryType", 1);
                    intent.putExtra("entryId", id);
                    startActivityForResult(intent, 1);
                }

            }
        });
        sf_main = (SwipeRefreshLayout) findViewById(R.id.sf_main);
        rc_main = (RecyclerView) findViewById(R.id.rc_main);

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rc_main.setLayoutManager(linearLayoutManager);
        sf_main.setSize(SwipeRefreshLayout.DEFAULT);
        // The spinner scales in and stops 200 pixels below the top.
        sf_main.setProgressViewEndTarget(true, 200);
        sf_main.setColorSchemeResources(R.color.round_corner_filter_green, R.color.btn_login_normal, R.color.btn_green_noraml, R.color.btn_answer_pressed);
        sf_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A refresh always restarts at page one and replaces the list rather than
                // appending.
                loadMore = false;
                pageNum = 1;
                getList();
            }
        });

        rc_main.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (tihuiClubTopicDao != null && tihuiClubTopicDao.page != null) {
                    // Fires when scrolling stops within two rows of the end, not every row is
                    // loaded yet, and no request is in flight. Example: with 10 rows loaded,
                    // lastVisibleItem 8 gives 8 + 2 >= 10, so page 2 is requested unless totalRow
                    // is 10.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                            lastVisibleItem + 2 >= linearLayoutManager.getItemCount()
                            && linearLayoutManager.getItemCount() != tihuiClubTopicDao.page.totalRow
                            && !loading) {
                        loadMore = true;
                        ++pageNum;
                        getList();
                    }

                    // Image loads pause during a fling and resume once it settles or is dragged.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        Glide.with(TihuiClubTopicListActivity.this).pauseRequests();
                    } else {
                        Glide.with(TihuiClubTopicListActivity.this).resumeRequests();
                    }
                } else {
                    // With no page loaded yet, any scroll state change starts a fresh page-one
                    // fetch, without checking loading.
                    loadMore = false;
                    pageNum = 1;
                    getList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept up to date here so the state-change check above can tell how near the end
                // the list is.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // The first page is fetched as soon as the views are set up.
        getList();

    }

    /**
     * Snapshots the paging state, marks a load in progress, shows the spinner, then posts the form
     * on a worker thread. Exactly one message goes back to the handler for each call.
     */
    private void getList() {
        final int pn = pageNum;
        // The append-or-replace choice is fixed at request time and travels in the message's arg1.
        final boolean more = loadMore;
        loading = true;
        if (sf_main != null) {
            sf_main.setRefreshing(true);
        }
        new SafeThread() {
            @Override
            public void runSafe() {
                try {
                    List<NameValuePair> list = new ArrayList<NameValuePair>();
                    // pageNum is read when getList is called, not when the worker thread runs.
                    list.add(new BasicNameValuePair("pn", pn + ""));
                    // Ten rows per page; entryType 1 matches the value the create screen is given.
                    list.add(new BasicNameValuePair("ps", 10 + ""));
                    list.add(new BasicNameValuePair("entryType", 1 + ""));
                    list.add(new BasicNameValuePair("entryId", id + ""));
                    final String requestUrl = "http://api.example/club/getTopicList";
                    // A null reply is treated as a failure below.
                    String dateOfPost = HttpUtils.post(requestUrl, list, true);
                    if (dateOfPost != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(dateOfPost);
                            // A missing status code becomes -1 and goes down the failure branch
                            // unless it equals ConsCode.SUCCESS.
                            int anInt = jsonObject.optInt(ConsCode.STATUSCODE, -1);
                            if (anInt == ConsCode.SUCCESS) {
                                Gson gson = new Gson();
                                // Parsed here; the handler appends or replaces the list on the
                                // main thread, clearing the adapter before a replace.
                                handler.obtainMessage(1, more ? 1 : 0, 0, gson.fromJson(dateOfPost, TihuiClubTopicDao.class)).sendToTarget();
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
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1001 comes back from the detail screen: the row at the returned index is
        // marked praised and its count is raised by one locally, without a refetch.
        if (resultCode == 1001) {
            int flag = data.getIntExtra("flag", 0);
            TihuiClubTopicDao.PageBean.ListBean listBean = tihuiClubTopicDao.page.list.get(flag);
            listBean.is_praised = 1;
            listBean.praise += 1;
            tihuiClubTopicListAdapter.notifyDataSetChanged();
        } else if (resultCode == 1) {
            pageNum = 1;
            tihuiClubTopicListAdapter = null;
            loadMore = false;
            getList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
