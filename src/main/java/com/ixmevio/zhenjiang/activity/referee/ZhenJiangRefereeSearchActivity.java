/*
 * Runs a referee search screen with a keyword box, a locally stored search history shown newest
 * first, and a paged result list filled from a remote endpoint. Each search first records the
 * keyword in the history table. A background thread then requests one page of ten and posts the
 * outcome to a main-thread Handler, which fills or appends to the result list. Pull-down and
 * pull-up gestures go through the same Handler after a short delay, resetting or advancing pageNum
 * before searching again. pageNum and needClear are shared between the request thread and the
 * Handler, so they must be set before getsearch is called.
 */
package com.ixmevio.zhenjiang.activity.referee;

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
import com.ixmevio.zhenjiang.bean.RefereeListItemBean;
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

/**
 * 镇江裁判搜索
 */
public class ZhenJiangRefereeSearchActivity extends SafeActivity {
    /**
     * Message code for a page of results; it must differ from 0 and 1, which the refresh gestures
     * use as message codes.
     */
    private static final int RESULTCODE = 11;
    /**
     * Message code for any failure: a non-success status, unparsable JSON or an empty response.
     */
    private static final int DEFAULTCODE = -1;
    /**
     * Used both as the server statusCode meaning no matches and as the Handler message code for
     * that case.
     */
    private static final int NORESULTCODE = -6;


    /**
     * Result list with pull-to-refresh, kept apart from the history list held in searchResultList.
     */
    PullToRefreshListView searchFccLv;
    ClearEditText searchCet;
    /**
     * Acts as a search button or a close button, depending on its text.
     */
    TextView sfccTvSc;

    private LinearLayout emptyLine;
    private ProgressDialog progressDialog;
    /**
     * Shows saved search history, not results; it is hidden whenever a search starts.
     */
    ListView searchResultList;
    /**
     * Results gathered across pages; cleared only when needClear is true.
     */
    private List<RefereeListItemBean> dataList;
    private ZhenJiangRefereeAdapter searchResultAdapter;
    private InputMethodManager inputMethodManager;
    private DbManager db;
    /**
     * True when the next reply should replace the results (a first page), false when it should be
     * appended (a further page).
     */
    private boolean needClear = true;
    /**
     * One-based page number sent in the request; each page holds ten rows.
     */
    private int pageNum = 1;
    private SharedPreferences flags;


