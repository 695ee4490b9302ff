/*
 * Shows a paged, filterable list of matches loaded from a remote match-list endpoint. getTrainList
 * posts the current page number, a page size of 10 and the filter fields on a background
 * SafeThread, then reports back to the handler with a message code; code 250 carries the raw JSON
 * body, which Gson parses into SuzhouMatchListDao on the main thread. The first successful reply
 * also builds the two dropdown filter menus from the server's orderBy and region data. Later
 * replies either replace the list or append a page, depending on needClear and myflag.
 * Pull-to-refresh and load-more go through loadData, which sends code 0 or 1 so the handler resets
 * or advances pageNumber and fetches again.
 */
package com.ixmevio.suzhou.activity.match;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.AutoListView;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.index.train.entry.SuZhouListStadiumEntry;
import com.ixmevio.suzhou.activity.index.train.entry.SuzhouStadiumbean;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.suzhou.widget.popmu.CommonTabLayout;
import com.ixmevio.suzhou.widget.popmu.CustomTabEntity;
import com.ixmevio.suzhou.widget.popmu.DropDownLayout;
import com.ixmevio.suzhou.widget.popmu.FragmentPop;
import com.ixmevio.suzhou.widget.popmu.MenuLayout;
import com.ixmevio.suzhou.widget.popmu.OnTabSelectListener;
import com.ixmevio.suzhou.widget.popmu.TabEntity;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuzhouMatchListActivity extends SuZhouSafeActivity implements
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener, View.OnClickListener {
    List<SuzhouStadiumbean> dataitems = new ArrayList<SuzhouStadiumbean>();
    private AutoListView train_list;
    private String orderBy;
    private String region;
    private String type;
    private String desc;
    /**
     * When true, the next page-data reply installs a new adapter and item-click listener; when
     * false, rows are appended and the existing adapter is notified. Every filter change and
     * refresh sets it back to true.
     */
    private boolean myflag = true;
    private int width1;
    /**
     * One-based page number sent as "pn". Load-more raises it, and a failed fetch that was not
     * clearing lowers it again, so the same page is requested on the next attempt.
     */
    private int pageNumber = 1;
    private MyAdapter dAdapter;
    SuZhouListStadiumEntry suZhouListStadiumEntry;

    private ProgressDialog mypdialog;

    private String latitude;
    private String longitude;
    private String filter;
    private String areaId;

    private String area_id;
    /**
     * Last parsed response. The adapter and the item-click handler read its matchPage.list, and
     * later pages are appended into that same list.
     */
    private SuzhouMatchListDao suzhouMatchListDao;
    CommonTabLayout tabs;
    MenuLayout menuLayout;
    DropDownLayout dropdown;

    /**
     * Looks up the tab strip, menu host and dropdown container, so it must run after
     * setContentView.
     */
    public void init() {
        tabs = (CommonTabLayout) findViewById(R.id.tabs);
        menuLayout = (MenuLayout) findViewById(R.id.menuLayout);
        dropdown = (DropDownLayout) findViewById(R.id.dropdown);

    }

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.train_main);
        SharedPreferences sp = getSharedPreferences("weizhi",
                Context.MODE_PRIVATE);
        // Falls back to "-1" when no area is stored; getTrainList sends that value as "99".
        this.area_id = sp.getString("area_id", "-1");
        init();
        // Empty strings mean "no filter" and are sent to the server unchanged as request
        // parameters.
        this.orderBy = "";
        this.region = "";
        this.type = "";
        this.desc = "";
        this.longitude = "";
        this.latitude = "";

        width1 = getWindowManager().getDefaultDisplay().getWidth();
        train_list = (AutoListView) findViewById(R.id.autolistview);
        train_list.setOnRefreshListener(this);
        train_list.setOnLoadListener(this);
        suZhouListStadiumEntry = new SuZhouListStadiumEntry();
        // Each getTrainList call shows this dialog, and the handler dismisses it when a reply
        // arrives.
        mypdialog = DrawUtils.makeProgressDialog(this);
        setBarTitle("活动");
        // The right header icon opens the search screen.
        mHeaderLayout.initRightImage(R.drawable.searchfriend,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(SuzhouMatchListActivity.this,
                                SuzhouMatchSearchListActivity.class);
                        startActivity(intent);
                    }
                });

        // Initial fetch with page 1 and no filters. Its page-data reply runs InitFrg because frist
        // is still true.
        getTrainList();
    }

    /**
     * Ensures InitFrg runs only once, on the first page-data reply handled while myflag is true.
     * Menus built from later responses are never rebuilt.
     */
    private boolean frist = true;

    /**
     * Builds the region menu and the sort menu from suzhouMatchListDao, so that field must already
     * hold a parsed response with orderBy and region set. Selecting an item in either menu resets
     * paging and fetches again.
     */
    private void InitFrg() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        List<String> listString1 = new ArrayList<>(), listString2 =
                new ArrayList<>();
        // orderBy arrives as one bracketed, comma-separated string. For example, "[a,b]" loses its
        // brackets and splits into "a" and "b"; any space after a comma stays on the following
        // entry.
        String[] split = suzhouMatchListDao.orderBy.replace("[", "").replace("]", "").split(",");
        for (String s : split) {
            listString1.add(s);
        }
        // Index 0 is the default "no sort" entry, so a selected position p greater than 0 reads
        // the server's sort name straight from listString1.get(p).
        listString1.add(0, "智能排序");

        // Index 0 means all regions, so a selected position p greater than 0 maps to region.get(p
        // - 1) in the region callback.
        listString2.add(0, "全部区域");
        for (int i = 0; i < suzhouMatchListDao.region.size(); i++) {
            SuzhouMatchListDao.RegionBean regionBean = suzhouMatchListDao.region.get(i);
            listString2.add(regionBean.name == null ? "" : regionBean.name);
        }
        FragmentPop fragmentPop = new FragmentPop();
        FragmentPop fragmentPop1 = new FragmentPop();
        fragmentPop.setData(listString2);
        fragmentPop1.setData(listString1);
        // Order matters: tab 0 opens the region menu and tab 1 opens the sort menu, matching the
        // order of mTitles.
        fragments.add(fragmentPop);
        fragments.add(fragmentPop1);
        menuLayout.setFragmentManager(getSupportFragmentManager());
        menuLayout.bindFragments(fragments);
        updateTabData();
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                dropdown.showMenuAt(position);
            }

            @Override
            public void onTabReselect(int position) {
                // Selecting the current tab again toggles its menu between open and closed.
                if (menuLayout.isShow()) {
                    dropdown.closeMenu();
                } else {
                    dropdown.showMenuAt(position);
                }
            }
        });
        fragmentPop1.SetOnItemClick(new FragmentPop.SetFlip() {
            @Override
            public void onFilter(int position, String tag) {
                dropdown.closeMenu();
                // The sort tab's title is replaced with the label the user chose.
                mTitles[1] = tag;
                updateTabData();
                if (position == 0) {
                    orderBy = "";
                } else {
                    orderBy = listString1.get(position);
                    // Coordinates are sent only for the distance option. They are read from
                    // PositionManager at the moment of selection and turned into strings; any
                    // other sort clears them.
                    if (tag.equals("距离")) {
                        latitude = PositionManager.getInstance().getLatitude()
                                + "";
                        longitude =
                                PositionManager.getInstance().getLongitude()
                                        + "";
                    } else {
                        latitude = "";
                        longitude = "";
                    }
                }
                // Every filter change restarts at page 1 with needClear and myflag set, so the
                // reply replaces the list rather than appending to it.
                pageNumber = 1;
                needClear = true;
                myflag = true;
                getTrainList();
            }
        });
        fragmentPop.SetOnItemClick(new FragmentPop.SetFlip() {
            @Override
            public void onFilter(int position, String tag) {
                dropdown.closeMenu();
                mTitles[0] = tag;
                updateTabData();
                if (position == 0) {
                    region = "";
                } else {
                    SuzhouMatchListDao.RegionBean regionBean = suzhouMatchListDao.region.get(position - 1);
                    // The server receives the region's numeric id, not its display name.
                    region = regionBean.id + "";
                }
                pageNumber = 1;
                needClear = true;
                myflag = true;
                getTrainList();
            }
        });

    }

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Index 0 holds the region tab title and index 1 the sort tab title. Menu selections overwrite
     * these entries.
     */
    private String[] mTitles = {"全部区域", "智能排序"};

    /**
     * Rebuilds the tab entries from mTitles and hands them to the tab strip. Call it after any
     * change to mTitles so the tabs show the new titles.
     */
    private void updateTabData() {
        mTabEntities.clear();
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i]));
        }
        tabs.setTabData(mTabEntities);
    }

    @SuppressLint("HandlerLeak")
    private SafeHandler handler = new SafeHandler() {
        @Override
        public void handleMessageSafe(android.os.Message msg) {
            JSONArray resultjson;
            switch (msg.what) {
                case -1:
                    // Rolls back the load-more increment. For example, if fetching page 3 fails,
                    // pageNumber returns to 2, so the next load-more asks for page 3 again.
                    if (!needClear) {
                        pageNumber--;
                    }
                    ToastUtils.toast("数据获取失败");
                    break;
                case -1000:
                    ToastUtils.toast("暂无数据");
                    // Detaching the adapter leaves the list showing no rows.
                    if (train_list != null)
                        train_list.setAdapter(null);
                    break;
                case 0:
                    // pull-to-refresh finished: reload the first page
                    train_list.onRefreshComplete();
                    myflag = true;
                    needClear = true;
                    pageNumber = 1;
                    getTrainList();
                    break;
                case 1:
                    // load-more finished: fetch the next page
                    train_list.onLoadComplete();
                    pageNumber = pageNumber + 1;
                    needClear = false;
                    getTrainList();
                    break;
                case 3:
                    JSONObject loginjson = null;
                    try {
                        if (needClear) {
                            dataitems.clear();
                        }
                        loginjson = new JSONObject((String) msg.obj);
                        if (loginjson.optInt("statusCode", -1) == ConsCode.SUCCESS) {
                            train_list.setPageSize(loginjson.optInt(
                                    "totalRow", 1));
                            if (!loginjson.isNull("list")) {
                                resultjson = new JSONArray(loginjson.get(
                                        "stadiumlist").toString());
                                for (int i1 = 0; i1 < resultjson.length(); i1++) {
                                    JSONObject item = (JSONObject) resultjson
                                            .get(i1);
                                    SuzhouStadiumbean suZhouTrainListEntry = new SuzhouStadiumbean();
                                    suZhouTrainListEntry.setTitle(item
                                            .optString("title"));
                                    suZhouTrainListEntry.setUrl(item
                                            .optString("url"));
                                    suZhouTrainListEntry.setCoupons(item
                                            .optBoolean("coupons", false));
                                    suZhouTrainListEntry.setVisitor(item
                                            .optString("visitor"));
                                    suZhouTrainListEntry.setLocation(item
                                            .optString("location"));
                                    suZhouTrainListEntry.setId(item
                                            .optString("id"));
                                    dataitems.add(suZhouTrainListEntry);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (myflag) {
                        suZhouListStadiumEntry.setStadiumlist(dataitems);
                        train_list.setAdapter(dAdapter);
                        train_list.setResultSize(dataitems.size());
                        train_list
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> arg0,
                                            View arg1, int arg2, long arg3) {

                                    }

                                });
                        myflag = false;
                    } else {
                        train_list.requestLayout();
                        dAdapter.notifyDataSetChanged();
                        train_list.setResultSize(dataitems.size());
                    }

                    break;
                case 250:
                    // A clearing fetch replaces the whole parsed response, including orderBy and
                    // region. The old page list is emptied before the new response is assigned.
                    if (needClear) {
                        if (suzhouMatchListDao != null)
                            suzhouMatchListDao.matchPage.list.clear();
                        suzhouMatchListDao = new Gson().fromJson((String) msg.obj, SuzhouMatchListDao.class);
                    }
                    if (myflag) {
                        if (frist) {
                            frist = false;
                            InitFrg();
                        }
                        // A null list gives only a toast; in that case no new adapter is set.
                        if (suzhouMatchListDao.matchPage.list != null) {
                            // AutoListView receives the server's total row count and the number of
                            // rows loaded so far.
                            train_list.setPageSize(suzhouMatchListDao.matchPage.totalRow);
                            train_list.setResultSize(suzhouMatchListDao.matchPage.list.size());
                            dAdapter = new MyAdapter();
                            train_list.setAdapter(dAdapter);
                            train_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent intent = new Intent(SuzhouMatchListActivity.this, SuzhouMatchDetailActivity.class);
                                    List<SuzhouMatchListDao.MatchPageBean.ListBean> list = suzhouMatchListDao.matchPage.list;
                                    try {
                                        // The clicked position is offset by one, so position 1
                                        // opens the first entry. The entry's id goes to the detail
                                        // screen as a string extra named "id", and any exception,
                                        // such as an out-of-range position, is caught and ignored.
                                        intent.putExtra("id", list.get(i - 1).id + "");
                                        startActivity(intent);
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        } else {
                            ToastUtils.toast("无数据！!");
                        }
                        myflag = false;
                    } else {
                        // Append path: the next page is parsed separately and only its rows are
                        // added. That page's orderBy and region are ignored, and
                        // suzhouMatchListDao must already hold a non-null list from an earlier
                        // page.
                        SuzhouMatchListDao suzhouMatchListDao1 = new Gson().fromJson((String) msg.obj, SuzhouMatchListDao.class);
                        suzhouMatchListDao.matchPage.list.addAll(suzhouMatchListDao1.matchPage.list);
                        dAdapter.notifyDataSetChanged();
                        train_list.setPageSize(suzhouMatchListDao.matchPage.totalRow);
                        train_list.setResultSize(suzhouMatchListDao.matchPage.list.size());
                    }
                    break;
                default:
                    break;
            }
            // Every message but 0 and 1, which have just called getTrainList, including failures,
            // ends by hiding the progress dialog.
            if (mypdialog != null && msg.what != 0 && msg.what != 1) {
                mypdialog.dismiss();
            }
        }
    };

    /**
     * Shows the progress dialog, then posts the request on a background thread. The filter and
     * page fields are read when the thread runs, so callers set them before calling.
     */
    public void getTrainList() {
        if (mypdialog != null) {
            mypdialog.show();
        }
        if (needClear) {
            dataitems.clear();
        }
        SafeThread safeThread = new SafeThread() {
            public void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("pn", "" + pageNumber));
                // The page size is fixed at 10 rows per request.
                params.add(new BasicNameValuePair("ps", "10"));
                params.add(new BasicNameValuePair("orderBy", orderBy));
                params.add(new BasicNameValuePair("region", region));
                params.add(new BasicNameValuePair("words", desc));
                params.add(new BasicNameValuePair("longitude", longitude));
                params.add(new BasicNameValuePair("latitude", latitude));
                // A stored area of "-1", which also means nothing was saved, is sent as "99".
                params.add(new BasicNameValuePair("area_id", "-1".equals(area_id) ? "99" : area_id));
                String urlString = HttpUtils.post("http://api.sportsapp.example/match/list",
                        params, true);
                // An empty response body is reported as a failure.
                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(urlString);
                        int statusCode = jsonObject.optInt("statusCode");
                        // On success, the raw body is forwarded with code 250, and the handler
                        // parses it on the main thread.
                        if (statusCode == ConsCode.SUCCESS) {
                            Message msg = new Message();
                            msg.what = 250;
                            msg.obj = urlString;
                            handler.sendMessage(msg);
                        } else if (jsonObject.optInt(ConsCode.STATUSCODE, -1) == -19) {
                            if (jsonObject.isNull("matchPage")) {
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
        };
        safeThread.start();
    }

    @Override
    public void onLoad() {
        // Load-more sends code 1, so the handler advances the page and appends the results.
        loadData(1);
    }

    @Override
    public void onRefresh() {
        // Refresh sends code 0, so the handler reloads from page 1.
        loadData(0);
    }

    /**
     * Waits 700 ms on a background thread, then sends the given code to the handler. The handler
     * finishes the list's refresh or load state before it fetches again.
     */
    private void loadData(final int what) {
        SafeThread safeThread = new SafeThread() {
            public void runSafe() {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        };
        safeThread.start();
    }

    /**
     * Reads suzhouMatchListDao.matchPage.list each time it is called. Replacing or appending to
     * that list and then calling notifyDataSetChanged updates the rows shown.
     */
    class MyAdapter extends BaseAdapter {

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return suzhouMatchListDao.matchPage.list == null ? 0 : suzhouMatchListDao.matchPage.list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return suzhouMatchListDao.matchPage.list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The row position doubles as its id.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder mViewHolder;
            // Inflates the row layout only when no recycled view is available, and caches its
            // child views in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.suzhou_sss_list_item, null);
                mViewHolder.iv_suzhou_list_item_img = (ImageView) convertView
                        .findViewById(R.id.iv_suzhou_list_item_img);
                mViewHolder.tv_suzhou_list_item_name = (TextView) convertView
                        .findViewById(R.id.tv_suzhou_list_item_name);
                mViewHolder.tv_suzhou_list_item_visitor = (TextView) convertView
                        .findViewById(R.id.tv_suzhou_list_item_visitor);
                mViewHolder.tv_suzhou_list_item_location = (TextView) convertView
                        .findViewById(R.id.tv_suzhou_list_item_location);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            SuzhouMatchListDao.MatchPageBean.ListBean listBean = suzhouMatchListDao.matchPage.list.get(position);
            if (!StringUtils.isEmpty(listBean.img)) {
                // An image path without "http" is treated as relative and appended to the file
                // server's base URL. For example, "/a.jpg" becomes the base URL followed by
                // "/a.jpg".
                if (!listBean.img.toLowerCase().contains("http")) {
                    ImageLoader.getInstance().displayImage(
                            "http://www.sportsapp.example/file"
                                    + listBean.img,
                            mViewHolder.iv_suzhou_list_item_img,
                            DataApplication.getApp().options);
                } else {
                    ImageLoader.getInstance().displayImage(
                            listBean.img,
                            mViewHolder.iv_suzhou_list_item_img,
                            DataApplication.getApp().options);
                }
                mViewHolder.iv_suzhou_list_item_img
                        .setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // Cancels any pending image load on this recycled view, so a download started for
                // an earlier row cannot replace the placeholder.
                ImageLoader.getInstance().cancelDisplayTask(mViewHolder.iv_suzhou_list_item_img);
                mViewHolder.iv_suzhou_list_item_img
                        .setImageResource(R.drawable.replace);
            }
            if (StringUtils.isEmpty(listBean.price + "")) {
                listBean.price = 0;
            }
            // A null or empty title or date is replaced with "" in the bean itself, so setText
            // never receives null.
            if (StringUtils.isEmpty(listBean.title)) {
                listBean.title = "";
            }

            if (StringUtils.isEmpty(listBean.date)) {
                listBean.date = "";
            }

            // The location view shows the match date, and the visitor view shows the price
            // followed by the currency sign. For example, a price of 50.0 is shown as "50.0元".
            mViewHolder.tv_suzhou_list_item_location
                    .setText(listBean.date.toString());

            mViewHolder.tv_suzhou_list_item_visitor
                    .setText(listBean.price + "元");
            mViewHolder.tv_suzhou_list_item_name
                    .setText(listBean.title);
            return convertView;
        }
    }

    /**
     * Holds a row's child views so getView can reuse them without calling findViewById again.
     */
    static class ViewHolder {
        ImageView iv_suzhou_list_item_img;
        TextView tv_suzhou_list_item_name;
        TextView tv_suzhou_list_item_visitor;
        TextView tv_suzhou_list_item_location;
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Back closes this screen directly; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            finish();
            b = false;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
