/*
 * Runs a keyword search for stadium fields and keeps a local history of past keywords. A search
 * starts from the keyboard's search key, the "搜索" label or a history row: getsearch first stores
 * the keyword through saveHistory, then posts it with a page number on a worker thread and reports
 * the outcome to the main-thread handler as a message code. The handler replaces or extends
 * placeListEntry, which BookSearchAdapter reads on every draw, steered by the shared fields
 * pagNum, needClear and myflag. Pull gestures go through loadData, which after a delay posts
 * message 0 (reload page one) or 1 (next page) back to the handler.
 */
package com.ixmevio.suzhou.activity.stadium.place;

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
import com.ixmevio.suzhou.activity.stadium.StadiumPlaceActivity;
import com.ixmevio.suzhou.activity.stadium.bean.BookBean;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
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
 * 用于场馆页面的搜索结果列表
 */
public class SuzhouBookSearchListActivity  extends SafeActivity {

    /**
     * Shown in place of the result list when a first-page search returns no rows, and hidden again
     * whenever history or results are shown.
     */
    private LinearLayout line_empty;

    PullToRefreshListView searchFccLv;
    TextView sfccTvSc;
    private ProgressDialog mypdialog;

    /**
     * Parsed response of the current search; its inner list is the data BookSearchAdapter draws,
     * and later pages are appended to it in place.
     */
    private PlaceListEntry placeListEntry;
    private BookSearchAdapter myAdapter2;
    /**
     * True when the next RESULTCODE must replace placeListEntry (page one), false when it must
     * append to it (a later page); failure handling also uses it to tell the two apart.
     */
    private boolean needClear = true;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Pull-down restarts from page one with all flags in first-page state, so the
                    // result gets a new adapter.
                    pagNum = 1;
                    myflag = true;
                    needClear = true;
                    getsearch();
                    break;
                case 1:
                    // The page number is raised before the request; the NORESULTCODE and
                    // DEFAULTCODE cases lower it again if that page brings nothing.
                    pagNum++;
                    needClear = false;
                    getsearch();
                    break;
                case RESULTCODE:
                    if (needClear) {
                        //清空
                        if (placeListEntry != null)
                            placeListEntry.getStadiumField().getList().clear();
                        // A fresh parse replaces the whole entry, so the list it holds is the
                        // first page only.
                        placeListEntry = new Gson().fromJson((String) msg.obj,
                                PlaceListEntry.class);
                    }
                    // myflag is true only for the first result of a new search: choose between the
                    // empty view and the list and install a new adapter; otherwise append to the
                    // list the current adapter already shows.
                    if (myflag) {
                        if (placeListEntry.getStadiumField().getList() == null || placeListEntry.getStadiumField().getList().size() <= 0) {
                            searchFccLv.setVisibility(View.GONE);
                            line_empty.setVisibility(View.VISIBLE);
                        } else {
                            searchFccLv.setVisibility(View.VISIBLE);
                            line_empty.setVisibility(View.GONE);
                            myAdapter2 = new BookSearchAdapter();
                            searchFccLv.setAdapter(myAdapter2);

                            searchFccLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(SuzhouBookSearchListActivity.this, StadiumPlaceActivity.class);
                                    // The offset of one skips the header row that the
                                    // pull-to-refresh list places before the data rows, so a tap
                                    // on the first result reads index 0.
                                    PlaceListEntry.StadiumFieldBean.ListBean listBean = placeListEntry.getStadiumField().getList().get(position - 1);
                                    intent.putExtra("id", "" + listBean.getId());
                                    intent.putExtra("stadium_id", "" + listBean.getStadium_id());
                                    startActivity(intent);
                                }
                            });

                        }
                        // Later results of this search take the append branch until a search entry
                        // point sets myflag again.
                        myflag = false;
                    } else {
                        // Only the list of the new page is parsed and appended, so the adapter
                        // keeps its data object and notifyDataSetChanged is enough.
                        List<PlaceListEntry.StadiumFieldBean.ListBean> listx = new Gson().fromJson((String) msg.obj,
                                PlaceListEntry.class).getStadiumField().getList();
                        placeListEntry.getStadiumField().getList().addAll(listx);
                        myAdapter2.notifyDataSetChanged();
                    }
                    searchFccLv.onRefreshComplete();
                    // Pages hold 10 rows, so fewer than pagNum*10 rows means the last page was
                    // short: with page 1 at 10 rows, 10 < 10 fails and pull-up stays; after page 2
                    // adds 4 rows, 14 < 20 holds and pull-up is switched off.
                    if (placeListEntry.getStadiumField().getList() == null || placeListEntry.getStadiumField().getList().size() < pagNum * 10) {
                        searchFccLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
                case NORESULTCODE://没有数据
                    searchFccLv.onRefreshComplete();
                    // A first-page miss shows the empty view; a miss while loading more undoes the
                    // page step and switches off further pull-up.
                    if (needClear) {
                        searchFccLv.setVisibility(View.GONE);
                        line_empty.setVisibility(View.VISIBLE);
                    } else {
                        pagNum--;
                        searchFccLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    break;
                case DEFAULTCODE://获取数据失败
                    searchFccLv.onRefreshComplete();
                    // Only a failed load-more rolls the page back, so a retry asks for the same
                    // page again.
                    if (!needClear)
                        pagNum--;
                    ToastUtils.toast("获取数据失败！！");
                    break;
                default:
                    break;
            }
            // Codes 0 and 1 only lead to another getsearch, which shows the dialog itself, so it
            // is dismissed only after an outcome code.
            if (mypdialog != null && msg.what != 0 && msg.what != 1)
                mypdialog.dismiss();

        }

    };

    /**
     * Page sent as "pn"; it is reset to 1 by every new search and by pull-down.
     */
    private int pagNum = 1;// 当前页码
    /**
     * True until the first result of a search has been handled; selects the rebuild branch over
     * the append branch for RESULTCODE.
     */
    private boolean myflag = true;

    ListView lv_history;

    private InputMethodManager imm;
    /**
     * DEFAULTCODE and NORESULTCODE each have their own case in handleMessage. RESULTCODE must
     * stay apart from 0 and 1, which are the refresh and load-more messages from loadData.
     */
    private static final int DEFAULTCODE = -1;
    private static final int RESULTCODE = 11;
    /**
     * Sent when the server's statusCode equals ConsCode.ERR_NOT_FOUND, that is, when the requested
     * page has no rows.
     */
    private static final int NORESULTCODE = -6;

    ClearEditText searchCet;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls, and db must be assigned before
        // getHistory runs at the end of this method.
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_stadium_search_activity);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        lv_history = findViewById(R.id.lv_history);
        line_empty = findViewById(R.id.line_empty);

        // Footer of the history list that clears all history: it deletes the whole BookBean table
        // and hides the list.
        View view = View.inflate(this, R.layout.suzhou_search_foot_item, null);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    db.delete(BookBean.class);
                    lv_history.setVisibility(View.GONE);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        lv_history.addFooterView(view);

        setBarTitle("搜索");

        DbManager.DaoConfig daoConfig = XDbUtils.getDaoConfig();
        db = x.getDb(daoConfig);

        // init looks up searchCet and the result list, so it must come before searchCet is used
        // below.
        init();
        mypdialog = DrawUtils.makeProgressDialog(this);
        searchCet.setHintTextColor(Color.parseColor("#808080"));
        searchCet.requestFocus();//获取焦点 
        searchCet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Emptying the field brings history back, reloaded only if the list is not already
                // showing, and hides the results with INVISIBLE.
                if (s.toString().trim().length() <= 0) {
                    if (lv_history.getVisibility() != View.VISIBLE)
                        getHistory();
                    searchFccLv.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Shows stored history as soon as the screen opens; nothing is shown if the table is
        // empty.
        getHistory();

    }

    public void init() {
        searchCet = findViewById(R.id.search_cet);
        sfccTvSc = findViewById(R.id.sfcc_tv_sc);
        searchFccLv = findViewById(R.id.search_fcc_lv);

        // Both pull directions are on at the start; the handler narrows this to pull-down once a
        // short or empty page arrives.
        searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
        // The arguments select only the end (pull-up) loading layouts, so the label below changes
        // only the load-more text.
        ILoadingLayout loadingLayoutt = searchFccLv.getLoadingLayoutProxy(false, true);
        loadingLayoutt.setPullLabel("上拉加载更多...");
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
                //判断是否是搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Each of the three search entry points puts pagNum, needClear and myflag into
                    // the same first-page state before calling getsearch.
                    if (!StringUtils.isEmpty(searchCet.getText().toString().trim())) {
                        pagNum = 1;
                        needClear = true;
                        myflag = true;
                        getsearch();
                    } else {
                        ToastUtils.toast("搜索内容不能为空！！");
                    }
                }
                // Returning false leaves the editor action to its default handling as well.
                return false;
            }
        });
        sfccTvSc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same view either searches or closes the screen, depending on its current
                // label.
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


    /*保存搜索历史*/
    private void saveHistory() {
        // Hides the history list, since results are about to take its place.
        lv_history.setVisibility(View.GONE);
        String sqString = searchCet.getText().toString().trim();
        if (!StringUtils.isEmpty(sqString)) {
            List<BookBean> findAll;
            try {
                findAll = db.findAll(BookBean.class);
                // Removing inside the for-each loop works because a CopyOnWriteArrayList iterates
                // over a snapshot, so the loop never sees its own removals.
                CopyOnWriteArrayList<BookBean> listhis = new CopyOnWriteArrayList<>();
                if (findAll != null && findAll.size() > 0) {
                    for (BookBean history : findAll) {
                        listhis.add(history);
                    }
                    int mysize = listhis.size();
                    if (mysize > 0) {
                        for (BookBean historyx : listhis) {
                            // Every stored copy of the keyword is dropped and the table rewritten,
                            // and the keyword is then saved last, so repeating a search moves it
                            // to the end: [a, b, c] plus search b gives [a, c, b].
                            if (historyx.name.equals(sqString)) {
                                listhis.remove(historyx);
                            }
                        }
                        db.delete(BookBean.class);
                        db.save(listhis);
                    }
                }
                BookBean bean = new BookBean();
                bean.name = sqString;
                db.save(bean);
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
    }


    private MyHistoryAdapter myHistoryAdapter;

    // 获取搜索历史记录
    private void getHistory() {
        try {
            // The table is kept oldest-first by saveHistory; this method shows it newest-first.
            List<BookBean> findAll = db.findAll(BookBean.class);
            final List<String> names = new ArrayList<String>();
            if (findAll != null && findAll.size() > 0) {
                int mysize = findAll.size();
                int b = -1;
                // Walks the rows from last to first while b counts up, so [a, c, b] becomes names
                // [b, c, a].
                for (int i = mysize; i > 0; i--) {
                    b++;
                    names.add(b, findAll.get(i - 1).name);
                }
                lv_history.setVisibility(View.VISIBLE);
                line_empty.setVisibility(View.GONE);
                // The adapter and the click listener share the names list, so a row deleted in the
                // adapter also shifts the positions used here.
                myHistoryAdapter = new MyHistoryAdapter(names);
                lv_history.setAdapter(myHistoryAdapter);

                lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        pagNum = 1;
                        needClear = true;
                        myflag = true;
                        // The text set here is not empty, so the text watcher does not bring the
                        // history back.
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


    public void getsearch() {
        // Runs on every request, including load-more, so the keyword is saved again each time; the
        // removal of duplicates keeps one entry, at the end.
        saveHistory();
        if (mypdialog != null)
            mypdialog.show();

        new SafeThread() {
            @Override
            public void runSafe() {
                // Runs off the main thread and reads the field text and pagNum when the thread
                // starts, not when getsearch was called.
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("words", searchCet.getText().toString().trim()));
                params.add(new BasicNameValuePair("pn", pagNum + ""));
                // Page size 10 is the same figure the handler uses in its pagNum * 10 test for the
                // last page.
                params.add(new BasicNameValuePair("ps", "10"));

                String httpStr = HttpUtils.post("http://api.example/stadium/getFieldList", params, true);

                // An empty reply, a body that is not JSON, or any status other than success and
                // not-found all end in DEFAULTCODE.
                if (!StringUtils.isEmpty(httpStr)) {
                    try {
                        JSONObject jsonObjx = new JSONObject(httpStr);
                        int statusCode = jsonObjx.optInt("statusCode");
                        if (statusCode == ConsCode.SUCCESS) {
                            Message message = Message.obtain();
                            message.obj = httpStr;//获取值后传入message
                            message.what = RESULTCODE;
                            handler.sendMessage(message);
                        } else if (statusCode == ConsCode.ERR_NOT_FOUND) {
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


    private DbManager db;

    /**
     * Delays the pull request by 700 ms on a plain thread, then passes the code (0 or 1) to the
     * handler, which starts the request on the main thread.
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

    static class HisViewHolder {
        TextView tv_his;
        ImageView iv_dele;
    }

    /**
     * Shows history keywords newest-first from a list shared with getHistory's click listener.
     */
    class MyHistoryAdapter extends BaseAdapter {
        List<String> namesl;

        public MyHistoryAdapter(List<String> names) {
            namesl = names;
        }

        @Override
        public int getCount() {
            // At most 10 rows are shown; as names are newest-first these are the 10 most recent,
            // while older ones stay in the table.
            return namesl.size() < 10 ? namesl.size() : 10;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            HisViewHolder viewHolder;
            if (view == null) {
                viewHolder = new HisViewHolder();
                view = View.inflate(SuzhouBookSearchListActivity.this, R.layout.suzhou_search_item, null);
                viewHolder.iv_dele = view.findViewById(R.id.iv_dele);
                viewHolder.tv_his = view.findViewById(R.id.tv_his);
                view.setTag(viewHolder);
            } else {
                viewHolder = (HisViewHolder) view.getTag();
            }
            viewHolder.tv_his.setText(namesl.get(i));
            // The listener is bound again on every getView, so the captured i matches the row this
            // view shows now.
            viewHolder.iv_dele.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myHistoryAdapter != null) {
                        List<BookBean> findAll;
                        try {
                            findAll = db.findAll(BookBean.class);
                            CopyOnWriteArrayList<BookBean> listhis = new CopyOnWriteArrayList<>();
                            for (BookBean history : findAll) {
                                listhis.add(history);
                            }
                            int mysize = listhis.size();
                            if (mysize > 0) {
                                for (BookBean historyx : listhis) {
                                    // Drops every stored copy of this keyword and rewrites the
                                    // table in the same way saveHistory does.
                                    if (historyx.name.equals(namesl.get(i))) {
                                        listhis.remove(historyx);
                                    }
                                }
                                db.delete(BookBean.class);
                                db.save(listhis);
                            }
                            // Also removes the row from the shared in-memory list; when the last
                            // row is gone the history list is hidden.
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

    static class BookViewHolder {
        ImageView iv_suzhou_list_item_coupons;//优惠券标识
        ImageView iv_suzhou_list_item_img;
        TextView tv_suzhou_list_item_name;
        TextView tv_suzhou_list_item_visitor;//起价
        TextView tv_suzhou_list_item_location;//位置
    }

    /**
     * Has no copy of its own: every call reads placeListEntry, so replacing or appending to that
     * list is what changes the rows.
     */
    class BookSearchAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // A response without a list counts as zero rows.
            return placeListEntry.getStadiumField().getList() == null ? 0 :
                    placeListEntry.getStadiumField().getList().size();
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
            BookViewHolder bookViewHolder;
            if (convertView == null) {
                bookViewHolder = new BookViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.suzhou_sss_list_item, null, false);
                bookViewHolder.iv_suzhou_list_item_coupons = convertView.findViewById(R.id.iv_suzhou_list_item_coupons);
                bookViewHolder.iv_suzhou_list_item_img = convertView.findViewById(R.id.iv_suzhou_list_item_img);
                bookViewHolder.tv_suzhou_list_item_name = convertView.findViewById(R.id.tv_suzhou_list_item_name);
                bookViewHolder.tv_suzhou_list_item_visitor = convertView.findViewById(R.id.tv_suzhou_list_item_visitor);
                bookViewHolder.tv_suzhou_list_item_location = convertView.findViewById(R.id.tv_suzhou_list_item_location);
                AutoUtils.auto(convertView);
                convertView.setTag(bookViewHolder);
            } else {
                bookViewHolder = (BookViewHolder) convertView.getTag();
            }
            PlaceListEntry.StadiumFieldBean.ListBean listBean = placeListEntry.getStadiumField().getList().get(position);
            // An empty price is shown as "0.00元起"; any other value gets "元起" appended.
            if (StringUtils.isEmpty(listBean.getPrice())) {
                bookViewHolder.tv_suzhou_list_item_visitor.setText("0.00元起");
            } else {
                bookViewHolder.tv_suzhou_list_item_visitor.setText(listBean.getPrice() == null ? "0.00元起" : listBean.getPrice() + "元起");
            }
            bookViewHolder.tv_suzhou_list_item_name.setText(listBean.getName());
            bookViewHolder.tv_suzhou_list_item_location.setText(listBean.getPosition());

            // The image is loaded by ImageLoader into the row using the display options shared
            // through the application object.
            ImageLoader.getInstance().displayImage(listBean.getImgs(), bookViewHolder.iv_suzhou_list_item_img, DataApplication.getApp().options);
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog so that it is not left showing once the activity is destroyed, even
        // if a request is still running.
        if (mypdialog != null) mypdialog.dismiss();
        super.onDestroy();
    }
}
