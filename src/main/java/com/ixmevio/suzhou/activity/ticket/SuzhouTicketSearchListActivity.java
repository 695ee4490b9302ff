/*
 * Lets the user search tickets by keyword, page through the results and keep a local history of
 * past search terms. A search starts from the IME search key, the search label or a history row:
 * each resets paging and calls getsearch. getsearch records the term, posts the words, pn and
 * ps=10 fields on a background thread, and sends the outcome to the handler as a message code. The
 * handler parses the JSON with Gson and either replaces the list or appends a page, depending on
 * the needClear and myflag fields set before the call. Pull gestures go through loadData, which
 * after a delay posts a refresh code that the same handler turns into a new getsearch call.
 */
package com.ixmevio.suzhou.activity.ticket;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.index.XDbUtils;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 蘇州馆  门票搜索结果列表
 *
 */
public class SuzhouTicketSearchListActivity extends SafeActivity {

    /**
     * Sets up the layout and the history database before init, so the history list, its footer and
     * db all exist when getHistory runs at the end.
     */
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_stadium_search_activity);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        lv_history = (ListView) findViewById(R.id.lv_history);
        line_empty = (LinearLayout) findViewById(R.id.line_empty);
        // Footer row under the history list: tapping it deletes every stored TicketBean row and
        // hides the list without rebuilding its adapter.
        View view = View.inflate(this, R.layout.suzhou_search_foot_item, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    db.delete(TicketBean.class);
                    lv_history.setVisibility(View.GONE);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        lv_history.addFooterView(view);
        setBarTitle("搜索");
        // db must be assigned before getHistory below and before any history click handler can
        // run.
        DbManager.DaoConfig daoConfig = XDbUtils.getDaoConfig();
        db = x.getDb(daoConfig);
        init();
        mypdialog = DrawUtils.makeProgressDialog(this);
        searchCet.setHintTextColor(Color.parseColor("#808080"));
        searchCet.requestFocus();
        searchCet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the emptied-box case is handled: clearing the text re-reads history if it
                // is hidden and hides the results list, while typing never starts a search.
                String searchText = s.toString().trim();
                if (searchText.length() <= 0) {
                    if (lv_history.getVisibility() != View.VISIBLE) {
                        getHistory();
                    }
                    searchFccLv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //初始化搜索历史
        getHistory();
    }

    ClearEditText searchCet;
    TextView sfccTvSc;
    PullToRefreshListView searchFccLv;
    ListView lv_history;
    private LinearLayout line_empty;
    private DbManager db;
    private MyHistoryAdapter myHistoryAdapter;
    private InputMethodManager imm;

    /**
     * Looks up the search views and binds input: pull gestures go through loadData, while the
     * search key and the search label start a fresh first-page search.
     */
    public void init() {
        searchCet = (ClearEditText) findViewById(R.id.search_cet);
        sfccTvSc = (TextView) findViewById(R.id.sfcc_tv_sc);
        searchFccLv = (PullToRefreshListView) findViewById(R.id.search_fcc_lv);

        // BOTH allows pull-down refresh and pull-up paging; the handler narrows this to
        // PULL_FROM_START once the last page has been reached.
        searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
        searchFccLv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
        searchFccLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(PULLDOWN_REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(PULLUP_REFRESH);
            }

        });

        searchCet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!StringUtils.isEmpty(searchCet.getText().toString().trim())) {
                        // The three fields together mark a fresh search: ask for the first page,
                        // replace the current data and build a new adapter when the result
                        // arrives.
                        pagNum = 1;
                        needClear = true;
                        myflag = true;
                        getsearch();
                    } else {
                        ToastUtils.toast("搜索内容不能为空！！");
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        sfccTvSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label also acts as a close button: it searches only when its text equals the
                // search label, otherwise the screen finishes.
                if (sfccTvSc.getText().equals("搜索")) {
                    pagNum = 1;
                    needClear = true;
                    myflag = true;
                    getsearch();
                } else {
                    finish();
                }
            }
        });

    }

    /**
     * Moves the current term to the newest end of the history. Every stored row with the same name
     * is dropped, the table is rewritten from the remaining rows, then the term is saved again;
     * for example, stored [a, b, a, c] with term a becomes [b, c, a]. An empty term saves nothing
     * but still hides the history list.
     */
    private void saveHistory() {
        lv_history.setVisibility(View.GONE);
        String name = searchCet.getText().toString().trim();
        if (!StringUtils.isEmpty(name)) {
            try {
                List<TicketBean> findAll = db.findAll(TicketBean.class);
                // A copy-on-write list lets the loop below remove entries while iterating, because
                // each iteration walks a snapshot.
                List<TicketBean> findAll2 = new CopyOnWriteArrayList<TicketBean>();
                if (findAll != null && findAll.size() > 0) {
                    for (TicketBean history : findAll) {
                        findAll2.add(history);
                    }
                    int size = findAll2.size();
                    if (size > 0) {
                        for (TicketBean history : findAll2) {
                            if (history.name.equals(name)) {
                                findAll2.remove(history);
                            }
                        }
                        // The table is cleared and refilled so the surviving rows keep their
                        // relative order ahead of the term saved next.
                        db.delete(TicketBean.class);
                        db.save(findAll2);
                    }
                }
                TicketBean bean = new TicketBean();
                bean.name = name;
                db.save(bean);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取搜索历史
     */
    private void getHistory() {
        try {
            List<TicketBean> findAll = db.findAll(TicketBean.class);
            final List<String> names = new ArrayList<String>();
            // With no stored rows nothing changes, so the list keeps its previous visibility and
            // adapter.
            if (findAll != null && findAll.size() > 0) {
                int size = findAll.size();
                // Copies names in reverse storage order so the newest term comes first; stored [b,
                // c, a] yields [a, c, b].
                int num = -1;
                for (; size > 0; size--) {
                    num++;
                    names.add(num, findAll.get(size - 1).name);
                }
                lv_history.setVisibility(View.VISIBLE);
                line_empty.setVisibility(View.GONE);
                myHistoryAdapter = new MyHistoryAdapter(names);
                lv_history.setAdapter(myHistoryAdapter);
                // The listener reads this call's names list, the same instance the adapter edits
                // on row deletion, so click positions stay aligned with what is shown.
                lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        pagNum = 1;
                        needClear = true;
                        myflag = true;
                        // Setting a non-empty text fires onTextChanged, which then leaves the
                        // views untouched.
                        searchCet.setText(names.get(position));
                        getsearch();
                        imm.hideSoftInputFromWindow(searchCet.getWindowToken(), 0);
                    }
                });
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the next result replaces the data and false for a page appended by pull-up; the
     * failure branches use it to decide whether to roll back pagNum.
     */
    private boolean needClear = true;
    private TicketSearchDao ticketSearchDao;
    private ProgressDialog mypdialog;
    /**
     * True until the first page of a search is shown: while true the handler builds a new adapter,
     * and afterwards it appends and notifies.
     */
    private boolean myflag = true;
    /**
     * 1-based page number sent as pn; raised before a pull-up request and lowered again if that
     * request fails or returns no result.
     */
    private int pagNum = 1;

    /**
     * Saves the term, shows the progress dialog, then requests page pagNum on a SafeThread. The
     * response reaches the UI only as handler messages: RESULTCODE with the raw JSON,
     * NORESULTCODE, or DEFAULTCODE for an empty body, a parse error or any other status.
     */
    public void getsearch() {

        saveHistory();
        if (mypdialog != null) {
            mypdialog.show();
        }
        new SafeThread() {
            @Override
            public void runSafe() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("words", searchCet.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("pn", "" + pagNum));
                // Page size 10 must match the pagNum * 10 check in the handler that detects the
                // last page.
                nameValuePairs.add(new BasicNameValuePair("ps", "10"));
                String string = HttpUtils.post("http://api.example/ticket/getSearchList", nameValuePairs);
                if (!StringUtils.isEmpty(string)) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        int code = jsonObject.optInt("statusCode");
                        if (code == ConsCode.SUCCESS) {
                            Message message = Message.obtain();
                            message.obj = string;
                            message.what = RESULTCODE;
                            handler.sendMessage(message);
                        } else if (code == NORESULTCODE) {
                            handler.sendEmptyMessage(NORESULTCODE);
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

    private static final int DEFAULTCODE = -1;//请求失败
    private static final int NORESULTCODE = -6;   //无搜索结果
    /**
     * Message code whose obj carries the successful response body.
     */
    private static final int RESULTCODE = 11;

    private TicketSearchAdapter myAdapter2;
    /**
     * Device position read whenever a result adapter is created, used for the per-row distance.
     */
    private double latitude;
    private double longitude;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULTCODE:
                    // A fresh search empties the old list and replaces it with the new parse; a
                    // page load keeps the existing object so the branch below can append to it.
                    if (needClear) {
                        if (ticketSearchDao != null && ticketSearchDao.ticket.list != null) {
                            ticketSearchDao.ticket.list.clear();
                        }
                        ticketSearchDao = new Gson().fromJson((String) msg.obj, TicketSearchDao.class);
                    }
                    if (myflag) {
                        if (ticketSearchDao.ticket.list != null && ticketSearchDao.ticket.list.size() > 0) {
                            searchFccLv.setVisibility(View.VISIBLE);
                            line_empty.setVisibility(View.GONE);
                            myAdapter2 = new TicketSearchAdapter();
                            searchFccLv.setAdapter(myAdapter2);
                            searchFccLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Positions from this listener are one higher than the data
                                    // index, hence the minus one.
                                    TicketSearchDao.TicketBean.ListBean listBean = ticketSearchDao.ticket.list.get(position - 1);
                                    Intent intent = new Intent(SuzhouTicketSearchListActivity.this, SuzhouTicketDetailActivity.class);
                                    intent.putExtra("id", "" + listBean.id);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            searchFccLv.setVisibility(View.GONE);
                            line_empty.setVisibility(View.VISIBLE);
                        }
                        // Later RESULTCODE messages for this search append to the list instead of
                        // rebuilding the adapter.
                        myflag = false;
                    } else {
                        TicketSearchDao ticketSearchDaoMore = new Gson().fromJson((String) msg.obj, TicketSearchDao.class);
                        if (ticketSearchDaoMore.ticket.list != null) {
                            ticketSearchDao.ticket.list.addAll(ticketSearchDaoMore.ticket.list);
                        }
                        myAdapter2.notifyDataSetChanged();
                    }
                    searchFccLv.onRefreshComplete();
                    // A short page ends paging: after page 2 the list needs 20 rows to keep
                    // pull-up, so 15 rows switch the mode to pull-down only.
                    if (ticketSearchDao.ticket.list == null || ticketSearchDao.ticket.list.size() < pagNum * 10) {
                        searchFccLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
                case DEFAULTCODE:    //默认错误处理
                    ToastUtils.toast("获取数据失败！！");
                    searchFccLv.onRefreshComplete();
                    // A failed page load rolls pagNum back so the next pull-up asks for the same
                    // page again.
                    if (!needClear) {
                        pagNum--;
                    }
                    break;
                case NORESULTCODE:
                    searchFccLv.onRefreshComplete();
                    // No match on a fresh search shows the empty view; on a page load it only
                    // undoes the page increment and disables further pull-up.
                    if (needClear) {
                        searchFccLv.setVisibility(View.GONE);
                        line_empty.setVisibility(View.VISIBLE);
                    } else {
                        pagNum--;
                        searchFccLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    break;
                // Refresh codes come from loadData; their paging fields are set here, on the main
                // thread, before the search is sent.
                case PULLDOWN_REFRESH:
                    pagNum = 1;
                    myflag = true;
                    needClear = true;
                    getsearch();
                    break;
                case PULLUP_REFRESH:
                    // myflag is left as is, so once a first page has been shown the result goes to
                    // the append branch.
                    pagNum++;
                    needClear = false;
                    getsearch();
                    break;
            }
            // This runs after every message type but the refresh cases, which have just called
            // getsearch.
            if (mypdialog != null && msg.what != PULLDOWN_REFRESH && msg.what != PULLUP_REFRESH) {
                mypdialog.dismiss();
            }
        }
    };

    /**
     * Reads rows straight from ticketSearchDao.ticket.list, so appended pages only need
     * notifyDataSetChanged; the constructor refreshes the stored device position used for
     * distances.
     */
    class TicketSearchAdapter extends BaseAdapter {
        public TicketSearchAdapter() {
            latitude = PositionManager.getInstance().getLatitude();
            longitude = PositionManager.getInstance().getLongitude();
        }

        @Override
        public int getCount() {
            return ticketSearchDao.ticket.list == null ? 0 : ticketSearchDao.ticket.list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TicketViewHolder myholder;
            if (convertView == null) {
                // Child views are looked up once per inflated row and kept in its tag, then reused
                // when the row is recycled.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.suzhou_stadium_list_item, null, false);
                myholder = new TicketViewHolder();
                myholder.iv_suzhou_list_item_coupons = (ImageView) convertView.findViewById(R.id.iv_suzhou_list_item_coupons);
                myholder.iv_suzhou_list_item_img = (ImageView) convertView.findViewById(R.id.iv_suzhou_list_item_img);
                myholder.tv_suzhou_list_item_name = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_name);
                myholder.tv_suzhou_list_item_visitor = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_visitor);
                myholder.tv_suzhou_list_item_location = (TextView) convertView.findViewById(R.id.tv_suzhou_list_item_location);
                convertView.setTag(myholder);
                AutoUtils.autoSize(convertView);
            } else {
                myholder = (TicketViewHolder) convertView.getTag();
            }
            TicketSearchDao.TicketBean.ListBean listBean = ticketSearchDao.ticket.list.get(position);
            myholder.tv_suzhou_list_item_name.setText(listBean.title);
            myholder.tv_suzhou_list_item_visitor.setVisibility(View.VISIBLE);
            myholder.tv_suzhou_list_item_visitor.setText("" + listBean.price + "元");

            // distanceBetween writes metres into results[0]; dividing by 1000 and rounding gives
            // whole kilometres, so 2499 m shows 2km and 2500 m shows 3km.
            float[] results = new float[2];
            Location.distanceBetween(listBean.latitude, listBean.longitude, latitude, longitude, results);
            int resultDou = Math.round(results[0] / 1000);
            myholder.tv_suzhou_list_item_location.setText(listBean.stadium + " (" + resultDou + "km)");
            if (!StringUtils.isEmpty(listBean.img)) {
                // An image path without http, in any letter case, is treated as relative and
                // prefixed with the file host.
                if (!listBean.img.toLowerCase().contains("http")) {
                    ImageLoader.getInstance().displayImage("http://www.api.example/file" + listBean.img, myholder.iv_suzhou_list_item_img, DataApplication.getApp().options);
                } else {
                    ImageLoader.getInstance().displayImage(listBean.img, myholder.iv_suzhou_list_item_img, DataApplication.getApp().options);
                }
                myholder.iv_suzhou_list_item_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // Cancelling first keeps a pending load for a recycled row from replacing the
                // placeholder.
                ImageLoader.getInstance().cancelDisplayTask(myholder.iv_suzhou_list_item_img);
                myholder.iv_suzhou_list_item_img.setImageResource(R.drawable.replace);
            }
            return convertView;
        }
    }

    static class TicketViewHolder {
        ImageView iv_suzhou_list_item_coupons;
        ImageView iv_suzhou_list_item_img;
        TextView tv_suzhou_list_item_name;
        TextView tv_suzhou_list_item_visitor;
        TextView tv_suzhou_list_item_location;
    }

    static class HisViewHolder {
        ImageView iv_dele;
        TextView tv_his;
    }

    // 下拉刷新
    private static final int PULLDOWN_REFRESH = 0;
    // 上拉加载更多
    private static final int PULLUP_REFRESH = 1;

    /**
     * Waits 700 ms on a plain thread, then posts the refresh code to the handler, which does the
     * paging and the search on the main thread.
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
     * 蘇州馆   历史搜索列表展示数据的适配器
     *
     */
    class MyHistoryAdapter extends BaseAdapter {
        /**
         * Same list instance that the getHistory click listener reads, so removals here keep both
         * in step.
         */
        List<String> namesl;

        public MyHistoryAdapter(List<String> names) {
            namesl = names;
        }

        @Override
        public int getCount() {
            // Shows at most 10 terms even when more are stored.
            return namesl.size() < 10 ? namesl.size() : 10;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            HisViewHolder myholder;
            if (convertView == null) {
                myholder = new HisViewHolder();
                convertView = View.inflate(SuzhouTicketSearchListActivity.this, R.layout.suzhou_search_item, null);
                myholder.iv_dele = (ImageView) convertView.findViewById(R.id.iv_dele);
                myholder.tv_his = (TextView) convertView.findViewById(R.id.tv_his);
                convertView.setTag(myholder);
            } else {
                myholder = (HisViewHolder) convertView.getTag();
            }
            myholder.tv_his.setText(namesl.get(position));
            // The listener captures this row's position and is set again on every bind, so a
            // recycled row deletes its current term.
            myholder.iv_dele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myHistoryAdapter != null) {
                        try {
                            // Rewrites the table without any row named like this entry, which also
                            // removes duplicates of that name.
                            List<TicketBean> findAll = db.findAll(TicketBean.class);
                            List<TicketBean> findAll2 = new CopyOnWriteArrayList<TicketBean>();
                            for (TicketBean history : findAll) {
                                findAll2.add(history);
                            }
                            int size = findAll2.size();
                            if (size > 0) {
                                for (TicketBean history : findAll2) {
                                    if (history.name.equals(namesl.get(position))) {
                                        findAll2.remove(history);
                                    }
                                }
                                db.delete(TicketBean.class);
                                db.save(findAll2);
                            }
                            // Removing by index shifts later terms up; notifyDataSetChanged
                            // rebinds the rows so each listener gets its new position.
                            namesl.remove(position);
                            if (namesl.size() == 0) {
                                lv_history.setVisibility(View.GONE);
                            }
                            myHistoryAdapter.notifyDataSetChanged();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Dismisses the progress dialog so it is not left showing once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mypdialog != null) mypdialog.dismiss();
        super.onDestroy();
    }
}
