/*
 * Lists referees page by page, optionally filtered by sport, with pull-down to reload and pull-up
 * to fetch the next page. Sport tabs and the sport picker's result call searchType, which resets
 * to page 1 and fetches. getCoachList empties the list when needClear is set and requests page
 * pageNumber of pageSize items on a SafeThread. Responses reach CoachListHandler as 250 (data), -1
 * (failure) or -1000 (no data). Pull gestures go through loadData, which after a 700 ms pause
 * sends 0 or 1 to the same handler. pageNumber, needClear, isFirstPage and the list are set by the
 * handler or click listeners before each request, and the fetch thread reads pageNumber and
 * searchType.
 */
package com.ixmevio.zhenjiang.activity.referee;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.activity.common.SportTypeActivity;
import com.ixmevio.zhenjiang.bean.RefereeListItemBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhenJiangRefereeActivity extends SuZhouSafeActivity implements View.OnClickListener {

    /**
     * 裁判数据
     */
    List<RefereeListItemBean> dataItemList = new ArrayList<>();

    /**
     * Created when a first page arrives and bound to dataItemList; later pages only notify it.
     */
    private ZhenJiangRefereeAdapter dAdapter;
    /* 列表 */
    private PullToRefreshListView refereeListView;
    private ProgressDialog mypdialog;//进度条

    private LinearLayout allContainer;
    private LinearLayout footballContainer;
    private LinearLayout basketballContainer;
    private LinearLayout badmintonContainer;
    private LinearLayout pingpongContainer;
    private LinearLayout moreContainer;

    /* 下拉刷新 */
    private boolean isFirstPage = true;
    /* 条数和页数 */
    private int pageNumber = 1;
    /**
     * Used both in the request URL and in the end-of-data check in the handler.
     */
    private int pageSize = 10;


    /**
     * Null or empty means no sport filter, which selects the unfiltered list endpoint.
     */
    private String searchType;

    private SafeHandler handler = new CoachListHandler();

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.activity_zhen_jiang_referee);
        refereeListView = ((PullToRefreshListView) findViewById(R.id.autolistview));
        allContainer = (LinearLayout) findViewById(R.id.all_container);
        footballContainer = (LinearLayout) findViewById(R.id.football_container);
        basketballContainer = (LinearLayout) findViewById(R.id.basketball_container);
        badmintonContainer = (LinearLayout) findViewById(R.id.badminton_container);
        pingpongContainer = (LinearLayout) findViewById(R.id.pingpong_container);
        moreContainer = (LinearLayout) findViewById(R.id.more_container);


        // An empty type clears the filter and shows referees of every sport.
        allContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhenJiangRefereeActivity.this.searchType("");
            }
        });
        footballContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhenJiangRefereeActivity.this.searchType("足球");
            }
        });
        basketballContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhenJiangRefereeActivity.this.searchType("篮球");

            }
        });

        badmintonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhenJiangRefereeActivity.this.searchType("羽毛球");
            }
        });
        pingpongContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhenJiangRefereeActivity.this.searchType("乒乓球");

            }
        });
        moreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZhenJiangRefereeActivity.this, SportTypeActivity.class);
                // The chosen sport comes back through onActivityResult under SPORT_TYPE_CODE.
                ZhenJiangRefereeActivity.this.startActivityForResult(intent, SPORT_TYPE_CODE);
            }
        });
        // Starts with both directions enabled; each data response narrows this to pull-down only
        // once the last page is reached.
        refereeListView.setMode(PullToRefreshBase.Mode.BOTH);
        refereeListView.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉加载更多...");
        refereeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 0 reloads from page 1 and 1 loads the next page; both are handled in
                // CoachListHandler after loadData's delay.
                loadData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(1);
            }
        });
        mypdialog = DrawUtils.makeProgressDialog(this);
        setBarTitle(getString(R.string.referee_activity_bar_name));
        // The right-hand header icon opens the referee search screen.
        mHeaderLayout.initRightImage(R.drawable.searchfriend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(ZhenJiangRefereeActivity.this, ZhenJiangRefereeSearchActivity.class);
                ZhenJiangRefereeActivity.this.startActivity(intent1);
            }
        });
        // The first load runs with searchType still null, so it uses the unfiltered endpoint on
        // page 1.
        getCoachList();
    }


    private static final int SPORT_TYPE_CODE = 100;

    /**
     * For example, tapping the football tab sets "足球", returns to page 1 and clears the current
     * rows before fetching.
     */
    private void searchType(String type) {
        this.searchType = type;
        pageNumber = 1;
        needClear = true;
        this.getCoachList();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 获取裁判列表
     */
    public void getCoachList() {
        if (mypdialog != null) {
            mypdialog.show();
        }
        // Rows are cleared and the adapter notified before the request starts, so old results
        // vanish while the new ones load.
        if (needClear) {
            dataItemList.clear();
            if (dAdapter != null) {
                dAdapter.notifyDataSetChanged();
            }
        }
        new SafeThread() {

            @Override
            public void runSafe() {
                String urlString;
                // A filter builds a path of page, size and type, such as page 1 of 10 football
                // referees as 1-10-足球.
                if (ZhenJiangRefereeActivity.this.searchType != null && !ZhenJiangRefereeActivity.this.searchType.equals("")) {
                    urlString = HttpUtils.post("http://api.example/referee/typeReferee/" + pageNumber + "-" + pageSize+"-"+ZhenJiangRefereeActivity.this.searchType, true);
                } else {
                    urlString = HttpUtils.post("http://api.example/referee/getList/" + pageNumber + "-" + pageSize, true);
                }

                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(urlString);
                        int statusCode = jsonObject.optInt("statusCode");
                        if (statusCode == ConsCode.SUCCESS) {
                            Message msg = new Message();
                            msg.what = 250;
                            msg.obj = urlString;
                            handler.sendMessage(msg);
                        } else if (jsonObject.optInt(ConsCode.STATUSCODE, -1) == -19) {
                            JSONObject stadium = jsonObject.optJSONObject("stadium");
                            if (stadium == null) {
                                handler.sendEmptyMessage(-1000);
                            } else {
                                Message msg = new Message();
                                msg.what = 250;
                                msg.obj = urlString;
                                handler.sendMessage(msg);
                            }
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

    private void loadData(final int what) {
        new SafeThread() {

            @Override
            public void runSafe() {
                try {
                    // The pause comes before the handler message, so the refresh indicator stays
                    // visible for at least 700 ms.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The message is taken from the handler's pool and carries only the 0 or 1 request
                // code.
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 裁判列表列项键事件
     */
    class CoachListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Positions are one ahead of list indexes, so row 1 opens the first referee; any
                // failure is only logged.
                Long refereeId = dataItemList.get(position - 1).getId();
                Intent intent = ZhenJiangRefereeDetailActivity.createIntent(ZhenJiangRefereeActivity.this, refereeId);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 适配处理
     */
    class CoachListHandler extends SafeHandler {
        @Override
        public void handleMessageSafe(Message msg) {
            switch (msg.what) {
                case -1:
                    ToastUtils.toast("加载失败");
                    // A failed next-page request undoes the increment so the next pull-up retries
                    // the same page; for example, page 3 goes back to 2.
                    if (!needClear && pageNumber > 1) pageNumber--;
                    if (refereeListView != null) refereeListView.onRefreshComplete();
                    break;
                case -1000:
                    ToastUtils.toast("暂无数据");
                    if (refereeListView != null) {
                        // Only a fresh load drops the adapter; for a failed next page the rows
                        // already shown stay.
                        if (needClear)
                            refereeListView.setAdapter(null);
                        refereeListView.onRefreshComplete();
                    }
                    if (!needClear && pageNumber > 1) pageNumber--;
                    break;
                case 250:
                    // A fresh load empties the current rows before the response is applied.
                    if (ZhenJiangRefereeActivity.this.needClear) {
                        dataItemList.clear();
                    }

                    List<RefereeListItemBean> newCoachItemBean = GsonUtil.GsonToResponseBean(RefereeListItemBean.class, (String) msg.obj).getList();
                    // On the first page the list is replaced and a new
                    // adapter is bound; otherwise the page is appended to the list the adapter
                    // already holds.
                    if (isFirstPage) {
                        // The parsed list object itself becomes dataItemList, so the adapter and
                        // click listener work on the response's list.
                        dataItemList = newCoachItemBean;
                        dAdapter = new ZhenJiangRefereeAdapter(getApplicationContext(),
                                dataItemList);
                        refereeListView.setAdapter(dAdapter);
                        refereeListView.setOnItemClickListener(new CoachListItemClickListener());
                        isFirstPage = false;
                    } else {
                        dataItemList.addAll(newCoachItemBean);
                        dAdapter.notifyDataSetChanged();
                    }

                    refereeListView.onRefreshComplete();
                    // Fewer rows than pages times size means the last page was reached; for
                    // example, page 2 at 10 per page expects 20, and 17 rows turns pull-up off,
                    // leaving only pull-down.
                    if (dataItemList.size() < pageNumber * pageSize) {
                        refereeListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        refereeListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    break;
                case 0:
                    refereeListView.onRefreshComplete();
                    // Reload returns to page 1 with a fresh adapter and cleared rows.
                    isFirstPage = true;
                    needClear = true;
                    pageNumber = 1;
                    getCoachList();
                    // Returning here skips the dismissal, since getCoachList has just shown the
                    // dialog for the new request.
                    return;
                case 1:
                    // needClear is set false so the next page is appended to the rows already
                    // shown.
                    pageNumber++;
                    needClear = false;
                    getCoachList();
                    return;

            }
            // Every message except 0 and 1, which start a fetch, closes the progress dialog.
            if (mypdialog != null) {
                mypdialog.dismiss();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the sport picker applies the "type" extra as the new filter.
        if (resultCode == RESULT_OK && requestCode == SPORT_TYPE_CODE) {
            searchType(data.getStringExtra("type"));

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen directly and reports the key as not consumed.
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
