/*
 * Shows a paged list of trainings fetched by POST, with three dropdown filters for type, region
 * and sort order. getTrainList sends the current filters and page on a background SafeThread and
 * passes the raw JSON or an error code to the main-thread handler. The handler parses the JSON
 * with Gson and then either rebuilds the adapter or appends a page. Pull-to-refresh, load-more and
 * every filter choice change the shared pageNumber, needClear and myflag fields, and then trigger
 * the next request. The first successful response also builds the filter menus from its type,
 * region and orderBy data.
 */
package com.ixmevio.suzhou.activity.index.train;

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

import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.myview.AutoListView;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.index.train.entry.SuzhouTrainListDao;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuZhouTrainListActivity extends SuZhouSafeActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener, View.OnClickListener {

    /**
     * Rows gathered across all loaded pages. The adapter holds this same list, so appending to it
     * and notifying the adapter is enough to show a new page.
     */
    List<SuzhouTrainListDao.TrainBean.ListBean> dataitems = new ArrayList<>();
    /**
     * While true, the next successful response rebuilds the adapter. While false, it appends to
     * the current one. It is set back to true by refresh and by every filter change.
     */
    private boolean myflag = true;
    /**
     * Replaced by each successful response. InitFrg and the region and type callbacks index into
     * its lists.
     */
    private SuzhouTrainListDao suzhouTrainListDao;
    private String latitude;
    private String longitude;
    private SuZhouTrainAdapter dAdapter;
    /**
     * A 1-based page number sent as "pn"; each page asks for 10 rows through "ps".
     */
    private int pageNumber = 1;
    private String stadiumId;
    private int width1;
    private String desc;
    private String orderBy;
    private String type;
    private String region;
    private String area_id;
    private String areaId;
    /**
     * Lets InitFrg run only on the first successful response, so the menus and their callbacks are
     * built once.
     */
    private boolean frist = true;
    CommonTabLayout tabs;
    MenuLayout menuLayout;
    DropDownLayout dropdown;
    private String filter;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Tab captions in the order type, region, sort. Each filter callback writes its chosen text
     * into its own slot before updateTabData redraws the tabs.
     */
    private String[] mTitles = {"全部类型", "全部区域", "智能排序"};
    private ProgressDialog mypdialog;

    private AutoListView train_list;

    public void init() {
        tabs = (CommonTabLayout) this.findViewById(R.id.tabs);
        menuLayout = (MenuLayout) this.findViewById(R.id.menuLayout);
        dropdown = (DropDownLayout) this.findViewById(R.id.dropdown);
    }

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.train_main);
        // Without a saved area this is "-1", which getTrainList sends as "99".
        SharedPreferences sp = getSharedPreferences("weizhi", MODE_PRIVATE);
        area_id = sp.getString("area_id", "-1");
        HeaderLayout default_header = (HeaderLayout) findViewById(R.id.default_header);
        init();
        mypdialog = DrawUtils.makeProgressDialog(this);

        Display display = getWindowManager().getDefaultDisplay();
        width1 = display.getWidth();

        train_list = (AutoListView) findViewById(R.id.autolistview);
        train_list.setOnRefreshListener(this);
        train_list.setOnLoadListener(this);

        Intent intent = getIntent();
        stadiumId = intent.getStringExtra("stadiumId");

        // A missing extra is sent as an empty stadiumId rather than null.
        if (stadiumId == null)
            stadiumId = "";

        // The search button appears only when the extra is 1 or absent, since absent defaults to
        // 1.
        int flag = intent.getIntExtra("flag", 1);
        if (flag == 1) {
            default_header.initRightImage(R.drawable.searchfriend, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Jump to search page
                    Intent intent = new Intent(SuZhouTrainListActivity.this, SuzhouTrainSearchListActivity.class);
                    SuZhouTrainListActivity.this.startActivity(intent);
                }
            });
        }

        default_header.setBarTitle("培训");
        default_header.bindBackEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Initial load: pageNumber is 1 and myflag is true, so the handler builds the adapter and
        // then the menus.
        getTrainList();
    }

    /**
     * Needs suzhouTrainListDao to be set, so it is called only from the handler after a parsed
     * response.
     */
    private void InitFrg() {
        final List<Fragment> fragments = new ArrayList<Fragment>();
        final List<String> OrderList = new ArrayList<String>();
        String orderBys = suzhouTrainListDao.orderBy;
        // The server sends the sort options as one bracketed string: "[a,b]" becomes "a" and "b".
        // Spaces after the commas are kept.
        orderBys = orderBys.replace("[", "");
        orderBys = orderBys.replace("]", "");
        String[] order = orderBys.split(",");
        for (String aOrder : order) {
            OrderList.add(aOrder);
        }
        // Index 0 stands for no sort, so menu position p matches OrderList.get(p).
        OrderList.add(0, "智能排序");


        final List<String> RegionList = new ArrayList<String>();
        // An "all" entry sits at index 0 here and in TypeList. The callbacks therefore read the
        // p-th menu item from element p - 1 of the server list.
        RegionList.add(0, "全部区域");
        for (int i = 0; i < suzhouTrainListDao.region.size(); i++) {
            SuzhouTrainListDao.RegionBean dataitem1 = suzhouTrainListDao.region.get(i);
            RegionList.add(dataitem1.name == null ? "" : dataitem1.name);
        }


        final List<String> TypeList = new ArrayList<String>();
        TypeList.add(0, "全部类型");
        int cnt = suzhouTrainListDao.type.size();
        for (int i = 0; i < cnt; i++) {
            SuzhouTrainListDao.TypeBean dataitem2 = suzhouTrainListDao.type.get(i);
            TypeList.add(dataitem2.name == null ? "" : dataitem2.name);
        }

        FragmentPop popOne = new FragmentPop();
        FragmentPop popTwo = new FragmentPop();
        FragmentPop popThree = new FragmentPop();

        // The fragment order matches mTitles (type, region, sort) because tab index i opens
        // fragment i.
        popOne.setData(TypeList);
        popTwo.setData(RegionList);
        popThree.setData(OrderList);

        fragments.add(popOne);
        fragments.add(popTwo);
        fragments.add(popThree);
        menuLayout.setFragmentManager(getSupportFragmentManager());
        menuLayout.bindFragments(fragments);
        updateTabData();

        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                dropdown.showMenuAt(i);
            }

            @Override
            public void onTabReselect(int i) {

                // Tapping the tab that is already selected closes its menu if it is open, and
                // reopens it otherwise.
                if (menuLayout.isShow()) {
                    dropdown.closeMenu();
                } else {
                    dropdown.showMenuAt(i);
                }
            }
        });
        popThree.SetOnItemClick(new FragmentPop.SetFlip() {
            @Override
            public void onFilter(int position, String strFilter) {
                dropdown.closeMenu();
                mTitles[2] = strFilter;
                updateTabData();
                // Position 0 clears only orderBy, so latitude and longitude keep whatever values
                // they had.
                if (position == 0) {
                    orderBy = "";
                } else {
                    orderBy = OrderList.get(position);
                    // The current position is sent only when the chosen sort text is "距离". Any
                    // other sort clears both coordinates.
                    if (strFilter.equals("距离")) {
                        latitude = PositionManager.getInstance().getLatitude() + "";
                        longitude = PositionManager.getInstance().getLongitude() + "";
                    } else {
                        latitude = "";
                        longitude = "";
                    }
                }
                // A filter change restarts at page 1, clears the rows and rebuilds the adapter.
                pageNumber = 1;
                myflag = true;
                needClear = true;
                getTrainList();
            }
        });
        popTwo.SetOnItemClick(new FragmentPop.SetFlip() {
            @Override
            public void onFilter(int position, String strFilter) {
                dropdown.closeMenu();
                mTitles[1] = strFilter;
                updateTabData();
                if (position == 0) {
                    region = "";
                } else {
                    // position - 1 skips the "全部区域" entry, and the id is sent as a string.
                    SuzhouTrainListDao.RegionBean dataItems2 = suzhouTrainListDao.region.get(position - 1);
                    region = dataItems2.id + "";
                }
                pageNumber = 1;
                myflag = true;
                needClear = true;
                getTrainList();
            }
        });
        popOne.SetOnItemClick(new FragmentPop.SetFlip() {
            @Override
            public void onFilter(int position, String strFilter) {
                dropdown.closeMenu();
                mTitles[0] = strFilter;
                updateTabData();
                if (position == 0) {
                    type = "";
                } else {
                    SuzhouTrainListDao.TypeBean dataItems3 = suzhouTrainListDao.type.get(position - 1);
                    // The type callback maps the position the same way as the region callback,
                    // through the "全部类型" offset.
                    type = dataItems3.id + "";
                }
                pageNumber = 1;
                myflag = true;
                needClear = true;
                getTrainList();
            }
        });
    }

    private void updateTabData() {
        mTabEntities.clear();
        // Rebuilds all three tab entries from mTitles each time, so a caption changes only through
        // its slot in that array.
        for (String mTitle : mTitles) {
            mTabEntities.add(new TabEntity(mTitle));
        }
        tabs.setTabData(mTabEntities);
    }

    public void getTrainList() {
        // The dialog is shown before each request; the handler dismisses it once a result or error
        // comes back.
        if (mypdialog != null)
            mypdialog.show();
        new SafeThread() {
            @Override
            public void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("type", type));
                params.add(new BasicNameValuePair("region", region));
                params.add(new BasicNameValuePair("longitude", longitude));
                params.add(new BasicNameValuePair("latitude", latitude));
                params.add(new BasicNameValuePair("pn", pageNumber + ""));
                params.add(new BasicNameValuePair("ps", "10"));
                params.add(new BasicNameValuePair("desc", desc));
                params.add(new BasicNameValuePair("stadiumId", stadiumId));
                params.add(new BasicNameValuePair("orderBy", orderBy));
                // The "-1" area sentinel is replaced by "99" before sending.
                params.add(new BasicNameValuePair("area_id", "-1".equals(area_id) ? "99" : area_id));
                String urlString = HttpUtils
                        .post("http://api.trainhub.example/train/getList",
                                params, true);
                if (!StringUtils.isEmpty(urlString)) {

                    try {
                        JSONObject jo = new JSONObject(urlString);
                        int statusCode = jo.optInt("statusCode");
                        // On success, the raw JSON goes to the handler as message 3 and is parsed
                        // there on the main thread.
                        if (statusCode == ConsCode.SUCCESS) {

                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = urlString;
                            handler.sendMessage(msg);

                        } else if (jo.optInt(ConsCode.STATUSCODE, -1) == -19) {
                            /**
                             * 状态码为-19时，有train数据仍然显示
                             */
                            JSONObject jo1 = jo.optJSONObject("train");
                            // For status -19, any "train" object is still shown through message 3.
                            // Without one, message -1000 empties the list.
                            if (jo1 == null) {
                                handler.sendEmptyMessage(-1000);
                            } else {
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = urlString;
                                handler.sendMessage(msg);
                            }

                        } else {
                            /**
                             * 返回数据类型异常
                             */
                            handler.sendEmptyMessage(-1);
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is reported the same way as no reply, as
                        // message -1.
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }

                } else {
                    /**
                     * 获取不到网络数据
                     */
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    @Override
    public void onLoad() {
        // Load-more arrives at the handler as message 1 and pull-to-refresh as message 0.
        loadData(1);
    }

    @Override
    public void onRefresh() {
        loadData(0);
    }

    private void loadData(final int what) {
        // Wait briefly, then let the handler refresh or load the next page.
        new SafeThread() {
            public void runSafe() {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The message is obtained from the handler and sent back to it, so cases 0 and 1
                // run on the main thread.
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }.start();
    }

    private SafeHandler handler = new SafeHandler() {

        @Override
        public void handleMessageSafe(Message msg) {

            switch (msg.what) {
                // Detaches the adapter so nothing is shown. dataitems and dAdapter themselves are
                // not changed.
                case -1000:
                    ToastUtils.toast("暂无数据");
                    if (train_list != null)
                        train_list.setAdapter(null);
                    break;
                case -1:
                    ToastUtils.toast("数据获取失败");
                    // A failed load-more gives back its page so the next attempt requests it again.
                    if (!needClear && !myflag)
                        pageNumber--;
                    break;
                case 0:
                    // Refresh: resets to page 1, marks the rows for clearing and asks for a
                    // rebuild before reloading.
                    train_list.onRefreshComplete();
                    needClear = true;
                    myflag = true;
                    pageNumber = 1;
                    getTrainList();
                    break;
                case 1:
                    train_list.onLoadComplete();
                    // Load-more: moves to the next page and appends. myflag is already false from
                    // the last rebuild.
                    pageNumber++;
                    needClear = false;
                    getTrainList();
                    break;
                case 3:

                    // The rows are cleared only for refresh, a filter change or the first load,
                    // never for an appended page.
                    if (needClear)
                        dataitems.clear();

                    String res = (String) msg.obj;

                    Gson gson = new Gson();
                    // Every successful page overwrites suzhouTrainListDao, so later filter
                    // callbacks read the region and type lists of the latest response.
                    suzhouTrainListDao = gson.fromJson(res, SuzhouTrainListDao.class);
                    if (myflag) {
                        if (suzhouTrainListDao.train.list != null) {
                            List<SuzhouTrainListDao.TrainBean.ListBean> list = suzhouTrainListDao.train.list;

                            for (int i = 0; i < suzhouTrainListDao.train.list.size(); i++) {
                                SuzhouTrainListDao.TrainBean.ListBean dataItemDao = list.get(i);
                                dataitems.add(dataItemDao);
                            }
                        }
                        // The menus are built from the first response only. Later responses do not
                        // rebuild them.
                        if (frist) {
                            frist = false;
                            InitFrg();
                        }

                        // A new adapter wraps the same dataitems list, and the list view gets the
                        // server's totalRow plus the number of rows loaded so far.
                        dAdapter = new SuZhouTrainAdapter(SuZhouTrainListActivity.this, dataitems);
                        train_list.setPageSize(suzhouTrainListDao.train.totalRow);
                        train_list.setResultSize(dataitems.size());
                        train_list.setAdapter(dAdapter);
                        train_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                Intent intent = new Intent(SuZhouTrainListActivity.this, SuZhouTrainDetailActivity.class);
                                try {
                                    // Click positions are one ahead of dataitems, so position 1
                                    // opens dataitems[0]. An index outside the list throws, and
                                    // the empty catch drops that click.
                                    intent.putExtra("trainId", dataitems.get(position - 1).id + "");
                                    startActivity(intent);
                                } catch (Exception e) {

                                }
                            }
                        });
                        // Further responses append until refresh or a filter change sets this back
                        // to true.
                        myflag = false;
                    } else {
                        Gson gson1 = new Gson();
                        // The same JSON is parsed again here into its own object for the appended
                        // page.
                        SuzhouTrainListDao nextPage = gson1.fromJson((String) msg.obj, SuzhouTrainListDao.class);
                        for (int i = 0; nextPage.train.list != null && i < nextPage.train.list.size(); i++) {
                            SuzhouTrainListDao.TrainBean.ListBean dataItemDao = nextPage.train.list.get(i);
                            dataitems.add(dataItemDao);
                        }
                        // The adapter shares dataitems, so notifying it is enough to show the
                        // appended rows.
                        dAdapter.notifyDataSetChanged();
                        train_list.setPageSize(nextPage.train.totalRow);
                        train_list.setResultSize(dataitems.size());
                    }
                    break;
            }
            // Runs after every message but 0 and 1, which have just called getTrainList, including
            // failures, so the progress dialog never stays open.
            if (mypdialog != null && msg.what != 0 && msg.what != 1)
                mypdialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes the activity directly and returns false instead of passing the
            // event to the superclass.
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