    /**
     * Created as a field, so it binds to the main thread's looper and handleMessage runs on the UI
     * thread, where views may be touched.
     */
    Handler handler = new SearchHandler();

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.activity_zhen_jiang_referee_search);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        flags = getSharedPreferences("flags", Context.MODE_PRIVATE);
        // Writes false under "flag" every time this screen is created; nothing in this class reads
        // it back.
        flags.edit().putBoolean("flag", false).apply();

        searchResultList = (ListView) findViewById(R.id.lv_history);
        emptyLine = (LinearLayout) findViewById(R.id.line_empty);
        // The footer is a clear-all control that drops every history row and hides the list.
        View footView = View.inflate(this, R.layout.suzhou_search_foot_item, null);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    db.delete(RefereeListItemBean.class);
                    searchResultList.setVisibility(View.GONE);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        // Added before any adapter is set, which ListView requires on older Android versions.
        searchResultList.addFooterView(footView);

        setBarTitle(getString(R.string.search_referee));

        DbManager.DaoConfig daoConfig = XDbUtils.getDaoConfig();
        // db must exist before getHistory runs at the end of this method and before any search
        // saves history.
        db = x.getDb(daoConfig);


        // init must run first because it looks up searchCet, which the following lines configure.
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

                // When the box becomes blank, history is reloaded only if it is not already
                // showing, and the results are hidden but keep their space.
                if (s.toString().trim().length() <= 0) {
                    if (ZhenJiangRefereeSearchActivity.this.searchResultList.getVisibility() != View.VISIBLE) {
                        getHistory();
                    }
                    searchFccLv.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Shows saved keywords as soon as the screen opens, before anything is typed.
        getHistory();
    }

    /**
     * 初始化
     */
    public void init() {

        searchCet = (ClearEditText) findViewById(R.id.search_cet);
        sfccTvSc = (TextView) findViewById(R.id.sfcc_tv_sc);
        searchFccLv = (PullToRefreshListView) findViewById(R.id.search_fcc_lv);
        // BOTH lets pull-down restart from page one and pull-up fetch the next page; the Handler
        // narrows this to PULL_FROM_START once a short last page arrives.
        searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);

        ILoadingLayout endLabels = searchFccLv.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多..."); // 上拉时显示的提示

        searchFccLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 0 and 1 are message codes that the Handler maps to restart and next page.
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

                    // A blank keyword only shows a toast; a non-blank one starts a fresh search
                    // from page one.
                    if (!StringUtils.isEmpty(searchCet.getText().toString().trim())) {

                        pageNum = 1;
                        needClear = true;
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
                // With the text "搜索" the view starts a fresh search; with any other text it closes
                // the screen.
                if (sfccTvSc.getText().equals("搜索")) {
                    pageNum = 1;
                    needClear = true;
                    getsearch();
                } else {
                    finish();
                }
            }
        });
        // Assigned after the listeners are attached; they only read it once a reply arrives.
        dataList = new ArrayList<>();

    }



    /**
     * 获取历史
     */
    private void getHistory() {


        try {
            // Reads all stored keywords in table order, where saveHistory always appends the
            // latest one at the end.
            List<RefereeListItemBean> zyBeen = db.findAll(RefereeListItemBean.class);
            List<String> names = new ArrayList<>();

            if (zyBeen != null && zyBeen.size() > 0) {
                int size = zyBeen.size();
                int j = -1;
                // Walks the rows backwards so names ends up newest first: rows a, b, c become c,
                // b, a, while j just counts up from 0. With no rows, nothing on screen changes.
                for (int i = size; i > 0; i--) {
                    j++;
                    names.add(j, zyBeen.get(i - 1).getName());
                }
                searchResultList.setVisibility(View.VISIBLE);
                emptyLine.setVisibility(View.GONE);
                // Kept in a field so the delete icon in each row can refresh it.
                myHistoryAdapter = new MyHistoryAdapter(names);
                searchResultList.setAdapter(myHistoryAdapter);
                searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // names is the same list the adapter edits on delete, so positions here
                        // stay aligned with what is shown.
                        searchCet.setText(names.get(position));
                        pageNum = 1;
                        needClear = true;
                        getsearch();
                        inputMethodManager.hideSoftInputFromWindow(searchCet.getWindowToken(), 0);
                    }
                });
            }

        } catch (DbException e) {
            e.printStackTrace();
        }


    }


    /**
     * 保存历史记录
     */
    private void saveHistory() {
        // Hides the history list first, since a search is about to show results.
        searchResultList.setVisibility(View.GONE);

        String name = searchCet.getText().toString().trim();

        if (!StringUtils.isEmpty(name)) {
            try {
                List<RefereeListItemBean> zyBeen = db.findAll(RefereeListItemBean.class);
                //实例化CopyOnWriteArrayList接收从数据库中得到的list
                CopyOnWriteArrayList<RefereeListItemBean> list = new CopyOnWriteArrayList<>();
                //如果list有数据
                if (zyBeen != null && zyBeen.size() > 0) {
                    //将list的数据传递到CopyOnWriteArrayList中
                    for (RefereeListItemBean old : zyBeen) {
                        // Copied into a CopyOnWriteArrayList so items can be removed inside the
                        // for-each loop below without a ConcurrentModificationException.
                        list.add(old);
                    }
                    int size = list.size();
                    if (size > 0) {
                        //获取CopyOnWriteArrayList中每一项的名称并和查询内容对比
                        for (RefereeListItemBean item : list) {
                            //如果名称相同则在CopyOnWriteArrayList中删除
                            if (item.getName().equals(name)) {
                                // Removes every earlier row with this keyword, so each name is
                                // stored once.
                                list.remove(item);
                            }
                        }
                        //删除数据库原有所有数据并将CopyOnWriteArrayList的数据加入数据库
                        db.delete(RefereeListItemBean.class);
                        //将CopyOnWriteArrayList的数据加入数据库为查询到的数据还原原有名称排列
                        db.save(list);

                    }
                }
                // Appended after the rewrite so the latest keyword is last and shows first: with
                // a, b, c stored, a search for b makes the table a, c, b and the list shows b, c,
                // a.
                RefereeListItemBean history = new RefereeListItemBean();
                history.setName(name);
                db.save(history);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * 得到搜索的数据
     */
    public void getsearch() {
        // Records the keyword even for page reloads, which just moves it to the newest position
        // again.
        saveHistory();


        // The dialog stays up until the Handler handles a result, no-result or failure message.
        if (progressDialog != null) {
            progressDialog.show();
        }
        new SafeThread() {
            @Override
            public void runSafe() {
                // Keyword and pageNum are read when the thread runs, so both must be set before
                // getsearch is called.
                String keyword = searchCet.getText().toString().trim();
                // The path carries the page number, a page size of 10 and the URI-encoded keyword;
                // for page 2 and keyword "ab" it ends in "2-10-ab".
                String url = "http://referee-api.example/referee/getList/" + pageNum + "-10-" + Uri.encode(keyword);

                String data = HttpUtils.post(url, true);

                if (!StringUtils.isEmpty(data)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        // A missing statusCode reads as 0 through optInt.
                        int errorCode = object.optInt("statusCode");
                        if (errorCode == ConsCode.SUCCESS) {
                            Message msg = Message.obtain();
                            // Passes the raw JSON text on, so parsing happens on the main thread.
                            msg.obj = data;
                            msg.what = RESULTCODE;
                            handler.sendMessage(msg);
                        } else if (errorCode == NORESULTCODE) {
                            handler.sendEmptyMessage(NORESULTCODE);
                        } else {
                            handler.sendEmptyMessage(DEFAULTCODE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON counts as a failure.
                        handler.sendEmptyMessage(DEFAULTCODE);
                    }
                } else {
                    handler.sendEmptyMessage(DEFAULTCODE);
                }
            }
        }.start();

    }

    /**
     * 子线程加载数据
     *
     * @param what
     */
    private void loadData(final int what) {
        // Sleeps 700 ms, then posts what (0 to restart, 1 for the next page) to the Handler, which
        // runs the search from the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    // An interrupt cuts the delay short, but the message is still sent.
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }).start();

    }


    /**
     * Turns search results and refresh requests into UI changes; every message but 0 and 1 also
     * dismisses the progress dialog.
     */
    class SearchHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULTCODE:
                    // A first page replaces the list; a later page is appended to it.
                    if (needClear) {
                        if (dataList != null) {
                            dataList.clear();
                        }
                    }
                    List<RefereeListItemBean> newSearchResult = GsonUtil
                            .GsonToResponseBean(RefereeListItemBean.class, (String) msg.obj).getList();
                    dataList.addAll(newSearchResult);


                    if (dataList != null && dataList.size() > 0) {//如果是查询不到的则显示空视图
                        searchFccLv.setVisibility(View.VISIBLE);
                        emptyLine.setVisibility(View.GONE);
                        // A new adapter over the whole list is set on each reply.
                        searchResultAdapter = new ZhenJiangRefereeAdapter(ZhenJiangRefereeSearchActivity.this, dataList);
                        searchFccLv.setAdapter(searchResultAdapter);
                        searchFccLv.setOnItemClickListener(new CoachListItemClickListener());
                    } else {
                        searchFccLv.setVisibility(View.GONE);
                        emptyLine.setVisibility(View.VISIBLE);
                    }
                    searchFccLv.onRefreshComplete();

                    // Fewer rows than pageNum times ten means the last page was short, so pull-up
                    // is turned off: on page 2, 17 rows (17 < 20) give PULL_FROM_START, while 20
                    // rows keep BOTH.
                    if (dataList.size() < pageNum * 10) {
                        searchFccLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
                case NORESULTCODE:
                    searchFccLv.onRefreshComplete();
                    // On a later page the results already shown are kept; only a first page with
                    // no matches shows the empty view.
                    if (needClear) {
                        searchFccLv.setVisibility(View.GONE);
                        emptyLine.setVisibility(View.VISIBLE);
                    }
                    break;
                case DEFAULTCODE:
                    ToastUtils.toast("获取数据失败！！");
                    // A failed next page rolls pageNum back so the next pull-up asks for the same
                    // page again: from 3 it returns to 2, and the retry raises it to 3.
                    if (!needClear) {
                        pageNum--;
                    }
                    searchFccLv.onRefreshComplete();
                    break;
                case 0:
                    // Pull-down restarts from page one and replaces the list.
                    pageNum = 1;
                    needClear = true;
                    getsearch();
                    // Returns before the dismiss below, because getsearch has just shown the
                    // dialog for its new request.
                    return;
                case 1:
                    // Pull-up asks for the following page and appends it to the list.
                    pageNum++;
                    needClear = false;
                    getsearch();
                    return;
                default:
                    break;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    class CoachListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Subtracts one because the pull-to-refresh list counts its header as row 0; an
                // out-of-range position is caught below and ignored.
                Long itemId = dataList.get(position - 1).getId();
                Intent intent = ZhenJiangRefereeDetailActivity.createIntent(ZhenJiangRefereeSearchActivity.this, itemId);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by getHistory; the delete handler checks it for null before use.
     */
    private MyHistoryAdapter myHistoryAdapter;

    class MyHistoryAdapter extends BaseAdapter {
        /**
         * Shared with getHistory's click listener, so removals here keep that listener's positions
         * correct too.
         */
        List<String> namesl;

        public MyHistoryAdapter(List<String> names) {
            this.namesl = names;
        }

        @Override
        public int getCount() {
            // Shows at most ten names, which are the newest ten given getHistory's ordering.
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

            HisViewHolder holder;
            // Reuses a recycled row and its holder when one is offered, inflating a new row only
            // when none is.
            if (convertView == null) {
                holder = new HisViewHolder();
                convertView = View.inflate(ZhenJiangRefereeSearchActivity.this, R.layout.suzhou_search_item, null);
                holder.iv_dele = (ImageView) convertView.findViewById(R.id.iv_dele);
                holder.tv_his = (TextView) convertView.findViewById(R.id.tv_his);

                convertView.setTag(holder);
            } else {
                holder = (HisViewHolder) convertView.getTag();
            }
            holder.tv_his.setText(namesl.get(position));


            // Rebound on every getView so the click acts on the position this row now shows.
            holder.iv_dele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myHistoryAdapter != null) {
                        try {
                            // Rewrites the table without any row matching the clicked name, the
                            // same way saveHistory removes duplicates.
                            List<RefereeListItemBean> zyBeen = db.findAll(RefereeListItemBean.class);
                            //实例化CopyOnWriteArrayList接收从数据库中得到的list
                            CopyOnWriteArrayList<RefereeListItemBean> list = new CopyOnWriteArrayList<>();
                            //将list的数据传递到CopyOnWriteArrayList中
                            for (RefereeListItemBean old : zyBeen) {
                                list.add(old);
                            }
                            int size = list.size();
                            if (size > 0) {
                                //获取CopyOnWriteArrayList中每一项的名称并和查询内容对比
                                for (RefereeListItemBean item : list) {
                                    //如果名称相同则在CopyOnWriteArrayList中删除
                                    if (item.getName().equals(namesl.get(position))) {
                                        list.remove(item);
                                    }
                                }
                                //删除数据库原有所有数据并将CopyOnWriteArrayList的数据加入数据库
                                db.delete(RefereeListItemBean.class);
                                //将CopyOnWriteArrayList的数据加入数据库为查询到的数据还原原有名称排列
                                db.save(list);

                            }
                            // Removes the row from the shown list as well, and hides the list once
                            // the last name is gone.
                            namesl.remove(position);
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
            return convertView;
        }

    }

    /**
     * Caches the two row views so recycled rows skip findViewById.
     */
    static class HisViewHolder {
        TextView tv_his;
        ImageView iv_dele;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here avoids a leaked-window error when the screen is destroyed while a
        // request is pending.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
