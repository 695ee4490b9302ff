/*
 * Runs a paged keyword search for matches and keeps a local history of search terms. The search
 * key, the button and history taps all call getsearch, which stores the term, posts the request on
 * a background thread and passes the raw JSON to the main-thread handler under a message code. The
 * handler parses it with Gson and then builds the result list, extends it or shows the empty view,
 * and sets how far the list may be pulled. Pull gestures go through loadData, which after a delay
 * sends code 0 or 1 so the handler resets or advances the page and searches again. Callers must
 * set pagNum, needClear and myflag before getsearch, because the request thread reads pagNum and
 * the handler reads the flags when the reply arrives.
 */
package com.ixmevio.suzhou.activity.match;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

public class SuzhouMatchSearchListActivity extends SafeActivity {
    ClearEditText searchCet;
    TextView sfccTvSc;
    PullToRefreshListView searchFccLv;
    /**
     * Holds the accumulated results; the adapter reads its list directly, so appending to it and
     * notifying is enough to show a new page.
     */
    private MatchSearchDao matchSearchDao;
    private MatchSearchAdapter myAdapter2;
    private ProgressDialog mypdialog;
    /**
     * True when the next reply replaces the results (page 1), false when it is appended to them
     * (load more).
     */
    private boolean needClear = true;
    /**
     * True while the next reply is the first page of a search, so the handler must build a new
     * adapter and click listener rather than only notify.
     */
    private boolean myflag = true;
    /**
     * These codes share the handler with loadData's 0 and 1, so they must stay distinct from those
     * two values.
     */
    private static final int NORESULTCODE = -6;
    private static final int DEFAULTCODE = -1;
    private static final int RESULTCODE = 11;
    /**
     * One-based page number sent as pn; each page holds 10 rows, matching the ps parameter.
     */
    private int pagNum = 1;
    private LinearLayout line_empty;
    ListView lv_history;
    private MyHistoryAdapter myHistoryAdapter;
    private DbManager db;
    private InputMethodManager imm;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULTCODE:
                    if (needClear) {
                        if(matchSearchDao!=null){
                            // Empties the old result list before the object is replaced by the
                            // freshly parsed one.
                            matchSearchDao.stadiumMatch.list.clear();
                        }

                        matchSearchDao = new Gson().fromJson((String) msg.obj, MatchSearchDao.class);
                    }
                    if (myflag) {
                        if (matchSearchDao.stadiumMatch.list != null && matchSearchDao.stadiumMatch.list.size() > 0) {
                            searchFccLv.setVisibility(View.VISIBLE);
                            line_empty.setVisibility(View.GONE);
                            myAdapter2 = new MatchSearchAdapter();
                            searchFccLv.setAdapter(myAdapter2);
                            searchFccLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The pull-to-refresh list counts its header row in the
                                    // position, so one is subtracted to index the results.
                                    MatchSearchDao.StadiumMatchBean.ListBean my = matchSearchDao.stadiumMatch.list.get(position - 1);
                                    Intent in = new Intent(SuzhouMatchSearchListActivity.this, SuzhouMatchDetailActivity.class);
                                    in.putExtra("id", "" + my.id);
                                    startActivity(in);
                                }
                            });
                        } else {
                            searchFccLv.setVisibility(View.GONE);
                            line_empty.setVisibility(View.VISIBLE);
                        }

                        myflag = false;
                    } else {
                        // Later pages are parsed into a separate object and only their rows are
                        // appended to the kept list.
                        MatchSearchDao matchSearchDao1 = new Gson().fromJson((String) msg.obj, MatchSearchDao.class);
                        if (matchSearchDao1.stadiumMatch.list != null) {
                            matchSearchDao.stadiumMatch.list.addAll(matchSearchDao1.stadiumMatch.list);
                        }
                        myAdapter2.notifyDataSetChanged();
                    }
                    searchFccLv.onRefreshComplete();
                    // If fewer rows exist than full pages requested, the server has nothing more,
                    // so pull-up is turned off. Example: pagNum 2 with 17 rows gives 17 < 20,
                    // pull-from-start only; with 20 rows both directions stay on.
                    if (matchSearchDao.stadiumMatch.list == null || matchSearchDao.stadiumMatch.list.size() < pagNum * 10) {
                        searchFccLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
                case DEFAULTCODE:
                    ToastUtils.toast("获取数据失败！！");
                    // A failed load-more rolls the page back so the next pull-up asks for the same
                    // page again, e.g. pagNum 3 fails, becomes 2, and the next pull-up makes it 3
                    // again.
                    if (!needClear && pagNum > 1) {
                        pagNum = pagNum - 1;
                    }
                    searchFccLv.onRefreshComplete();
                    break;
                case NORESULTCODE:
                    // The server reported nothing found, so the list is hidden and the empty
                    // layout shown.
                    searchFccLv.setVisibility(View.GONE);
                    line_empty.setVisibility(View.VISIBLE);
                    break;
                // Sent by loadData after a pull-down; restarts the search from page 1 and replaces
                // the results.
                case 0://下拉刷新
                    pagNum = 1;
                    myflag = true;
                    needClear = true;
                    getsearch();
                    break;
                // Sent by loadData after a pull-up; requests the next page and appends it.
                case 1://上拉加载
                    pagNum = pagNum + 1;
                    needClear = false;
                    getsearch();
                    break;
            }
            // This runs after every message code but the refresh codes, which have just called
            // getsearch.
            if (mypdialog != null && msg.what != 0 && msg.what != 1)
                mypdialog.dismiss();
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_stadium_search_activity);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        lv_history = (ListView) findViewById(R.id.lv_history);
        line_empty = (LinearLayout) findViewById(R.id.line_empty);
        // Footer under the history list that wipes every stored term and hides the list.
        View view = View.inflate(this, R.layout.suzhou_search_foot_item, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    db.delete(MatchBean.class);
                    lv_history.setVisibility(View.GONE);
                }catch (DbException e1){
                    e1.printStackTrace();
                }

            }
        });
        lv_history.addFooterView(view);
        setBarTitle("搜索");
        DbManager.DaoConfig config = XDbUtils.getDaoConfig();
        // Opens the history database that saveHistory, getHistory and the delete buttons all read
        // and rewrite.
        db = x.getDb(config);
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
                // Only clearing the box matters: the history comes back if hidden and the results
                // are hidden, while non-empty text waits for an explicit search.
                if (s.toString().trim().length() > 0) {

                } else {
                    if(lv_history.getVisibility()!=View.VISIBLE){
                        getHistory();
                    }
                    searchFccLv.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Shows stored history as soon as the screen opens.
        getHistory();
    }

    public void init() {
        searchCet = (ClearEditText) findViewById(R.id.search_cet);
        sfccTvSc = (TextView) findViewById(R.id.sfcc_tv_sc);
        searchFccLv = (PullToRefreshListView) findViewById(R.id.search_fcc_lv);
        //初始化加载模式
        searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
        searchFccLv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
        //设置下拉上拉监听器
        searchFccLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(1);
            }
        });
        searchCet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Resets to a fresh first-page search; returning false lets the editor's default
                // action handling go on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!StringUtils.isEmpty(searchCet.getText().toString().trim())) {
                        myflag = true;
                        pagNum = 1;
                        needClear = true;
                        getsearch();

                    } else {
                        ToastUtils.toast("搜索内容不能为空！！");
                    }
                }
                return false;
            }
        });
        sfccTvSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button searches when its label equals the search title text; with any other
                // label it closes the screen.
                if(sfccTvSc.getText().equals("搜索")) {
                    myflag = true;
                    pagNum = 1;
                    needClear = true;
                    getsearch();
                }else {
                    finish();
                }
            }
        });

    }

    /**
     * 保存历史记录
     */
    private void saveHistory() {
        // Hides the history because results are about to replace it.
        lv_history.setVisibility(View.GONE);
        String mWords = searchCet.getText().toString().trim();
        if (!StringUtils.isEmpty(mWords)) {
            try {
                List<MatchBean> list = db.findAll(MatchBean.class);
                // The copy lets entries be removed while iterating, since this list's iterator
                // walks a snapshot and does not throw on concurrent change.
                CopyOnWriteArrayList<MatchBean> wresultbeans = new CopyOnWriteArrayList<MatchBean>();
                if (list != null && list.size() > 0) {
                    for (MatchBean mbean : list) {
                        wresultbeans.add(mbean);
                    }
                    int r = wresultbeans.size();
                    if (r > 0) {
                        for (MatchBean mbean : wresultbeans) {
                            // Removes every older row with the same term, so a repeated search
                            // leaves one row, not duplicates.
                            if (mbean.name.equals(mWords)) {
                                wresultbeans.remove(mbean);
                            }
                        }
                        // Rewrites the table with the remaining rows, then the new term is saved
                        // after them. Example: history a, b, c and a search for b leaves a, c, b.
                        db.delete(MatchBean.class);
                        db.save(wresultbeans);
                    }

                }
                MatchBean resultbean = new MatchBean();
                resultbean.name = mWords;
                db.save(resultbean);

            } catch (DbException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * 获取历史记录
     */
    private void getHistory() {
        // Lists rows in reverse of findAll's order so the most recently saved term comes first; an
        // empty table leaves visibility unchanged.
        try {
            List<MatchBean> list = db.findAll(MatchBean.class);
            final List<String> names = new ArrayList<>();
            if (list != null && list.size() > 0) {
                int r = list.size();
                int i = -1;
                // Walks the rows backwards: with 3 rows, position 0 gets row 2, position 1 row 1,
                // position 2 row 0.
                for (int index = r; index > 0; index--) {
                    i++;
                    names.add(i, list.get(index - 1).name);
                }
                lv_history.setVisibility(View.VISIBLE);
                line_empty.setVisibility(View.GONE);
                myHistoryAdapter = new MyHistoryAdapter(names);
                lv_history.setAdapter(myHistoryAdapter);
                lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        myflag = true;
                        pagNum = 1;
                        needClear = true;
                        // Setting the text fires the watcher with non-empty text, which does
                        // nothing, so the search below runs on the chosen term.
                        searchCet.setText(names.get(position));
                        getsearch();
                        imm.hideSoftInputFromWindow(searchCet.getWindowToken(),0);
                    }
                });
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Caches the row views of one result item so a recycled row skips findViewById.
     */
    static class MatchViewHolder {
        public ImageView iv_suzhou_list_item_img;
        public TextView tv_suzhou_list_item_name;
        public ImageView iv_suzhou_list_item_coupons;
        public TextView tv_suzhou_list_item_visitor;
        public TextView tv_suzhou_list_item_location;
    }

    public void getsearch() {
        //保存历史记录
        saveHistory();

        if (mypdialog != null)
            mypdialog.show();
        new SafeThread() {
            @Override
            public void runSafe() {
                // This runs off the main thread yet reads the box text and pagNum, so both must be
                // set before getsearch is called.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("words", searchCet.getText().toString().trim()));
                params.add(new BasicNameValuePair("pn", pagNum + ""));
                params.add(new BasicNameValuePair("ps", "10"));
                String result = HttpUtils.post("http://api.example/match/getSearchList", params);
                // An empty response, an unparsable body and any status other than success or
                // not-found all end in DEFAULTCODE.
                if (!StringUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.optInt("statusCode");
                        if (status == ConsCode.SUCCESS) {
                            Message msg = Message.obtain();
                            // The raw JSON string is handed over and parsed again by Gson on the
                            // main thread.
                            msg.obj = result;
                            msg.what = RESULTCODE;
                            handler.sendMessage(msg);
                        } else if (status == ConsCode.ERR_NOT_FOUND) {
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

    //模拟刷新
    private void loadData(final int what) {
        // Waits 700 ms on a plain thread, then posts the code to the handler so the refresh work
        // runs on the main thread; an interrupt only cuts the wait short and still sends the
        // message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //等待700毫秒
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

    class MatchSearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the live list each time, so rows appended by the handler appear after
            // notifyDataSetChanged.
            return matchSearchDao.stadiumMatch.list == null ? 0 : matchSearchDao.stadiumMatch.list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the result row.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MatchViewHolder matchViewHolder = null;
            if (view == null) {
                matchViewHolder = new MatchViewHolder();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.suzhou_stadium_list_item, null, false);
                matchViewHolder.iv_suzhou_list_item_coupons = (ImageView) view.findViewById(R.id.iv_suzhou_list_item_coupons);
                matchViewHolder.iv_suzhou_list_item_img = (ImageView) view.findViewById(R.id.iv_suzhou_list_item_img);
                matchViewHolder.tv_suzhou_list_item_name = (TextView) view.findViewById(R.id.tv_suzhou_list_item_name);
                matchViewHolder.tv_suzhou_list_item_visitor = (TextView) view.findViewById(R.id.tv_suzhou_list_item_visitor);
                matchViewHolder.tv_suzhou_list_item_location = (TextView) view.findViewById(R.id.tv_suzhou_list_item_location);
                view.setTag(matchViewHolder);
                AutoUtils.autoSize(view);
            } else {
                matchViewHolder = (MatchViewHolder) view.getTag();
            }
            MatchSearchDao.StadiumMatchBean.ListBean my = matchSearchDao.stadiumMatch.list.get(i);
            matchViewHolder.tv_suzhou_list_item_name.setText(my.title);

            matchViewHolder.tv_suzhou_list_item_visitor.setText(my.price + "元");
            matchViewHolder.tv_suzhou_list_item_location.setText(my.date.toString());
            if (!StringUtils.isEmpty(my.img)) {
                // Paths without "http" in any case are prefixed with the file host; full URLs are
                // loaded as given.
                if (!my.img.toLowerCase().contains("http")) {
                    ImageLoader.getInstance().displayImage("http://files.example/file" + my.img, matchViewHolder.iv_suzhou_list_item_img, DataApplication.getApp().options);
                } else {
                    ImageLoader.getInstance().displayImage(my.img, matchViewHolder.iv_suzhou_list_item_img, DataApplication.getApp().options);
                }
                matchViewHolder.iv_suzhou_list_item_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // Cancels any load still pending for a recycled row so an earlier item's image
                // cannot land here, then shows the placeholder.
                ImageLoader.getInstance().cancelDisplayTask(matchViewHolder.iv_suzhou_list_item_img);
                matchViewHolder.iv_suzhou_list_item_img.setImageResource(R.drawable.replace);
            }

            return view;
        }
    }

    static class HisViewHolder {
        ImageView iv_dele;
        TextView tv_his;
    }

    /**
     * Lists stored terms, newest first as getHistory built them; the same list object is edited
     * when a row is deleted.
     */
    class MyHistoryAdapter extends BaseAdapter {
        List<String> namesl;

        public MyHistoryAdapter(List<String> name) {
            namesl = name;
        }

        @Override
        public int getCount() {
            // Shows at most the first 10 terms even when more are stored.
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
            HisViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new HisViewHolder();
                view = View.inflate(SuzhouMatchSearchListActivity.this, R.layout.suzhou_search_item, null);
                viewHolder.iv_dele = (ImageView) view.findViewById(R.id.iv_dele);
                viewHolder.tv_his = (TextView) view.findViewById(R.id.tv_his);
                view.setTag(viewHolder);
            } else {
                viewHolder = (HisViewHolder) view.getTag();
            }
            viewHolder.tv_his.setText(namesl.get(i));
            // The listener is rebound on every getView so the captured position matches the row
            // now showing.
            viewHolder.iv_dele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myHistoryAdapter != null) {
                        try {
                            List<MatchBean> list = db.findAll(MatchBean.class);
                            final CopyOnWriteArrayList<MatchBean> wresultbeans = new CopyOnWriteArrayList<MatchBean>();
                            for (MatchBean mbean : list) {
                                wresultbeans.add(mbean);
                            }
                            int r = wresultbeans.size();
                            if (r > 0) {
                                for (MatchBean mbean : wresultbeans) {
                                    // Drops every stored row whose name equals this term, then
                                    // rewrites the table like saveHistory does.
                                    if (mbean.name.equals(namesl.get(i))) {
                                        wresultbeans.remove(mbean);
                                    }
                                }
                                db.delete(MatchBean.class);
                                db.save(wresultbeans);
                            }
                            // Keeps the shown list in step with the database; once it is empty the
                            // history view is hidden.
                            namesl.remove(i);
                            if (namesl.size() == 0) {
                                lv_history.setVisibility(View.GONE);
                            }
                            myHistoryAdapter.notifyDataSetChanged();
                        } catch (DbException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
            return view;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog before the window is torn down so it is not left attached
        // to a destroyed activity.
        if (mypdialog != null) mypdialog.dismiss();
        super.onDestroy();
    }
}
