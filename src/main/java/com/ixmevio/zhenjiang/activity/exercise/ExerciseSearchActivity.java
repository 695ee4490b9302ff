/*
 * Search screen for exercise places that keeps a local history of search terms through the xUtils
 * DbManager and fetches paged results from the server. getsearch saves the term and shows a
 * progress dialog. It then requests one page on a background thread and reports back to handler as
 * RESULTCODE, NORESULTCODE or DEFAULTCODE. Pull gestures go through loadData, which after a delay
 * sends 0 or 1 to the same handler; the handler resets or advances pagNum and calls getsearch. The
 * shared fields pagNum, needClear and myflag tell the handler whether to replace the list, build a
 * new adapter or append a page. Picking a result opens ExerciseDetailActivity.
 */
package com.ixmevio.zhenjiang.activity.exercise;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.ixmevio.zhenjiang.adapter.ExercisePlaceListAdapter;
import com.ixmevio.zhenjiang.bean.ExerciseDBBean;
import com.ixmevio.zhenjiang.bean.ExercisePlaceBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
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

public class ExerciseSearchActivity extends SafeActivity {

    /**
     * Search box whose trimmed text is both the query keyword sent to the server and the term
     * stored in history.
     */
    ClearEditText searchCet;
    /**
     * Button that starts a search when its text is the search label and otherwise closes the
     * screen.
     */
    TextView sfccTvSc;
    PullToRefreshListView searchFccLv;
    private SharedPreferences flags;
    /**
     * Result rows; replaced on a fresh search and appended to on load-more; the adapter holds this
     * same list object.
     */
    private List<ExercisePlaceBean> exercisePlaceList;
    ListView lv_history;
    private LinearLayout line_empty;
    /**
     * True means the next successful response replaces the list (page 1); false means the page is
     * appended, and a failure rolls pagNum back.
     */
    private boolean needClear = true;// 默认为true
    private ExercisePlaceListAdapter myAdapter2;
    private double longitude;
    private double latitude;
    /**
     * One-based page number sent as pn; each page asks for 10 rows.
     */
    private int pagNum = 1;
    // 请求数据成功
    private static final int RESULTCODE = 11;
    /**
     * NORESULTCODE is sent when the server reports not found, and DEFAULTCODE for an empty body,
     * bad JSON or any other status; all three differ from the 0 and 1 that loadData sends to the
     * same handler.
     */
    private static final int NORESULTCODE = -6;
    private static final int DEFAULTCODE = -1;
    private InputMethodManager imm;
    private DbManager db;
    private MyHistoryAdapter myHistoryAdapter;
    private ProgressDialog mypdialog;
    /**
     * True means the next successful response builds a new adapter and click listener; it is
     * cleared afterwards, so later pages reuse the adapter through notifyDataSetChanged.
     */
    private boolean myflag = true;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);

        setContentView(R.layout.suzhou_stadium_search_activity);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        flags = getSharedPreferences("flags", MODE_PRIVATE);
        // 单次存储
        flags.edit().putBoolean("flag", false).apply();
        lv_history = (ListView) findViewById(R.id.lv_history);
        line_empty = (LinearLayout) findViewById(R.id.line_empty);
        // Footer of the history list; clicking it deletes every history row and hides the list.
        View view = View.inflate(this, R.layout.suzhou_search_foot_item, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    db.delete(ExerciseDBBean.class);
                    lv_history.setVisibility(View.GONE);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        lv_history.addFooterView(view);
        setBarTitle("搜索");

        // The database must be open before getHistory at the end of this method and before any
        // listener that reads db.
        DbManager.DaoConfig daoConfig = XDbUtils.getDaoConfig();
        db = x.getDb(daoConfig);
        // init assigns searchCet, so it must run before the hint color, focus and text watcher are
        // set below.
        init();
        mypdialog = DrawUtils.makeProgressDialog(this);
        searchCet.setHintTextColor(Color.parseColor("#808080"));
        searchCet.requestFocus();
        searchCet.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // When the box becomes blank after trimming, results are hidden and history is
                // shown again; history is reloaded only if it is not already visible, so it is not
                // rebuilt on every blank edit.
                if (s.toString().trim().length() <= 0) {
                    if (ExerciseSearchActivity.this.lv_history.getVisibility() != View.VISIBLE) {
                        getHistory();
                    }

                    searchFccLv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        getHistory();
    }

    public void init() {
        searchCet = (com.ixmevio.com179.myview.ClearEditText) findViewById(R.id.search_cet);
        sfccTvSc = (TextView) findViewById(R.id.sfcc_tv_sc);
        searchFccLv = (PullToRefreshListView) findViewById(R.id.search_fcc_lv);
        // BOTH enables pull-down refresh and pull-up load-more; the handler later narrows this to
        // PULL_FROM_START once the last page is reached.
        searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
        searchFccLv.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉加载更多...");
        searchFccLv
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The 0 and 1 passed here become the handler's refresh and load-more
                        // cases.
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
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the IME search action triggers a search; a blank term shows a toast
                // instead. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 如果事件为文字搜索
                    String searchName = searchCet.getText().toString().trim();
                    if (!StringUtils.isEmpty(searchName)) {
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
            public void onClick(View v) {
                // The button doubles as cancel: any text other than the search label closes the
                // activity.
                if (sfccTvSc.getText().equals("搜索")) {
                    pagNum = 1;
                    needClear = true;
                    myflag = true;
                    getsearch();
                } else {
                    ExerciseSearchActivity.this.finish();
                }
            }

        });

    }

    /**
     * 存储历史记录
     */
    private void saveHistory() {
        // The history list is hidden as soon as a search starts.
        lv_history.setVisibility(View.GONE);
        String name = searchCet.getText().toString().trim();
        if (!StringUtils.isEmpty(name)) {
            try {

                // Moves an existing term to the newest position: rows with the same name are
                // dropped, the rest are rewritten, and the term is saved last. Example: table [a,
                // b, c], search b gives [a, c] and then [a, c, b]. The CopyOnWriteArrayList lets
                // the loop remove while it iterates over a snapshot.
                List<ExerciseDBBean> historys = db.findAll(ExerciseDBBean.class);
                CopyOnWriteArrayList<ExerciseDBBean> historyNames = new CopyOnWriteArrayList<>();
                if (!(historys == null || historys.size() <= 0)) {
                    for (ExerciseDBBean his : historys) {
                        historyNames.add(his);
                    }
                    int size = historyNames.size();
                    if(size>0) {
                        // 防止重复的道理
                        for (ExerciseDBBean his : historyNames) {

                            if (his.name.equals(name)) {
                                historyNames.remove(his);
                            }
                        }
                        db.delete(ExerciseDBBean.class);
                        db.save(historyNames);
                    }

                }
                // Saved even when the table was empty, so a first search creates the first row.
                ExerciseDBBean his = new ExerciseDBBean();
                his.name = name;
                db.save(his);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    private void getHistory() {
        try {
            // Builds names newest first by reading the table backwards; rows [a, c, b] become [b,
            // c, a].
            List<ExerciseDBBean> historys = db.findAll(ExerciseDBBean.class);
            final List<String> names = new ArrayList<>();
            // With no rows nothing changes, so the history list keeps its current visibility.
            if (historys == null || historys.size() <= 0) {

            } else {
                int size = historys.size();
                int i = -1;
                for (int j = size; j > 0; j--) {
                    names.add(++i, historys.get(j - 1).name);
                }

                lv_history.setVisibility(View.VISIBLE);
                line_empty.setVisibility(View.GONE);
                myHistoryAdapter = new MyHistoryAdapter(names);
                lv_history.setAdapter(myHistoryAdapter);
                // Tapping a history entry fills the box, resets to page 1, runs the search and
                // hides the keyboard.
                lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        myflag = true;
                        String myName = names.get(position);
                        searchCet.setText(myName);
                        pagNum = 1;
                        needClear = true;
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


    public void getsearch() {
        // History is saved on the UI thread before the request thread starts.
        saveHistory(); // 保存历史记录
        if (mypdialog != null) {
            mypdialog.show();
        }

        // The request runs off the main thread, and its results reach the UI only through handler
        // messages.
        new SafeThread() {

            @Override
            public void runSafe() {

                // pn comes from pagNum and ps=10 fixes the page size that the handler's size <
                // pagNum * 10 check relies on; the keyword is URI-encoded.
                String url = "http://tihui.example/practicePoint/getList" +
                        "?longitude" + // 经度
                        "&latitude" +// 纬度
                        "&pn=" + pagNum + // 页码
                        "&ps=10" + // 每页条数
                        "&area_id" + // 区域Id
                        "&searchKey=" + Uri.encode(searchCet.getText().toString().trim()) + // 查询关键字
                        "&orderBy"; // 排序方式
                String json = HttpUtils.post(url);
                if (!StringUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // optInt yields 0 when statusCode is missing, so such a reply falls to the
                        // success or error branches by that value.
                        int statusCode = jsonObject.optInt("statusCode");
                        if (statusCode == ConsCode.SUCCESS) { // 成功
                            Message msg = Message.obtain();
                            // The raw JSON is handed over unparsed; parsing into beans happens in
                            // the handler on the UI thread.
                            msg.obj = json;
                            msg.what = RESULTCODE;
                            handler.sendMessage(msg);
                        } else {
                            if (statusCode == ConsCode.ERR_NOT_FOUND) { // 无结果
                                handler.sendEmptyMessage(NORESULTCODE);
                            } else {
                                handler.sendEmptyMessage(DEFAULTCODE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(DEFAULTCODE);
                    }

                } else {
                    // 获取数据失败
                    handler.sendEmptyMessage(DEFAULTCODE);
                }
            }
        }.start();
    }

    /**
     * Created with no Looper argument as an Activity field, so it runs on the main thread and may
     * touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On a failed load-more, pagNum was already advanced, so it is rolled back; pagNum
                // 3 failing returns to 2, and the next pull-up asks for 3 again.
                case DEFAULTCODE:
                    ToastUtils.toast("获取数据失败！！");
                    searchFccLv.onRefreshComplete();
                    if (!needClear) {
                        pagNum = pagNum - 1;
                    }
                    break;
                // Refresh and load-more return early because getsearch shows the dialog again, so
                // the dismiss at the end is skipped.
                case 0: // 下拉刷新
                    pagNum = 1;
                    myflag = true;
                    needClear = true;
                    getsearch();
                    return;
                case 1: // 上拉加载更多
                    // myflag is left as is, so after the first page has built the adapter the new
                    // page takes the append path.
                    pagNum = pagNum + 1;
                    needClear = false;
                    getsearch();
                    return;
                case RESULTCODE: // 请求数据成功

                    // On a fresh search the old list is cleared and replaced by the parsed page.
                    if (needClear) {
                        if (exercisePlaceList != null) {
                            exercisePlaceList.clear();
                        }

                        exercisePlaceList =
                                GsonUtil.GsonToResponseBean(ExercisePlaceBean.class, (String) msg.obj).getList();
                    }

                    if (myflag) {

                        // An empty first page shows the empty view instead of the list.
                        if (exercisePlaceList == null || exercisePlaceList.size() <= 0) {
                            searchFccLv.setVisibility(View.GONE);
                            line_empty.setVisibility(View.VISIBLE);

                        } else {
                            searchFccLv.setVisibility(View.VISIBLE);
                            line_empty.setVisibility(View.GONE);
                            myAdapter2 = new ExercisePlaceListAdapter(
                                    ExerciseSearchActivity.this, exercisePlaceList);
                            searchFccLv.setAdapter(myAdapter2);

                            searchFccLv
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent, View view,
                                                int position, long id) {
                                            // One is subtracted from position to skip the
                                            // refreshable list's header row.
                                            startActivity(ExerciseDetailActivity.generateIntent(ExerciseSearchActivity.this
                                                    , exercisePlaceList.get(position - 1)));
                                        }
                                    });
                        }

                        myflag = false;
                    } else {

                        // Load-more appends the parsed page to the list the adapter already holds,
                        // then refreshes it.
                        exercisePlaceList.addAll(GsonUtil.GsonToResponseBean(ExercisePlaceBean.class,
                                (String) msg.obj).getList());
                        myAdapter2.notifyDataSetChanged();
                    }

                    searchFccLv.onRefreshComplete();
                    // Fewer rows than full pages means the last page was short, so pull-up is
                    // disabled. Example: pagNum 2 with 17 rows is under 20, giving
                    // PULL_FROM_START; 20 rows keeps BOTH.
                    int size = exercisePlaceList == null ? 0 : exercisePlaceList.size();
                    if (size < pagNum * 10) {
                        searchFccLv
                                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
                // A not-found reply on page 1 shows the empty view; on a later page it rolls
                // pagNum back and disables pull-up, since there is nothing more to load.
                case NORESULTCODE:
                    searchFccLv.onRefreshComplete();
                    if (needClear) {
                        searchFccLv.setVisibility(View.GONE);
                        line_empty.setVisibility(View.VISIBLE);
                    } else {
                        pagNum = pagNum - 1;
                        searchFccLv
                                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    break;
            }

            // Reached by every result case; the 0 and 1 cases returned earlier.
            if (mypdialog != null) {
                mypdialog.dismiss();
            }

        }
    };

    /**
     * Waits 700 ms on a plain thread, then sends index as the message code: 0 for refresh, 1 for
     * load-more.
     */
    private void loadData(final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage();
                msg.what = index;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Shows history names from the list built in getHistory; it is the same object that
     * getHistory's click listener reads, so deletions keep click positions aligned.
     */
    class MyHistoryAdapter extends BaseAdapter {

        List<String> namesl;

        public MyHistoryAdapter(List<String> names) {
            this.namesl = names;

        }

        @Override
        public int getCount() {
            // Caps the visible rows at 10, so only the newest ten names appear while older rows
            // stay in the database.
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

            // Rows are recycled through a view holder tagged on the row view, avoiding repeated
            // findViewById calls.
            HisViewHolder viewHolder;
            if (view == null) {
                viewHolder = new HisViewHolder();
                view = View.inflate(ExerciseSearchActivity.this,
                        R.layout.suzhou_search_item, null);
                viewHolder.iv_dele = (ImageView) view
                        .findViewById(R.id.iv_dele);
                viewHolder.tv_his = (TextView) view.findViewById(R.id.tv_his);
                view.setTag(viewHolder);
            } else {
                viewHolder = (HisViewHolder) view.getTag();
            }
            viewHolder.tv_his.setText(namesl.get(i));

            // The delete listener is rebound on each getView so it captures this row's current
            // index.
            viewHolder.iv_dele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myHistoryAdapter != null) {
                        // 从数据库中删除
                        try {
                            // Rows whose name matches this entry are removed and the rest are
                            // rewritten, then the entry leaves namesl and the list hides once
                            // namesl is empty.
                            List<ExerciseDBBean> his = db.findAll(ExerciseDBBean.class);
                            CopyOnWriteArrayList<ExerciseDBBean> other = new CopyOnWriteArrayList<>();
                            for (ExerciseDBBean history : his) {
                                other.add(history);

                            }

                            int size = other.size();
                            if(size>0) {

                                for (ExerciseDBBean history : other) {
                                    if (history.name.equals(namesl.get(i))) {

                                        other.remove(history);
                                    }
                                }
                                db.delete(ExerciseDBBean.class);
                                db.save(other);
                            }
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

    /**
     * Caches a history row's delete icon and text view.
     */
    static class HisViewHolder {
        ImageView iv_dele;
        TextView tv_his;
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog if it is still showing before the activity is torn down.
        if (mypdialog != null) mypdialog.dismiss();
        super.onDestroy();
    }
}
