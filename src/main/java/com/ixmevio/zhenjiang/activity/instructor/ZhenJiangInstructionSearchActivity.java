/*
 * Lets the user search instructors by keyword, showing recent search terms from a local database
 * while the box is empty and paged server results otherwise. A search can start from the keyboard
 * action, the button, a history row or a pull gesture. It first records the term in history, then
 * fetches one page of ten on a background thread and posts a status-coded Message to SearchHandler
 * on the main thread. The handler replaces or extends the results and switches the pull mode,
 * sharing the pageNum and needClear fields with the search code. History rows are
 * InstructorListItemBean records in which only the name is filled in.
 */
package com.ixmevio.zhenjiang.activity.instructor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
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

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.index.XDbUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.InstructorListItemBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class ZhenJiangInstructionSearchActivity extends SafeActivity {


    ClearEditText searchCet;
    TextView sfccTvSc;
    PullToRefreshListView searchFccLv;
    ListView searchResultList;
    private LinearLayout emptyLine;
    /**
     * True when the next result replaces dataList; false for a pull-up page that is appended to
     * it.
     */
    private boolean needClear = true;
    private boolean myflag = true;
    /**
     * 1-based page index sent in the request; raised on pull-up and lowered again when that page
     * fails or comes back empty.
     */
    private int pageNum = 1;

    private double longitude;//经度
    private double latitude;//纬度
    /**
     * What-codes for SearchHandler: -1 failure, 11 a page of results, -6 the server's no-result
     * status; 0 and 1 come from pull gestures via loadData.
     */
    private static final int DEFAULTCODE = -1;
    private static final int RESULTCODE = 11;

    /**
     * Built at field initialisation, so it is bound to the thread creating the activity, the main
     * thread, and handleMessage may update views.
     */
    SearchHandler handler = new SearchHandler();
    /**
     * Holds every loaded page in order, so the first item of page 2 sits at index 10.
     */
    private List<InstructorListItemBean> dataList;//数据源
    private ZhenJiangInstructorAdapter searchResultAdapter;

    //数据库
    private DbManager db;
    private SharedPreferences flags;

    private InputMethodManager inputMethodManager;

    private MyHistoryAdapter myHistoryAdapter;
    private ProgressDialog progressDialog;

    private static final int NORESULTCODE = -6;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.activity_zhen_jiang_instruction_search);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        flags = getSharedPreferences("flags", MODE_PRIVATE);
        // Resets the shared "flag" preference to false each time this screen is created.
        flags.edit().putBoolean("flag", false).apply();
        searchResultList = (ListView) findViewById(R.id.lv_history);
        emptyLine = (LinearLayout) findViewById(R.id.line_empty);
        //尾部
        View inflate = View.inflate(this, R.layout.suzhou_search_foot_item, null);
        // Tapping the footer clears every stored history term at once and hides the history list.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    db.delete(InstructorListItemBean.class);
                    searchResultList.setVisibility(View.GONE);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        searchResultList.addFooterView(inflate);
        setBarTitle(getString(R.string.search_instructor));
        //获取数据库
        DbManager.DaoConfig daoConfig = XDbUtils.getDaoConfig();
        // db must be open before getHistory runs at the end of this method; the footer listener
        // also relies on it.
        db = x.getDb(daoConfig);
        // init binds searchCet and searchFccLv, so it has to run before the calls on them below.
        init();
        progressDialog = DrawUtils.makeProgressDialog(this);
        searchCet.setHintTextColor(Color.parseColor("#808080"));
        searchCet.requestFocus();
        searchCet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box brings history back (unless it is already shown) and hides
                // results; typing text alone never starts a search.
                if (s.toString().trim().length() <= 0) {
                    if (searchResultList.getVisibility() != View.VISIBLE) {
                        getHistory();
                    }
                    searchFccLv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getHistory();
    }

    public void init() {
        searchCet = (ClearEditText) findViewById(R.id.search_cet);
        sfccTvSc = (TextView) findViewById(R.id.sfcc_tv_sc);
        searchFccLv = (PullToRefreshListView) findViewById(R.id.search_fcc_lv);
        //设置listview刷新模式，两种刷新
        searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout endLabels = searchFccLv.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多...");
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
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!StringUtils.isEmpty(searchCet.getText().toString().trim())) {
                        myflag = true;
                        pageNum = 1;
                        needClear = true;
                        getsearch();

                    } else {
                        ToastUtils.toast("搜索内容不能为空！！");
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        sfccTvSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same view acts either as the search button or as a close button, chosen by
                // its current text.
                if (sfccTvSc.getText().equals("搜索")) {
                    pageNum = 1;
                    needClear = true;
                    myflag = true;
                    getsearch();
                } else {
                    finish();
                }
            }
        });
        dataList = new ArrayList<>();
    }

    /**
     * Moves the current term to the end of the stored history: rows with an equal name are
     * dropped, the table is rewritten from the rest, then the term is saved as a new row. For
     * example, stored [a, b, c] with term b becomes [a, c, b]. It also hides the history list
     * because results are about to be shown.
     */
    private void saveHistory() {
        searchResultList.setVisibility(View.GONE);
        final String trim = searchCet.getText().toString().trim();
        if (!StringUtils.isEmpty(trim)) {
            try {
                List<InstructorListItemBean> savedData = db.findAll(InstructorListItemBean.class);
                // The copy-on-write list lets the loop below remove entries while iterating over
                // an unchanged snapshot.
                CopyOnWriteArrayList<InstructorListItemBean> all = new CopyOnWriteArrayList<>();
                if (savedData != null && savedData.size() > 0) {
                    for (InstructorListItemBean history : savedData) {
                        all.add(history);
                    }
                    int size = all.size();
                    if (size > 0) {
                        for (InstructorListItemBean history : all) {
                            if (history.getName().equals(trim)) {
                                all.remove(history);
                            }
                        }
                        db.delete(InstructorListItemBean.class);
                        db.save(all);
                    }
                }
                InstructorListItemBean history = new InstructorListItemBean();
                history.setName(trim);
                db.save(history);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads all terms and reverses them so the newest, saved last, comes first: stored [a, c, b]
     * yields names [b, c, a]. The history list is made visible only when at least one term exists;
     * with none, visibility is left as it was.
     */
    private void getHistory() {
        try {
            List<InstructorListItemBean> all = db.findAll(InstructorListItemBean.class);
            final List<String> names = new ArrayList<>();
            if (all != null && all.size() > 0) {
                int size = all.size();
                int j = -1;
                for (int i = size; i > 0; i--) {
                    j++;
                    names.add(j, all.get(i - 1).getName());
                }
                searchResultList.setVisibility(View.VISIBLE);
                emptyLine.setVisibility(View.GONE);
                myHistoryAdapter = new MyHistoryAdapter(names);
                searchResultList.setAdapter(myHistoryAdapter);
                searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        myflag = true;
                        searchCet.setText(names.get(position));
                        pageNum = 1;
                        needClear = true;
                        getsearch();
                        // Hides the soft keyboard so the results list is not covered.
                        inputMethodManager.hideSoftInputFromWindow(searchCet.getWindowToken(), 0);
                    }
                });
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses pageNum and needClear as they currently stand: a new search resets them, and the pull
     * handlers in SearchHandler change them.
     */
    public void getsearch() {
        saveHistory();
        if (progressDialog != null) progressDialog.show();
        new SafeThread() {
            @Override
            public void runSafe() {
                String word = searchCet.getText().toString().trim();
                // The path carries page number, page size 10 and the encoded keyword; page 2 and
                // "ab c" give a path ending in 2-10-ab%20c.
                String urlString = HttpUtils.post("http://api.example/instructor/getList/" + pageNum + "-10-" + Uri.encode(word), true);
                // An empty reply, an unparsable body and any status other than success or
                // no-result all end as DEFAULTCODE.
                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        JSONObject json = new JSONObject(urlString);
                        int code = json.optInt("statusCode");
                        if (code == ConsCode.SUCCESS) {
                            Message message = Message.obtain();
                            // The raw JSON text is passed on and parsed into beans on the main
                            // thread.
                            message.obj = urlString;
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

    /**
     * Waits 700 ms on a plain thread, then posts what (0 for pull-down, 1 for pull-up) to the
     * handler, which starts the real search; the pull indicator stays until a result message calls
     * onRefreshComplete.
     */
    private void loadData(final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //模拟加载过程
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
     * 指导员列表点击事件监听
     */
    class InstructorListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // List positions run one ahead of dataList, so position 1 opens dataList index 0;
                // any exception here, such as an out-of-range index, is only logged.
                Long id1 = dataList.get(position - 1).getId();
                Intent intent = ZhenJiangInstructorDetailActivity.createIntent(ZhenJiangInstructionSearchActivity.this, id1);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEFAULTCODE:
                    ToastUtils.toast("获取数据失败！！");
                    // A failed pull-up undoes its page increment so the next pull-up asks for the
                    // same page again; if page 3 fails, pageNum returns to 2.
                    if (!needClear) pageNum = pageNum - 1;
                    searchFccLv.onRefreshComplete();
                    break;
                case NORESULTCODE:
                    searchFccLv.onRefreshComplete();
                    // With earlier pages on screen, no result means the end was reached: keep the
                    // list, undo the increment and turn off pull-up. Otherwise the search found
                    // nothing and the empty view replaces the list.
                    if (!needClear && dataList.size() > 0) {
                        pageNum = pageNum - 1;
                        searchFccLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        searchFccLv.setVisibility(View.GONE);
                        emptyLine.setVisibility(View.VISIBLE);
                    }
                    break;
                case RESULTCODE:
                    // A fresh search or pull-down replaces the list, while a pull-up appends its
                    // page.
                    if (needClear) {
                        if (dataList != null) {
                            dataList.clear();
                        }
                    }
                    List<InstructorListItemBean> newSearchResult = GsonUtil.GsonToResponseBean(InstructorListItemBean.class, (String) msg.obj).getList();
                    dataList.addAll(newSearchResult);
                    if (dataList != null && dataList.size() > 0) {
                        searchFccLv.setVisibility(View.VISIBLE);
                        emptyLine.setVisibility(View.GONE);
                        // A new adapter over the whole dataList is set for each page received.
                        searchResultAdapter = new ZhenJiangInstructorAdapter(ZhenJiangInstructionSearchActivity.this, dataList);
                        searchFccLv.setAdapter(searchResultAdapter);
                        searchFccLv.setOnItemClickListener(new InstructorListItemClickListener());

                    } else {
                        searchFccLv.setVisibility(View.GONE);
                        emptyLine.setVisibility(View.VISIBLE);
                    }
                    searchFccLv.onRefreshComplete();
                    // Fewer items than full pages means the last page was short: page 2 with 15
                    // items gives 15 < 20, so pull-up is disabled; 20 items keeps BOTH.
                    if (dataList.size() < pageNum * 10) {
                        searchFccLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
                case 0:
                    // Pull-down restarts from page 1 and replaces the results.
                    pageNum = 1;
                    myflag = true;
                    needClear = true;
                    getsearch();
                    return;
                case 1:
                    // Pull-up requests the next page and keeps current results for appending.
                    pageNum = pageNum + 1;
                    needClear = false;
                    getsearch();
                    return;
            }
            // Runs after every message except 0 and 1, which start a search that shows the dialog.
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    /**
     * Shows at most the first ten names, which are the newest ten because getHistory lists newest
     * first; 14 names give 10 rows. The row click listener reads names by position rather than
     * through getItem.
     */
    class MyHistoryAdapter extends BaseAdapter {

        List<String> namesl;

        public MyHistoryAdapter(List<String> names) {
            this.namesl = names;
        }

        @Override
        public int getCount() {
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
        public View getView(final int i, View view, ViewGroup parent) {
            HisViewHolder viewHolder;
            // Reuses a recycled row's holder so the child views are looked up only once per
            // inflated row.
            if (view == null) {
                viewHolder = new HisViewHolder();
                view = View.inflate(ZhenJiangInstructionSearchActivity.this, R.layout.suzhou_search_item, null);
                viewHolder.iv_dele = (ImageView) view.findViewById(R.id.iv_dele);
                viewHolder.tv_his = (TextView) view.findViewById(R.id.tv_his);
                view.setTag(viewHolder);
            } else {
                viewHolder = (HisViewHolder) view.getTag();
            }
            viewHolder.tv_his.setText(namesl.get(i));
            // Deletes every stored row whose name equals this row's term, rewrites the table with
            // the rest, then removes the term from the shown list and hides the list once it is
            // empty. The index i is the one bound when the row was drawn; notifyDataSetChanged
            // rebinds rows so later taps use current indexes.
            viewHolder.iv_dele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myHistoryAdapter != null) {
                        try {
                            List<InstructorListItemBean> alls = db.findAll(InstructorListItemBean.class);
                            CopyOnWriteArrayList<InstructorListItemBean> all = new CopyOnWriteArrayList<>();
                            for (InstructorListItemBean history : alls) {
                                all.add(history);
                            }
                            int size = all.size();
                            if (size > 0) {
                                for (InstructorListItemBean history : all) {
                                    if (history.getName().equals(namesl.get(i))) {
                                        all.remove(history);
                                    }
                                }
                                db.delete(InstructorListItemBean.class);
                                db.save(all);
                            }
                            namesl.remove(i);
                            if (namesl.size() == 0) {
                                searchResultList.setVisibility(View.GONE);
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
        // Dismisses the dialog before teardown so its window is not left attached after the
        // activity is gone.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

}
