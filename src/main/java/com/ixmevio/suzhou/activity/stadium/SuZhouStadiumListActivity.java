/*
 * Shows a paged list of stadiums with pull-to-refresh and three dropdown filters for type, region
 * and sort order. getStadiumList fetches one page of 10 on a background thread and sends the raw
 * JSON, or a failure code, to the handler. The handler either replaces the adapter's list or
 * appends to it, depending on myflag and needClear. The first successful response also builds the
 * filter menus from the type list, region list and orderBy string that come back with the data.
 * Each filter choice updates the query fields and starts a fresh load from page 1.
 */
package com.ixmevio.suzhou.activity.stadium;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.index.SuZhouIndexSearch;
import com.ixmevio.suzhou.activity.index.train.entry.SuZhouListStadiumEntry;
import com.ixmevio.suzhou.activity.index.train.entry.SuZhouStadiumListAdapter;
import com.ixmevio.suzhou.activity.index.train.entry.SuzhouStadiumbean;
import com.ixmevio.suzhou.amap.StadiumMapActivity;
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
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's state lives in plain fields that the UI thread and the fetch threads both use: the
 * current filters, the page number and the last parsed response.
 */
public class SuZhouStadiumListActivity extends SuZhouSafeActivity {

    private PullToRefreshListView train_list;

    List<SuzhouStadiumbean> dataitems = new ArrayList<>();

    private SharedPreferences mySharedPreferences;

    private SharedPreferences flags;

    private int width1;

    private String area_id;

    private String region = "";

    private String desc = "";

    private String longitude = "";

    private String latitude = "";

    /**
     * When true, the next successful response builds a new adapter. When false, its rows are
     * appended to the existing list.
     */
    private boolean myflag = true;

    /**
     * One-based page index sent as "pn". It is reset to 1 by every filter change and pull-down,
     * and raised by one on pull-up.
     */
    private int pageNumber = 1;

    /**
     * An empty string requests the default order. Otherwise it holds one raw token from the
     * server's orderBy list.
     */
    private String orderBy = "";
    /**
     * Starts as "-1". Choosing the "all types" entry sets it to an empty string, not back to "-1".
     */
    private String type = "-1";

    private SuZhouStadiumListAdapter dAdapter;

    private ProgressDialog mypdialog;

    CommonTabLayout tabs;

    MenuLayout menuLayout;

    DropDownLayout dropdown;

    SuZhouListStadiumEntry suZhouListStadiumEntry;


    /**
     * Ensures InitFrg runs only for the first successful response, so the menu entries stay as
     * that response defined them.
     */
    private boolean frist = true;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Labels for the three tabs, in the order type, region, sort. Each filter callback overwrites
     * its slot with the chosen entry's text.
     */
    private String[] mTitles = {"全部类型", "全部区域", "智能排序"};

    /**
     * Last parsed response. Its stadium.list holds every row loaded so far, and its type and
     * region lists map menu positions back to ids.
     */
    private SuzhouStadiumDao suzhouStadiumDao;

    /**
     * Looks up the tab bar, menu container and dropdown. It must run after setContentView, or the
     * lookups find no views.
     */
    public void init() {
        tabs = (CommonTabLayout) findViewById(R.id.tabs);
        menuLayout = (MenuLayout) findViewById(R.id.menuLayout);
        dropdown = (DropDownLayout) findViewById(R.id.dropdown);
    }

