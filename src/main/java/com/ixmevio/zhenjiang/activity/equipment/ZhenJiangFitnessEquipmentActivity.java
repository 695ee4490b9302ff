/*
 * Shows a paged list of fitness equipment near a stored position, with map markers for the same
 * items. getEquipmentList fetches one page on a SafeThread and posts the result to the
 * SafeHandler. The handler fills or extends the shared equipments list, rebuilds the markers, and
 * allows pull-up only while pages come back full. Pull gestures go through loadData, which waits
 * and then posts code 0 or 1 so the handler can set pageNumber and needClear before fetching
 * again. An App Indexing client is connected in onStart and ended in onStop.
 */
package com.ixmevio.zhenjiang.activity.equipment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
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
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.suzhou.util.MyLocation;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.activity.map.MapFragment;
import com.ixmevio.zhenjiang.adapter.EquipmentListAdapter;
import com.ixmevio.zhenjiang.bean.EquipmentBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhenJiangFitnessEquipmentActivity extends SuZhouSafeActivity {

    private EquipmentListAdapter   dAdapter;
    private MapFragment            mapFragment;
    private ProgressDialog         mypdialog;
    private PullToRefreshListView  train_list;
    private double                 longitude;
    private double                 latitude;
    private SharedPreferences      flags;
    /**
     * True means the next successful response takes the first-load path, which builds a new
     * adapter and item-click listener. It is set false after that load and set true again on
     * pull-down.
     */
    private boolean                myflag = true;
    /** 每页显示多少 **/
    private static final int     PAGE_SIZE = 10;
    /** 当前页数 **/
    private int                  pageNumber = 1;
    /**
     * True until the first successful load, so InitFrg runs at most once.
     */
    private boolean              frist = true;
    /**
     * Shared by the handler, the adapter and the click listener. A refresh replaces this list and
     * a pull-up appends to it, so the listener always reads the current contents.
     */
    private List<EquipmentBean>  equipments = new ArrayList<>();

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.activity_equipment);
        // The position is read only here, so every later page and refresh queries the same
        // coordinates.
        latitude = PositionManager.getInstance().getLatitude();
        longitude = PositionManager.getInstance().getLongitude();
        init();
        flags = getSharedPreferences("flags", Context.MODE_PRIVATE);
        // Resetting "flag" to false means onRestart redraws the list only if "flag" has been set
        // true since this point.
        flags.edit().putBoolean("flag", false).apply();
        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        train_list = (PullToRefreshListView) findViewById(R.id.autolistview);
        // BOTH allows pull-down and pull-up. The handler narrows this to PULL_FROM_START when the
        // last page came back short.
        train_list.setMode(PullToRefreshBase.Mode.BOTH);
        // getLoadingLayoutProxy(false, true) returns only the end (pull-up) loading layout, so the
        // start label keeps its default.
        train_list.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
        train_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Code 0 makes the handler restart from page 1 and clear the list.
                loadData(0);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Code 1 makes the handler advance pageNumber and append the results.
                loadData(1);
            }
        });
        mypdialog = DrawUtils.makeProgressDialog(this);
        setBarTitle("健身器材");
        this.mHeaderLayout.initRightImage(R.drawable.searchfriend, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sfIntent = new Intent(ZhenJiangFitnessEquipmentActivity.this, EquipmentSearchActivity.class);
                startActivity(sfIntent);
            }
        });
        // The first load runs with pageNumber 1 and myflag true, so its success builds the
        // adapter.
        getEquipmentList();
    }

    public void init() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        boolean change = flags.getBoolean("flag", false);
        // When the flag is set, the list is redrawn from the current data and the flag is cleared,
        // so each change triggers one redraw.
        if (change) {
            flags.getInt("id", 0);
            dAdapter.notifyDataSetChanged();
            flags.edit().putBoolean("flag", false).apply();
        }
    }

    private void InitFrg() {

    }

    public void getEquipmentList() {
        if (mypdialog != null)
            mypdialog.show();
        // On a refresh the list is emptied before the request, so stale rows disappear while the
        // new page loads.
        if (needClear) {
            equipments.clear();
            if (dAdapter != null) dAdapter.notifyDataSetChanged();
        }
        new SafeThread() {
            @Override
            public void runSafe() {
                // The response body is held in url. The query carries the stored coordinates,
                // pageNumber and PAGE_SIZE; for example page 3 sends pn=3&ps=10.
                String url = HttpUtils
                        .post("http://api.example/equipment/getList?longitude=" + longitude + "&latitude="
                                + latitude + "&pn=" + pageNumber + "&ps=" + PAGE_SIZE
                                + "&area_id&searchKey&orderBy", true);
                if (!StringUtils.isEmpty(url)) {
                    try {
                        JSONObject json = new JSONObject(url);
                        int statusCode = json.optInt("statusCode");
                        // On success the raw JSON is passed in obj, so Gson parsing and all list
                        // and view changes happen in the handler.
                        if (statusCode == ConsCode.SUCCESS) {
                            Message message = new Message();
                            message.what = 250;
                            message.obj = url;
                            handler.sendMessage(message);
                        } else {
                            JSONObject sta = json.optJSONObject("stadium");
                            // The status is read again through ConsCode.STATUSCODE, defaulting to
                            // -1. Status -19 is still shown as data when a "stadium" object is
                            // present and reported as no data (-1000) when it is not. Every other
                            // status maps to -1.
                            int Code = json.optInt(ConsCode.STATUSCODE, -1);
                            if (Code == -19) {
                                if (sta == null) {
                                    handler.sendEmptyMessage(-1000);
                                } else {
                                    Message message = new Message();
                                    message.what = 250;
                                    message.obj = url;
                                    handler.sendMessage(message);
                                }
                            } else {
                                handler.sendEmptyMessage(-1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response that is not valid JSON is handled the same way as a failed
                        // request.
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * Message codes: 0 means pull-down, which resets to page 1; 1 means pull-up, which fetches the
     * next page; 250 carries the response JSON in obj; -1000 means no data. Every message but 0 and 1
     * ends by dismissing the progress dialog.
     */
    private SafeHandler handler = new SafeHandler() {

        @Override
        public void handleMessageSafe(Message msg) {
            switch (msg.what) {
                case -1000:
                    ToastUtils.toast("暂无数据");
                    if (train_list != null) {
                        if (needClear)
                            train_list.setAdapter(null);
                        train_list.onRefreshComplete();
                    }
                    // A failed pull-up undoes its increment, so the next pull-up asks for the same
                    // page again. The guard keeps pageNumber at 1 or above.
                    if (!needClear && pageNumber > 1)
                        pageNumber--;
                    break;
                case -1:
                    if (!needClear && pageNumber > 1)
                        pageNumber--;
                    if (train_list != null)
                        train_list.onRefreshComplete();
                    break;
                case 0:
                    myflag = true;
                    needClear = true;
                    pageNumber = 1;
                    getEquipmentList();
                    // The return skips the dismiss at the end, leaving the dialog that
                    // getEquipmentList just showed on screen for the new fetch.
                    return;
                case 1:
                    // Incremented before fetching so the request URL carries the new page number.
                    pageNumber = pageNumber + 1;
                    needClear = false;
                    getEquipmentList();
                    return;
                case 250:
                    if (needClear) {
                        if (equipments != null) {
                            equipments.clear();
                        }
                        // On a refresh the list is replaced by the parsed page rather than
                        // appended to.
                        equipments = GsonUtil.GsonToResponseBean(EquipmentBean.class, (String) msg.obj).getList();
                    }
                    if (myflag) {
                        if (frist) {
                            frist = false;
                            InitFrg();
                        }
                        if (equipments != null) {
                            List<MyLocation> locations = new ArrayList<MyLocation>();
                            for (int i = 0; i < equipments.size(); i++) {
                                
                                EquipmentBean mb = equipments.get(i);
                                // Coordinates arrive as strings and are parsed to doubles.
                                // MyLocation takes longitude first, then latitude.
                                MyLocation floc = new MyLocation(Double.parseDouble(mb.getLongitude()), Double.parseDouble(mb.getLatitude()), mb.getEquipment_title(), mb.getLocation());
                                locations.add(floc);
                            }
                            mapFragment.addMarkers(locations);
                            // A new adapter is built over the current list object; later appends
                            // reach it through setData.
                            dAdapter = new EquipmentListAdapter(getApplicationContext(), equipments);
                            train_list.setAdapter(dAdapter);
                            train_list.getRefreshableView()
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            try{
                                                // position is offset by one for the list header
                                                Intent intent = EquipmentDetailActivity.generateIntent(ZhenJiangFitnessEquipmentActivity.this, equipments.get(position - 1));
                                                startActivity(intent);
                                            }catch (Exception e){

                                            }
                                        }
                                    });
                        } else {
                            ToastUtils.toast("无数据！!");
                            // A null parse result is replaced with an empty list so later size()
                            // and addAll calls have a list to work on.
                            equipments = new ArrayList<EquipmentBean>();
                        }
                        // Later successes take the append path until a pull-down sets myflag back
                        // to true.
                        myflag = false;
                    } else {
                        // The parsed page is appended and the whole list is handed to the adapter.
                        // The markers are rebuilt for every item, not just the new page.
                        equipments.addAll(GsonUtil.GsonToResponseBean(EquipmentBean.class, (String) msg.obj).getList());
                        dAdapter.setData(equipments);
                        List<MyLocation> locations = new ArrayList<MyLocation>();
                        for (int i = 0; i < equipments.size(); i++) {
                            
                            EquipmentBean mb = equipments.get(i);
                            MyLocation floc = new MyLocation(Double.parseDouble(mb.getLongitude()), Double.parseDouble(mb.getLatitude()), mb.getEquipment_title(), mb.getLocation());
                            locations.add(floc);
                        }
                        mapFragment.addMarkers(locations);
                    }
                    train_list.onRefreshComplete();
                    // A short total means no further page exists. For example, pageNumber 2 with
                    // 17 items gives 17 < 20, so pull-up is turned off; 20 items keeps both
                    // directions.
                    if(equipments.size()<pageNumber*PAGE_SIZE){
                        train_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else{
                        train_list.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    break;
                default:
                    break;
            }
            if (mypdialog != null) {
                mypdialog.dismiss();
            }
        }
    };

    /**
     * Waits 700 ms, then posts the code to the handler, so paging state is changed only on the
     * handler's thread.
     */
    private void loadData(final int what) {
        new SafeThread() {
            @Override
            public void runSafe() {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // obtainMessage takes a Message from the shared pool instead of allocating a new
                // one.
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key finishes the activity directly and reports the event as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /** Client for the App Indexing API. */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client is built here because onStart, which runs after onCreate, connects it and
        // starts the index action.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Builds the view action reported to the App Indexing API.
     */
    public Action getIndexApiAction() {
        // The Thing names this screen and gives it a URL; it is wrapped in a completed view
        // action.
        Thing object = new Thing.Builder()
                .setName("ZhenJiangFitnessEquipment Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        // Connect is called before start, and end is called before disconnect in onStop, so the
        // action is reported while the client exists.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
