/*
 * Searches a remote train list by keyword, pages through the results ten at a time and keeps a
 * local search history. A search starts from the keyboard's search action, the search button, a
 * history tap or a pull gesture. Each of these sets pagNum, needClear and myflag and then calls
 * getsearch, which records the term, posts it on a background thread and hands the raw JSON to the
 * handler under a message code. The handler runs on the main thread: it either replaces the result
 * list and rebuilds the adapter or appends a page, then decides whether pull-up stays enabled.
 * History rows live in a TrainBean table in a DbManager database and are listed in reverse of
 * their stored order while the search box is empty.
 */
package com.ixmevio.suzhou.activity.index.train;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class SuzhouTrainSearchListActivity extends SafeActivity {

    /**
     * When true, the next successful result is parsed into trainSearchDao and replaces the
     * previous data; a pull-up sets it false so the page is appended instead, and a failed pull-up
     * uses it to know that pagNum must step back.
     */
    private boolean needClear = true;
    /**
     * Stays true until the first page of a search has been shown; while true, a result rebuilds
     * the adapter and its click listener, and after that later pages only notify the existing
     * adapter.
     */
    private boolean myflag = true;

    private ProgressDialog mypdialog;

    ClearEditText searchCet;
    TextView sfccTvSc;
    PullToRefreshListView searchFccLv;
    private TrainSearchAdapter myAdapter2;
    private TrainSearchDao trainSearchDao;

    private DbManager db;
    private InputMethodManager imm;

    ListView lv_history;
    private MyHistoryAdapter myHistoryAdapter;
    private LinearLayout line_empty;

    /**
     * Handler message codes; 0 and 1 are taken by the pull-to-refresh delays, so these values must
     * stay distinct from them.
     */
    private static final int RESULTCODE = 11;
    private static final int DEFAULTCODE = -1;
    private static final int NORESULTCODE = -6;

    /**
     * 1-based page number sent as pn; with ten items per page, page n should hold up to 10 * n
     * items in total.
     */
    private int pagNum = 1;// 第一页

    /**
     * Main-thread end of every request: codes 0 and 1 start a refresh or a next-page load, and the
     * other codes carry the outcome of getsearch.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Pull-down refresh restarts from page one and treats the result as a new
                    // search.
                    pagNum = 1;
                    myflag = true;
                    needClear = true;
                    getsearch();
                    break;
                case 1:
                    // Pull-up asks for the next page and appends it; the DEFAULTCODE case undoes
                    // this increment if the request fails.
                    pagNum++;
                    needClear = false;
                    getsearch();
                    break;
                case RESULTCODE: // 结束刷新
                    if (needClear) {
                        if (trainSearchDao != null) {
                            // Empties the old list before the parsed response replaces the whole
                            // object.
                            trainSearchDao.train.list.clear();
                        }
                        trainSearchDao = new Gson().fromJson((String) msg.obj,
                                TrainSearchDao.class);
                    }

                    if (myflag) {
                        // An empty first page swaps the list for the empty view instead of
                        // building an adapter.
                        if (trainSearchDao.train.list == null
                                || trainSearchDao.train.list.size() <= 0) {
                            searchFccLv.setVisibility(View.GONE);
                            line_empty.setVisibility(View.VISIBLE);
                        } else {
                            searchFccLv.setVisibility(View.VISIBLE);
                            line_empty.setVisibility(View.GONE);

                            // The adapter reads trainSearchDao on every call, so it reflects later
                            // appends without being recreated.
                            myAdapter2 = new TrainSearchAdapter();
                            searchFccLv.setAdapter(myAdapter2);

                            searchFccLv
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> arg0, View arg1,
                                                int position, long id) {
                                            // Item positions are one higher than list indexes
                                            // because the pull-to-refresh list puts its header row
                                            // first; position 2 opens list entry 1.
                                            TrainSearchDao.TrainBean.ListBean bean = SuzhouTrainSearchListActivity.this.trainSearchDao.train.list
                                                    .get(position - 1);
                                            Intent i = new Intent(SuzhouTrainSearchListActivity.this,
                                                    SuZhouTrainDetailActivity.class);
                                            i.putExtra("trainId", bean.id + "");
                                            startActivity(i);
                                        }
                                    });
                        }

                        // Later pages of the same search take the append branch below.
                        myflag = false;
                    } else {
                        TrainSearchDao nextPage = new Gson().fromJson(
                                (String) msg.obj, TrainSearchDao.class);
                        // A page with no list adds nothing, but the adapter is still notified.
                        if (nextPage.train.list != null) {
                            trainSearchDao.train.list
                                    .addAll(nextPage.train.list);
                        }
                        myAdapter2.notifyDataSetChanged();
                    }
                    searchFccLv.onRefreshComplete();
                    // A short total means the last page has arrived, so pull-up is turned off. On
                    // page 2, a list of 17 items is under 20 and leaves only pull-down, while 20
                    // items keep both directions.
                    if (trainSearchDao.train.list == null
                            || trainSearchDao.train.list.size() < 10 * pagNum) {
                        searchFccLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    break;
                case DEFAULTCODE:
                    // Only a failed next-page load steps pagNum back, so the next pull-up asks for
                    // the same page again; on a first-page failure pagNum stays 1.
                    if (!needClear) {
                        pagNum--;
                    }
                    ToastUtils.toast("获取数据失败！！");
                    searchFccLv.onRefreshComplete();
                    break;
                case NORESULTCODE:
                    // The server reported nothing found; the previous result data is kept but
                    // hidden behind the empty view.
                    searchFccLv.setVisibility(View.GONE);
                    line_empty.setVisibility(View.VISIBLE);
                    searchFccLv.onRefreshComplete();
                    break;
            }
            // Runs after every message but 0 and 1, which have just called getsearch, including
            // failures and the no-result code.
            if (mypdialog != null && msg.what != 0 && msg.what != 1) {
                mypdialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_stadium_search_activity);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        lv_history = (ListView) findViewById(R.id.lv_history);
        line_empty = (LinearLayout) findViewById(R.id.line_empty);
        // Footer under the history list; tapping it deletes every stored history row and hides the
        // list.
        View view = View.inflate(this, R.layout.suzhou_search_foot_item, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    db.delete(TrainBean.class);
                    lv_history.setVisibility(View.GONE);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        lv_history.addFooterView(view);
        setBarTitle("搜索");
        // 获取DbManager
        DbManager.DaoConfig config = XDbUtils.getDaoConfig();
        // Every history read and write below goes through this one database handle.
        db = x.getDb(config);

        // Finds the search views and wires their listeners; it must run before the TextWatcher
        // below, which uses searchCet and searchFccLv.
        init();
        // Shown by getsearch and dismissed by the handler once an outcome message arrives.
        mypdialog = DrawUtils.makeProgressDialog(this);
        searchCet.setHintTextColor(Color.parseColor("#808080"));
        searchCet.requestFocus();
        searchCet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Clearing the box brings the history back, reloading it only when it is hidden,
                // and hides the results without removing them from the layout.
                if (s.toString().trim().length() <= 0) {// 没有内容
                    if (lv_history.getVisibility() != View.VISIBLE)
                        getHistory();
                    searchFccLv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // History is shown on entry, before any search.
        getHistory();
    }

    public void init() {
        searchCet = (ClearEditText) findViewById(R.id.search_cet);
        sfccTvSc = (TextView) findViewById(R.id.sfcc_tv_sc);
        searchFccLv = (PullToRefreshListView) findViewById(R.id.search_fcc_lv);
        // Both pull directions start enabled; the handler narrows this after each result.
        searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
        // Sets the label for the bottom loading layout only, the one used by pull-up.
        searchFccLv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
        searchFccLv
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Both directions go through loadData, which waits and then posts code 0
                        // or 1 to the handler.
                        loadData(0);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        loadData(1);
                    }
                });

        searchCet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A blank or whitespace-only query is refused with a toast, and no request is
                // sent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!StringUtils.isEmpty(searchCet.getText().toString()
                            .trim())) {
                        pagNum = 1;
                        needClear = true;
                        myflag = true;
                        getsearch();
                    } else {
                        ToastUtils.toast("搜索内容不能为空！！");
                    }
                }
                // Returning false lets the editor's default handling of the action continue.
                return false;
            }
        });
        sfccTvSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the label reads 搜索 the button starts a new search; with any other label it
                // closes the screen. Unlike the keyboard action, this path does not check for an
                // empty query.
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
     * Moves the current query to the end of the history table. Every row with the same name is
     * removed, the table is rewritten with the rest, and then one new row is saved: for rows a, b,
     * c and query b, the table holds a, c and then b. An empty query saves nothing but still hides
     * the history list.
     */
    private void saveHistory() {
        lv_history.setVisibility(View.GONE);
        String his = searchCet.getText().toString().trim();
        if (!StringUtils.isEmpty(his)) {
            try {
                List<TrainBean> list = db
                        .findAll(TrainBean.class);

                // Iteration over a copy-on-write list works on a snapshot, so rows can be removed
                // from hisLi while looping over it.
                CopyOnWriteArrayList<TrainBean> hisLi = new CopyOnWriteArrayList<TrainBean>();
                if (list != null && list.size() > 0) {
                    for (TrainBean history : list) {
                        hisLi.add(history);
                    }

                    int siz = hisLi.size();
                    if (siz > 0) {
                        for (TrainBean history : hisLi) {
                            if (history.name.equals(his)) {
                                hisLi.remove(history);
                            }
                        }

                        // The whole table is cleared and rewritten rather than deleting single
                        // rows.
                        db.delete(TrainBean.class);
                        db.save(hisLi);
                    }
                }
                TrainBean history = new TrainBean();
                history.name = his;
                db.save(history);

            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    // 获取历史记录
    private void getHistory() {
        try {
            List<TrainBean> list = db
                    .findAll(TrainBean.class);
            final List<String> names = new ArrayList<>();
            // With no rows, the history list's visibility is left as it was.
            if (list != null && list.size() > 0) {

                int siz = list.size();
                int j = -1;
                // Reverses the stored order into names: with siz 3, i runs 3, 2, 1 while j runs 0,
                // 1, 2, so the last row from findAll becomes the first entry.
                for (int i = siz; i > 0; i--) {
                    j++;
                    TrainBean history = list.get(i - 1);
                    names.add(j, history.name);
                }
                lv_history.setVisibility(View.VISIBLE);
                line_empty.setVisibility(View.GONE);
                // The adapter keeps this same names list, so deletions it makes also shift what
                // the item click below reads.
                myHistoryAdapter = new MyHistoryAdapter(names);
                lv_history.setAdapter(myHistoryAdapter);
                lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        pagNum = 1;
                        needClear = true;
                        myflag = true;
                        // Setting non-empty text does not trigger the TextWatcher's history
                        // branch, and the flags above make this a fresh first-page search.
                        searchCet.setText(names.get(position));
                        getsearch();
                        imm.hideSoftInputFromWindow(
                                searchCet.getWindowToken(), 0);

                    }
                });
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers set pagNum, needClear and myflag first. This records the query, shows the progress
     * dialog and fetches one page off the main thread, leaving all view changes to the handler.
     */
    public void getsearch() {

        saveHistory();
        if (mypdialog != null) {
            mypdialog.show();
        }
        new SafeThread() {
            @Override
            public void runSafe() {
                String results = "";
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("words", searchCet.getText()
                        .toString().trim()));
                params.add(new BasicNameValuePair("pn", pagNum + ""));
                // Page size 10 matches the 10 * pagNum check the handler uses to detect the last
                // page.
                params.add(new BasicNameValuePair("ps", "10"));
                results = HttpUtils.post("http://api.example/train/getSearchList", params);
                if (!StringUtils.isEmpty(results)) {
                    try {
                        JSONObject jo = new JSONObject(results);
                        // Success passes the raw JSON on for Gson parsing and not-found shows the
                        // empty view; any other status, unparsable JSON or an empty response
                        // counts as a failure.
                        int statuCode = jo.optInt("statusCode");
                        if (statuCode == ConsCode.SUCCESS) {
                            Message msg = Message.obtain();
                            msg.obj = results;
                            msg.what = RESULTCODE;
                            handler.sendMessage(msg);
                        } else if (statuCode == ConsCode.ERR_NOT_FOUND) {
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

    /**
     * Posts what (0 for refresh, 1 for next page) to the handler after a 700 ms pause on a
     * separate thread.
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
     * Rows for the current search results, read straight from trainSearchDao each time, so
     * appended pages appear after notifyDataSetChanged.
     */
    class TrainSearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return trainSearchDao.train.list == null ? 0
                    : trainSearchDao.train.list.size();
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
            TrainViewHolder trainViewHolder = null;
            // Inflates and caches the child views once per recycled row; reused rows take them
            // from the tag.
            if (convertView == null) {
                trainViewHolder = new TrainViewHolder();
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.suzhou_stadium_list_item, null, false);
                trainViewHolder.iv_suzhou_list_item_coupons = (ImageView) convertView
                        .findViewById(R.id.iv_suzhou_list_item_coupons);
                trainViewHolder.iv_suzhou_list_item_img = (ImageView) convertView
                        .findViewById(R.id.iv_suzhou_list_item_img);
                trainViewHolder.tv_suzhou_list_item_name = (TextView) convertView
                        .findViewById(R.id.tv_suzhou_list_item_name);
                trainViewHolder.tv_suzhou_list_item_visitor = (TextView) convertView
                        .findViewById(R.id.tv_suzhou_list_item_visitor);

                trainViewHolder.tv_suzhou_list_item_location = (TextView) convertView
                        .findViewById(R.id.tv_suzhou_list_item_location);

                convertView.setTag(trainViewHolder);
                AutoUtils.autoSize(convertView);
            } else {
                trainViewHolder = (TrainViewHolder) convertView.getTag();
            }
            TrainSearchDao.TrainBean.ListBean bean = trainSearchDao.train.list
                    .get(position);
            trainViewHolder.tv_suzhou_list_item_name.setText(bean.name);
            trainViewHolder.tv_suzhou_list_item_visitor.setVisibility(View.VISIBLE);
            trainViewHolder.tv_suzhou_list_item_visitor.setText(bean.price
                    + "元");
            trainViewHolder.tv_suzhou_list_item_location.setText("成交："
                    + (bean.volume));
            // An empty image path cancels any load still pending for a recycled row, so that load
            // cannot overwrite the placeholder.
            if (StringUtils.isEmpty(bean.img)) {
                ImageLoader.getInstance().cancelDisplayTask(trainViewHolder.iv_suzhou_list_item_img);
                trainViewHolder.iv_suzhou_list_item_img
                        .setImageResource(R.drawable.replace);
            } else {
                // Paths that lack http, in any letter case, are treated as relative and get the
                // file host prefixed; full URLs load as given.
                if (!bean.img.toLowerCase().contains("http")) {
                    ImageLoader.getInstance().displayImage("http://www.example/file" + bean.img, trainViewHolder.iv_suzhou_list_item_img,
                            DataApplication.getApp().options);
                } else {
                    ImageLoader.getInstance().displayImage(bean.img, trainViewHolder.iv_suzhou_list_item_img,
                            DataApplication.getApp().options);
                }
                trainViewHolder.iv_suzhou_list_item_img
                        .setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            return convertView;
        }
    }

    static class TrainViewHolder {

        ImageView iv_suzhou_list_item_img;
        ImageView iv_suzhou_list_item_coupons;
        TextView tv_suzhou_list_item_name;
        TextView tv_suzhou_list_item_visitor;
        TextView tv_suzhou_list_item_location;
    }

    /**
     * Lists the history names given by getHistory and deletes single entries from both the table
     * and the list.
     */
    class MyHistoryAdapter extends BaseAdapter {

        public MyHistoryAdapter(List<String> names) {
            this.namesl = names;
        }

        List<String> namesl;

        @Override
        public int getCount() {
            // Shows at most ten names: with 14 stored, only the first ten of the reversed list
            // appear.
            return namesl.size() < 10 ? namesl.size() : 10;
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            HisViewHolder viewHolder;
            if (view == null) {
                viewHolder = new HisViewHolder();
                view = View.inflate(SuzhouTrainSearchListActivity.this, R.layout.suzhou_search_item,
                        null);
                viewHolder.iv_dele = (ImageView) view.findViewById(R.id.iv_dele);
                viewHolder.tv_his = (TextView) view.findViewById(R.id.tv_his);
                view.setTag(viewHolder);
            } else {
                viewHolder = (HisViewHolder) view.getTag();
            }
            viewHolder.tv_his.setText(namesl.get(i));
            // A new listener is set on every bind, so it captures this row's index i.
            viewHolder.iv_dele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myHistoryAdapter != null) {
                        try {
                            List<TrainBean> list = db.findAll(TrainBean.class);
                            CopyOnWriteArrayList<TrainBean> hisLi = new CopyOnWriteArrayList<TrainBean>();

                            for (TrainBean history : list) {
                                hisLi.add(history);
                            }

                            int siz = hisLi.size();
                            if (siz > 0) {
                                for (TrainBean history : hisLi) {
                                    // Removes every stored row whose name matches, then rewrites
                                    // the table with the remainder.
                                    if (history.name.equals(namesl.get(i)))
                                        hisLi.remove(history);
                                }

                                db.delete(TrainBean.class);
                                db.save(hisLi);
                            }
                            // Removing by index keeps namesl in step with the rows; when the last
                            // name goes, the list is hidden.
                            namesl.remove(i);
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
            return view;
        }
    }

    static class HisViewHolder {
        ImageView iv_dele;
        TextView tv_his;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog so it is not left attached to a finished activity.
        if (mypdialog != null) mypdialog.dismiss();
        super.onDestroy();
    }
}