    /**
     * Reads the location and the saved area once, sets up the list and header buttons, and then
     * requests page 1. The filter menus appear only after that request succeeds.
     */
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.activity_stadium_list);
        init();
        // The coordinates are taken at start-up, so the first request carries a location even
        // though no distance sort has been chosen.
        latitude = "" + PositionManager.getInstance().getLatitude();
        longitude = "" + PositionManager.getInstance().getLongitude();
        mySharedPreferences = this.getSharedPreferences("weizhi", Activity.MODE_PRIVATE);
        // "-1" means no saved area. getStadiumList sends "99" in that case.
        area_id = mySharedPreferences.getString("area_id", "-1");
        flags = getSharedPreferences("flags", Activity.MODE_PRIVATE);
        // Clears the "flag" entry in the shared "flags" preferences each time this screen is
        // created.
        flags.edit().putBoolean("flag", false).apply();
        Display display = getWindowManager().getDefaultDisplay();
        width1 = display.getWidth();
        train_list = (PullToRefreshListView) findViewById(R.id.autolistview);
        // Both pull directions start enabled. The handler switches to PULL_FROM_START once a page
        // comes back short, which turns off pull-up loading.
        train_list.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout loadingLayout = train_list.getLoadingLayoutProxy(false, true);
        loadingLayout.setPullLabel("上拉加载更多...");
        // Both gestures go through loadData, which waits briefly and then posts 0 (reload) or 1
        // (next page) to the handler.
        train_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(1);
            }

        });
        suZhouListStadiumEntry = new SuZhouListStadiumEntry();
        mypdialog = DrawUtils.makeProgressDialog(this);
        setBarTitle("场馆");
        // The search icon opens the shared search screen with "stadium" as its flag. The "地图" text
        // opens the stadium map.
        mHeaderLayout.initRightImage(R.drawable.searchfriend, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SuZhouStadiumListActivity.this, SuZhouIndexSearch.class);
                intent.putExtra("flag", "stadium");
                SuZhouStadiumListActivity.this.startActivity(intent);
            }
        });
        mHeaderLayout.initRightText("地图", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(SuZhouStadiumListActivity.this, StadiumMapActivity.class));
            }
        }, 14);
        getStadiumList();
    }


    /**
     * Builds the three dropdown menus from suzhouStadiumDao and wires the tab bar and filter
     * callbacks to them. Every menu's entry 0 is an "all" or default item, so a chosen position p
     * maps to index p - 1 of the matching server list.
     */
    private void InitFrg() {
        List<Fragment> fragments = new ArrayList<>();
        final List<String> listString1 = new ArrayList<>();
        String orderBys = suzhouStadiumDao.orderBy;
        // orderBy arrives as one bracketed string. For example "[x,y]" becomes "x,y", then
        // ["x","y"], and the menu shows "智能排序", "x", "y".
        String replace = orderBys.replace("[", "").replace("]", "");
        String[] split = replace.split(",");
        for (String item : split) {
            listString1.add(item);
        }
        listString1.add(0, "智能排序");
        List<String> listString2 = new ArrayList<>();
        // Null names become empty strings so the menu's positions stay in step with the region
        // list.
        listString2.add(0, "全部区域");
        for (int i = 0; i < suzhouStadiumDao.region.size(); i++) {
            SuzhouStadiumDao.RegionBean regionBean = suzhouStadiumDao.region.get(i);
            listString2.add(regionBean.name == null ? "" : regionBean.name);
        }
        List<String> listString3 = new ArrayList<>();
        listString3.add(0, "全部类型");
        for (int i = 0, size = suzhouStadiumDao.type.size(); i < size; i++) {
            SuzhouStadiumDao.TypeBean typeBean = suzhouStadiumDao.type.get(i);
            listString3.add(typeBean.name != null ? typeBean.name : "");
        }
        FragmentPop fragmentPop = new FragmentPop();
        FragmentPop fragmentPop1 = new FragmentPop();
        final FragmentPop fragmentPop3 = new FragmentPop();
        fragmentPop.setData(listString1);
        fragmentPop1.setData(listString2);
        fragmentPop3.setData(listString3);
        // Fragments are added in the same order as mTitles (type, region, sort), so tab position i
        // opens fragment i.
        fragments.add(fragmentPop3);
        fragments.add(fragmentPop1);
        fragments.add(fragmentPop);
        menuLayout.setFragmentManager(getSupportFragmentManager());
        menuLayout.bindFragments(fragments);
        updateTabData();
        // Selecting a tab opens its menu. Tapping the active tab again closes the menu if it is
        // open, or reopens it.
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                dropdown.showMenuAt(position);
            }

            @Override
            public void onTabReselect(int position) {
                if (menuLayout.isShow()) {
                    dropdown.closeMenu();
                } else {
                    dropdown.showMenuAt(position);
                }
            }
        });
        // Type filter. Each of the three callbacks closes the menu, updates its tab title, sets
        // its query field, then resets paging so the next response replaces the list.
        fragmentPop3.SetOnItemClick(new FragmentPop.SetFlip() {
            @Override
            public void onFilter(int position, String tag) {
                dropdown.closeMenu();
                mTitles[0] = tag;
                updateTabData();
                if (position == 0) {
                    type = "";
                } else {
                    // Position 3, for example, selects the third server type (index 2), because
                    // the menu's entry 0 is "全部类型".
                    SuzhouStadiumDao.TypeBean typeBean = suzhouStadiumDao.type.get(position - 1);
                    type = "" + typeBean.id;
                }
                // Setting needClear makes the handler replace suzhouStadiumDao. Setting myflag
                // makes it rebuild the adapter instead of appending.
                pageNumber = 1;
                needClear = true;
                myflag = true;
                getStadiumList();
            }
        });
        //区域
        fragmentPop1.SetOnItemClick(new FragmentPop.SetFlip() {
            @Override
            public void onFilter(int position, String tag) {
                dropdown.closeMenu();
                mTitles[1] = tag;
                updateTabData();
                // Position 0 is "全部区域" and clears the region filter. Any other position sends the
                // id of region position - 1.
                if (position == 0) {
                    region = "";
                } else {
                    SuzhouStadiumDao.RegionBean regionBean = suzhouStadiumDao.region.get(position - 1);
                    region = "" + regionBean.id;
                }
                pageNumber = 1;
                needClear = true;
                myflag = true;
                getStadiumList();
            }
        });
        //智能排序
        fragmentPop.SetOnItemClick(new FragmentPop.SetFlip() {
            @Override
            public void onFilter(int position, String tag) {
                //排序查询
                dropdown.closeMenu();
                mTitles[2] = tag;
                updateTabData();
                if (position == 0) {
                    orderBy = "";
                } else {
                    // Uses the raw token split from orderBy when the menus were built. Only the
                    // "距离" entry sends the current coordinates; every other order clears them.
                    orderBy = split[position - 1];
                    if (tag.equals("距离")) {
                        latitude = "" + PositionManager.getInstance().getLatitude();
                        longitude = "" + PositionManager.getInstance().getLongitude();
                    } else {
                        latitude = "";
                        longitude = "";
                    }
                }
                pageNumber = 1;
                needClear = true;
                myflag = true;
                getStadiumList();
            }
        });
    }

    /**
     * Rebuilds every tab entity from mTitles and hands them to the tab bar. This is how a chosen
     * filter's text shows up as its tab label.
     */
    private void updateTabData() {
        mTabEntities.clear();
        for (String mTitle : mTitles) {
            mTabEntities.add(new TabEntity(mTitle));
        }
        tabs.setTabData(mTabEntities);
    }

    /**
     * Applies the outcome of loadData and getStadiumList messages to the list view, the paging
     * fields and the progress dialog.
     */
    @SuppressLint("HandlerLeak")
    private SafeHandler handler = new SafeHandler() {
        @Override
        public void handleMessageSafe(Message msg) {
            // Message codes: 0 = pull-down reload, 1 = pull-up next page, 250 = successful JSON in
            // msg.obj, -1000 = no stadium data. Any other code ends the refresh, undoes a page
            // advance and dismisses the progress dialog.
            switch (msg.what) {
                // Pull-down reloads from page 1 and rebuilds the adapter, so the response replaces
                // all loaded rows.
                case 0:
                    train_list.onRefreshComplete();
                    myflag = true;
                    needClear = true;
                    pageNumber = 1;
                    getStadiumList();
                    break;
                // Pull-up asks for the next page and leaves myflag as it was, so after the first
                // load the response is appended.
                case 1:
                    pageNumber = pageNumber + 1;
                    needClear = false;
                    getStadiumList();
                    break;
                // A fresh load empties the list view. A failed next-page load undoes the page
                // increment and turns off pull-up.
                case -1000:
                    ToastUtils.toast("暂无数据");
                    if (train_list != null) {
                        train_list.onRefreshComplete();
                        if (needClear) {
                            train_list.setAdapter(null);
                        } else {
                            pageNumber = pageNumber - 1;
                            train_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    break;
                case 25:
                    List<SuzhouStadiumDao.StadiumBean.ListBean> list = suzhouStadiumDao.stadium.list;
                    SuZhouStadiumListAdapter stadiumAdapter = new SuZhouStadiumListAdapter(getApplicationContext(), list);
                    train_list.setAdapter(stadiumAdapter);
                    break;
                case 250:
                    // On a fresh load the old rows are cleared before the new response replaces
                    // the whole object, including its type and region lists. When paging, the
                    // existing object is kept.
                    if (needClear) {
                        if (suzhouStadiumDao != null) {
                            suzhouStadiumDao.stadium.list.clear();
                        }
                        suzhouStadiumDao = new Gson().fromJson((String) msg.obj, SuzhouStadiumDao.class);
                    }
                    // Builds a new adapter and click listener from the current rows, then sets
                    // myflag to false so later pages append instead.
                    if (myflag) {
                        if (frist) {
                            frist = false;
                            InitFrg();
                        }
                        if (suzhouStadiumDao.stadium.list != null) {
                            dAdapter = new SuZhouStadiumListAdapter(getApplicationContext(), suzhouStadiumDao.stadium.list);
                            train_list.setAdapter(dAdapter);
                            train_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        Intent intent = new Intent(SuZhouStadiumListActivity.this, StadiumDetailActivity.class);
                                        List<SuzhouStadiumDao.StadiumBean.ListBean> list = suzhouStadiumDao.stadium.list;
                                        // List positions are one ahead of the data rows, so
                                        // position - 1 selects the row. That index is also saved
                                        // under "id" in the "flags" preferences. Any exception,
                                        // such as an index out of range, is swallowed and nothing
                                        // opens.
                                        flags.edit().putInt("id", position - 1).apply();
                                        intent.putExtra("stadium_id", "" + list.get(position - 1).id);
                                        intent.putExtra("position", list.get(position - 1).address);
                                        intent.putExtra("phone", list.get(position - 1).phone);
                                        intent.putExtra("introduce", list.get(position - 1).introduce);
                                        intent.putExtra("name", list.get(position - 1).name);
                                        intent.putExtra("couponStatus", list.get(position - 1).couponStatus);
                                        SuZhouStadiumListActivity.this.startActivity(intent);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        } else {
                            ToastUtils.toast("无数据！!");
                        }
                        myflag = false;
                    } else {
                        // The page is parsed into a separate object, and only its rows are
                        // appended, so filter data from the first load is kept.
                        SuzhouStadiumDao stadiumDao = new Gson().fromJson((String) msg.obj, SuzhouStadiumDao.class);
                        suzhouStadiumDao.stadium.list.addAll(stadiumDao.stadium.list);
                        dAdapter.setData(suzhouStadiumDao.stadium.list);
                    }
                    train_list.onRefreshComplete();
                    // Pull-up stays enabled only while every requested page came back full. For
                    // example, on page 2 with 17 rows, 17 < 20, so pull-up is turned off.
                    if (suzhouStadiumDao.stadium.list.size() < (pageNumber * 10)) {
                        train_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        train_list.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;

                // Reached by -1, which getStadiumList sends for an empty body, unparsable JSON or
                // an unrecognised status code. A failed next page undoes its page increment.
                default:
                    train_list.onRefreshComplete();
                    if (!needClear) {
                        pageNumber = pageNumber - 1;
                    }
                    break;
            }
            // Runs after every message but 0 and 1, which have just called getStadiumList,
            // including error codes that have no case of their own.
            if (mypdialog != null && msg.what != 0 && msg.what != 1) {
                mypdialog.dismiss();
            }
        }
    };

    /**
     * Shows the progress dialog and fetches the page for the current fields on a new thread.
     * Fields changed before this call shape the request; the handler dismisses the dialog when the
     * result arrives.
     */
    public void getStadiumList() {
        if (mypdialog != null) {
            mypdialog.show();
        }
        // Cleared only on fresh loads. Paging keeps the existing entries.
        if (needClear) dataitems.clear();
        new SafeThread() {
            @Override
            public void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("pn", "" + pageNumber));
                params.add(new BasicNameValuePair("ps", "10"));
                params.add(new BasicNameValuePair("orderBy", orderBy));
                params.add(new BasicNameValuePair("type", type));
                params.add(new BasicNameValuePair("longitude", longitude));
                params.add(new BasicNameValuePair("latitude", latitude));
                params.add(new BasicNameValuePair("region", region));
                params.add(new BasicNameValuePair("desc", desc));
                // The same "-1"-to-"99" area mapping is applied in the URL below.
                params.add(new BasicNameValuePair("area_id", "-1".equals(area_id) ? "99" : area_id));
                // The query string is built by plain concatenation from the current fields, with
                // page size fixed at 10. An empty result string leads to code -1.
                String urlString = HttpUtils.get("http://stadium-api.example/stadium/getList?pn=" + pageNumber + "&ps=10&area_id=" + ("-1".equals(area_id) ? "99" : area_id) + "&orderBy=" + orderBy + "&type=" + type + "&longitude=" + longitude + "&latitude=" + latitude + "&region=" + region + "&desc=" + desc, true);
                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(urlString);
                        int statusCode = jsonObject.optInt("statusCode");
                        // Only a status equal to ConsCode.SUCCESS, or the -19-with-stadium case
                        // below, produces 250. The handler parses the JSON again from msg.obj.
                        if (statusCode == ConsCode.SUCCESS) {
                            Message msg = new Message();
                            msg.what = 250;
                            msg.obj = urlString;
                            handler.sendMessage(msg);
                        } else {
                            int code = jsonObject.optInt(ConsCode.STATUSCODE, -1);
                            // Code -19 still counts as a result when a "stadium" object is
                            // present. Without one, the "no data" toast is shown and a fresh load
                            // empties the list.
                            if (code == -19) {
                                JSONObject stadium = jsonObject.optJSONObject("stadium");
                                if (stadium == null)
                                    handler.sendEmptyMessage(-1000);
                                else {
                                    Message msg = new Message();
                                    msg.what = 250;
                                    msg.obj = urlString;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                // Any other status code falls into the handler's default case.
                                handler.sendEmptyMessage(-1);
                            }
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

    /**
     * Waits 700 ms on a worker thread, then posts what to the handler. The pull callbacks return
     * at once, and the handler carries out the reload or next-page step.
     */
    private void loadData(final int what) {
        new SafeThread() {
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
        }.start();
    }

    /**
     * Back finishes the activity and reports the key as not consumed. Every other key goes to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        else
            return super.onKeyDown(keyCode, event);
        return false;
    }

}
