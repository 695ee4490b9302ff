/*
 * Shows lottery sites near the device both as a list and as map markers. onCreateSafe reads the
 * stored position, finds the map fragment and the list view, then calls getLotteryList, which
 * shows the progress dialog and runs the query on a background SafeThread. That thread sends
 * message 250 carrying the raw JSON when the status code equals ConsCode.SUCCESS, and -1 for an
 * empty reply, bad JSON or any other status. The handler runs the UI work: it parses the list,
 * hands it to the map and binds a new adapter. The map fragment and list view are looked up before
 * the first fetch because the handler uses both.
 */
package com.ixmevio.zhenjiang.activity.lottery;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.suzhou.util.MyLocation;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.activity.map.MapFragment;
import com.ixmevio.zhenjiang.adapter.LotteryListAdapter;
import com.ixmevio.zhenjiang.bean.LotteryBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryActivity extends SuZhouSafeActivity {

    /**
     * Pulling is disabled on this list, so it is filled once per getLotteryList call and never
     * paged or refreshed by gesture.
     */
    private PullToRefreshListView train_list;

    private MapFragment mapFragment;

    private ProgressDialog mypdialog;

    private double longitude;
    private double latitude;

    /**
     * Replaced by the parsed response each time, and the adapter is built on that same list
     * object.
     */
    private List<LotteryBean> dataitems = new ArrayList<LotteryBean>();
    private LotteryListAdapter dAdapter;
    /**
     * Never changes here, so every request asks for page 1; with ps=1000 in the query one page
     * carries up to 1000 sites.
     */
    private int pageNumber = 1;

    @SuppressLint("HandlerLeak")
    private SafeHandler handler = new SafeHandler() {
        @Override
        public void handleMessageSafe(Message msg) {

            // Message -1 matches no case and only reaches the dialog dismissal below.
            switch (msg.what) {
                case 250:
                    //json合成对象
                    dataitems = GsonUtil.GsonToResponseBean(LotteryBean.class, (String) msg.obj).getList();
                    // A response without a list leaves the previous list and map untouched, and
                    // still goes on to close the progress dialog.
                    if (dataitems == null) {
                        break;
                    }

                    // Markers follow list order, so list item i and marker i are the same site.
                    List<MyLocation> myLocations = new ArrayList<>();
                    for (int i = 0; i < dataitems.size(); i++) {
                        LotteryBean itemBean = dataitems.get(i);
                        myLocations.add(new MyLocation(itemBean.getLongitude(),
                                itemBean.getLatitude(),
                                itemBean.getTitle(),
                                itemBean.getLocation()));
                    }
                    mapFragment.addMarkers(myLocations, R.drawable.ic_lottery_map);

                    // A new adapter is made rather than notifying the old one, because dataitems
                    // now refers to a different list object.
                    dAdapter = new LotteryListAdapter(getApplicationContext(), dataitems);
                    train_list.setAdapter(dAdapter);
                    train_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Row positions are one ahead of marker indexes, so clicking row 1
                            // centres marker 0, the first site.
                            mapFragment.moveToMarker(position - 1);
                        }
                    });
                    break;
            }
            if (mypdialog != null) {
                mypdialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);

        setContentView(R.layout.activity_lottery);

        // The position is read once here and sent with the request; later position changes do not
        // trigger a new query.
        latitude = PositionManager.getInstance().getLatitude();
        longitude = PositionManager.getInstance().getLongitude();

        mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);

        mypdialog = DrawUtils.makeProgressDialog(this);

        train_list = ((PullToRefreshListView) findViewById(R.id.autolistview));
        train_list.setMode(PullToRefreshBase.Mode.DISABLED);
        // The title is set before the fetch starts, so it shows while the progress dialog is up.
        setBarTitle("彩票站点");
        getLotteryList();
    }

    private void getLotteryList() {
        if (mypdialog != null) {
            mypdialog.show();
        }

        new SafeThread() {
            @Override
            public void runSafe() {
                // Coordinates and page number are appended as a query string on a POST; area_id,
                // searchKey and orderBy are sent as keys with no value.
                String urlString = HttpUtils.post("http://api.example/lottery/getList" + "?longitude=" + longitude + "&latitude=" + latitude + "&pn=" + pageNumber + "&ps=1000&area_id&searchKey&orderBy", true);
                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(urlString);
                        int statusCode = jsonObject.optInt("statusCode");
                        // Only a successful status passes the raw string on; parsing into beans
                        // happens later on the handler's thread.
                        if (statusCode == ConsCode.SUCCESS) {
                            Message msg = new Message();
                            msg.what = 250;
                            msg.obj = urlString;
                            handler.sendMessage(msg);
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
        }.start();


    }

}
