/*
 * Shows a paged, pull-to-refresh list of clubs near the device, fetched ten at a time with the
 * saved area and current position. onCreateSafe wires the views and starts the first getList.
 * getList copies pageNum and loadMore, posts on a SafeThread and sends the outcome to handler.
 * handler either replaces the held TihuiClubListDao or appends a page to its list, then rebinds or
 * refreshes the adapter. Later loads come from the scroll listener, pull to refresh and a
 * create-club result, each setting pageNum and loadMore first. Touches outside the search box hide
 * the soft keyboard, and a search action opens a separate search screen.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.RegexUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouMyCellphoneActivity;
import com.ixmevio.suzhou.activity.tihuiclub.adapter.TihuiClubListAdapter;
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

public class TihuiClubListActivity extends SuZhouSafeActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout sf_main;
    private RecyclerView rc_main;
    private TihuiClubListAdapter tihuiClubListAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Last adapter position on screen. It is refreshed on every onScrolled and read when scrolling
     * stops, to decide whether to load the next page.
     */
    int lastVisibleItem;
    private AppBarLayout tab_main;
    /**
     * One-based page to request. It is raised before a load-more request and lowered again if that
     * request fails, so a failed page is asked for again.
     */
    private int pageNum = 1;
    /**
     * When true, the next successful response is appended to the current list instead of replacing
     * it; every first-page load sets it to false.
     */
    boolean loadMore = false;
    /**
     * Holds the first page's response, and later pages are appended to its list. It stays null
     * until a page arrives, and while it is null any scroll state change retries page 1.
     */
    private TihuiClubListDao tihuiClubListDao;
    private ClearEditText et_words;
    /**
     * Position as text, read once when the screen is created and sent with every page request.
     */
    private String latitude;

    /**
     * On a press, hides the keyboard when the focused ClearEditText was not the view touched, then
     * dispatches normally. Other events skip the activity's usual dispatch and go to the window
     * first, falling back to onTouchEvent when no view takes them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is a ClearEditText and the event lies outside its window rectangle;
     * any other focused view, or none, gives false. The bounds are strict, so with left 20 and
     * width 300, a press at x 320 counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof ClearEditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Area from the preferences file named weizhi. The default -1 is sent to the server as 99.
     */
    private String area_id;
    private String longitude;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        // Lollipop and later get the layout with a FloatingActionButton and AppBarLayout. Older
        // versions use a layout with a plain TextView button, so tab_main stays null there and is
        // null-checked before every use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.tihui_club_list_layout);
        } else {
            setContentView(R.layout.tihui_club_list_dibanben_layout);
        }
        area_id = getSharedPreferences("weizhi", Activity.MODE_PRIVATE).getString("area_id", "-1");
        latitude = PositionManager.getInstance().getLatitude() + "";
        longitude = PositionManager.getInstance().getLongitude() + "";
        setBarTitle("俱乐部");
        // The header's right text opens the user's own clubs. When nobody is logged in, it shows a
        // toast and opens the login screen instead.
        mHeaderLayout.initRightText("我的俱乐部", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LocalUtils.isUserLogin(TihuiClubListActivity.this)) {
                    ToastUtils.toast(TihuiClubListActivity.this, getString(R.string.need_login_tip));
                    Intent intent = new Intent(TihuiClubListActivity.this, SuzhouLoginActivity.class);
                    intent.putExtra("WhereToLogin", "topicmain");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TihuiClubListActivity.this, TihuiMyClubListActivity.class);
                    startActivity(intent);
                }
            }
        }, 15);
        sf_main = (SwipeRefreshLayout) findViewById(R.id.sf_main);
        rc_main = (RecyclerView) findViewById(R.id.rc_main);
        et_words = (ClearEditText) findViewById(R.id.et_words);
        et_words.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key acts. Blank or whitespace-only text shows a toast, and
                // trimmed text goes to the search screen as filter. Returning false leaves the key
                // to the default handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (StringUtils.isEmpty(et_words.getText().toString().trim())) {
                        ToastUtils.toast(getApplicationContext(), "请输入搜索内容");
                    } else {
                        Intent intent = new Intent(TihuiClubListActivity.this, TihuiClubSearchListActivity.class);
                        intent.putExtra("filter", et_words.getText().toString().trim());
                        startActivity(intent);
                    }
                }
                return false;
            }
        });
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rc_main.setLayoutManager(linearLayoutManager);
        sf_main.setSize(SwipeRefreshLayout.DEFAULT);
        sf_main.setProgressViewEndTarget(true, 200);
        sf_main.setColorSchemeResources(R.color.round_corner_filter_green, R.color.btn_login_normal, R.color.btn_green_noraml, R.color.btn_answer_pressed);
        sf_main.setOnRefreshListener(this);
        // Both branches give the create-club button the same rules. Not logged in opens login, and
        // a saved tel that is not a cell phone number opens the phone screen. Otherwise the create
        // screen starts for a result with request code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            tab_main = (AppBarLayout) findViewById(R.id.tab_main);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!LocalUtils.isSuZhouUserLogin()) {
                        ToastUtils.toast(TihuiClubListActivity.this, getString(R.string.need_login_tip));
                        Intent intent = new Intent(TihuiClubListActivity.this, SuzhouLoginActivity.class);
                        intent.putExtra("WhereToLogin", "topicdital");
                        startActivity(intent);
                    } else if (RegexUtils.isCellPhone(LocalUtils.getSuZhouUserData("tel"))) {
                        Intent intent = new Intent(TihuiClubListActivity.this, TihuiCreateClubActivity1.class);
                        startActivityForResult(intent, 100);

                    } else {
                        startActivity(new Intent(TihuiClubListActivity.this, SuzhouMyCellphoneActivity.class));
                    }

                }
            });
        } else {
            TextView tv_fab = (TextView) findViewById(R.id.tv_fab);
            tv_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LocalUtils.isSuZhouUserLogin()) {
                        ToastUtils.toast(TihuiClubListActivity.this, getString(R.string.need_login_tip));
                        Intent intent = new Intent(TihuiClubListActivity.this, SuzhouLoginActivity.class);
                        intent.putExtra("WhereToLogin", "topicdital");
                        startActivity(intent);
                    } else if (RegexUtils.isCellPhone(LocalUtils.getSuZhouUserData("tel"))) {
                        Intent intent = new Intent(TihuiClubListActivity.this, TihuiCreateClubActivity1.class);
                        startActivityForResult(intent, 100);

                    } else {
                        startActivity(new Intent(TihuiClubListActivity.this, SuzhouMyCellphoneActivity.class));
                    }
                }
            });
        }
        // The listener both pages and retries: while no page is held, any scroll state change
        // resets to page 1 and calls getList again.
        rc_main.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (tihuiClubListDao != null && tihuiClubListDao.clubMainList != null) {
                    // The next page loads once scrolling stops, no request is showing, the last
                    // visible item is within two of the end and the item count differs from
                    // totalRow. With 10 items, totalRow 25 and lastVisibleItem 8: 8 + 2 >= 10 and
                    // 10 != 25, so pageNum becomes 2.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !sf_main.isRefreshing() && lastVisibleItem + 2 >= linearLayoutManager.getItemCount() && linearLayoutManager.getItemCount() != tihuiClubListDao.clubMainList.totalRow) {
                        loadMore = true;
                        pageNum = pageNum + 1;
                        getList();
                    }
                    // Image loading pauses during a fling and resumes on any other state, but only
                    // once a page is held.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        Glide.with(DataApplication.getApp()).pauseRequests();
                    } else {
                        Glide.with(DataApplication.getApp()).resumeRequests();
                    }
                } else {
                    pageNum = 1;
                    loadMore = false;
                    getList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // First load: page 1 with loadMore false.
        getList();
    }

    /**
     * Shows the spinner on the calling thread. The scroll listener's isRefreshing check then
     * blocks another load-more until handler hides the spinner again.
     */
    private void getList() {
        if (sf_main != null) {
            sf_main.setRefreshing(true);
        }
        // These copies make the request and the arg1 flag use the mode and page of this call, even
        // if the fields change before the thread runs.
        final boolean more = loadMore;
        final int page = pageNum;
        new SafeThread() {
            @Override
            public void runSafe() {
                try {
                    List<NameValuePair> pairs = new ArrayList<>();
                    pairs.add(new BasicNameValuePair("pn", page + ""));
                    pairs.add(new BasicNameValuePair("ps", "10"));
                    pairs.add(new BasicNameValuePair("longitude", longitude));
                    pairs.add(new BasicNameValuePair("latitude", latitude));
                    pairs.add(new BasicNameValuePair("area_id", "-1".equals(area_id) ? "99" : area_id));
                    // A null result, a body that is not JSON, or any exception while building the
                    // request or parsing, ends in message -1.
                    String result = HttpUtils.post("http://club.example/club/mainPage", pairs, true);
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt(ConsCode.STATUSCODE, -1) == ConsCode.SUCCESS) {
                                Gson gson = new Gson();
                                // Only parsing runs on the worker thread. The parsed page goes to
                                // case 1, which appends it or replaces the DAO on the handler's
                                // thread.
                                TihuiClubListDao parsed = gson.fromJson(result, TihuiClubListDao.class);
                                // For load more, message 1 carries arg1 1 with only the new page's
                                // list; otherwise it carries arg1 0 with the whole parsed
                                // response. If a load-more response has no clubMainList, reading
                                // its list throws and the outer catch sends -1.
                                handler.obtainMessage(1, more ? 1 : 0, 0, more ? parsed.clubMainList.list : parsed).sendToTarget();
                            } else if(jsonObject.optInt(ConsCode.STATUSCODE, -1)==-19){
                                if(jsonObject.isNull("clubMainList")){
                                    handler.sendEmptyMessage(-1000);
                                }else{
                                    Gson gson = new Gson();
                                    TihuiClubListDao parsed = gson.fromJson(result, TihuiClubListDao.class);
                                    handler.obtainMessage(1, more ? 1 : 0, 0, more ? parsed.clubMainList.list : parsed).sendToTarget();
                                }

                            }else{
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

    /**
     * Built with no Looper argument, so it runs on the thread that creates the activity, where
     * views may be touched. Every message, whatever its code, ends by hiding the refresh spinner.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Load more appends the new page to the list the current adapter already
                    // holds, so notifyDataSetChanged shows it. A first page replaces the whole DAO.
                    if (msg.arg1 == 1) {
                        tihuiClubListDao.clubMainList.list.addAll((List<TihuiClubListDao.ClubMainListBean.ListBean>) msg.obj);
                    } else {
                        // Dropping the adapter makes a new one be built below, because the old
                        // adapter still points at the previous DAO's list.
                        tihuiClubListAdapter = null;
                        tihuiClubListDao = (TihuiClubListDao) msg.obj;
                    }
                    // This branch is chosen on the merged list, so after a load-more it is taken
                    // whenever earlier pages had rows.
                    if (tihuiClubListDao.clubMainList != null && tihuiClubListDao.clubMainList.list.size() > 0) {
                        if (tihuiClubListAdapter != null) {
                            tihuiClubListAdapter.notifyDataSetChanged();
                        } else {
                            tihuiClubListAdapter = new TihuiClubListAdapter(TihuiClubListActivity.this, tihuiClubListDao.clubMainList.list, false);
                            rc_main.setAdapter(tihuiClubListAdapter);
                        }
                        // The click listener is set again after each page. It looks up the row in
                        // the held DAO at click time, so appended rows map to the right club.
                        tihuiClubListAdapter.setOnItemClickListener(new TihuiClubListAdapter.OnItemClickListener() {
                            @Override
                            public void click(View v) {
                                int position = rc_main.getChildAdapterPosition(v);
                                TihuiClubListDao.ClubMainListBean.ListBean listBean = tihuiClubListDao.clubMainList.list.get(position);
                                Intent intent = new Intent(TihuiClubListActivity.this, TihuiClubDetailActivity.class);
                                intent.putExtra("id", listBean.id);
                                intent.putExtra("is_son", listBean.is_son);
                                intent.putExtra("parent_id", listBean.parent_id);
                                intent.putExtra("is_member", listBean.is_member);
                                startActivity(intent);
                            }
                        });
                    } else {
                        // An empty or missing list hides the app bar and binds an adapter built with
                        // the last argument true, which never reads the list.
                        if (tab_main != null) {
                            tab_main.setVisibility(View.GONE);
                        }
                        // This local adapter hides the field of the same name, so the field keeps
                        // its earlier value.
                        TihuiClubListAdapter tihuiClubListAdapter = new TihuiClubListAdapter(TihuiClubListActivity.this, tihuiClubListDao.clubMainList == null ? null : tihuiClubListDao.clubMainList.list, true);
                        rc_main.setAdapter(tihuiClubListAdapter);
                    }
                    break;
                // The no-data status hides the app bar and shows the empty adapter, like the empty
                // branch of case 1, and leaves pageNum as it is.
                case -1000:
                    ToastUtils.toast("暂无数据");
                    if (tab_main != null) {
                        tab_main.setVisibility(View.GONE);
                    }
                    // No page with a list may have arrived yet; the empty adapter never reads it.
                    TihuiClubListAdapter tihuiClubListAdapter = new TihuiClubListAdapter(TihuiClubListActivity.this, tihuiClubListDao == null || tihuiClubListDao.clubMainList == null ? null : tihuiClubListDao.clubMainList.list, true);
                    rc_main.setAdapter(tihuiClubListAdapter);
                    break;
                case -1:
                    // This reads the field, not the copy taken in getList. If page 3 fails,
                    // pageNum goes back to 2, so the next qualifying scroll asks for page 3 again.
                    // A failed first page leaves pageNum at 1.
                    if (loadMore) {
                        pageNum--;
                    }
                    ToastUtils.toast("数据获取失败！");
                    break;
            }
            if (sf_main != null) {
                sf_main.setRefreshing(false);
            }
        }
    };

    @Override
    public void onRefresh() {
        loadMore = false;
        pageNum = 1;
        getList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so a result of 100 from any screen started for a result
        // reloads page 1.
        if (resultCode == 100) {
            loadMore = false;
            pageNum = 1;
            getList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
