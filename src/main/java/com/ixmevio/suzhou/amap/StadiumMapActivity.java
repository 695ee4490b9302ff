/*
 * Shows sports venues and the user's own position as markers on a 2D AMap map. onCreate starts a
 * one-shot location request and, in parallel, a background load of up to 100 venues. Each result
 * adds a marker and records it in markerList. When a POI search returns, onPoiSearched puts the
 * markerList entries in front of the hits and redraws everything through myPoiOverlay2. That
 * overlay uses the markerList size to tell the venue and location entries apart from search hits.
 * The location fix also updates lat, lng and lp, and a marker tap does the same for lp.
 */
package com.ixmevio.suzhou.amap;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.stadium.SuzhouStadiumDao;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StadiumMapActivity extends PoiActivity {
    /**
     * Read in onCreate from the "weizhi" preferences, with "-1" when absent.
     */
    private String area_id;
    /**
     * Holds each venue marker and the my-location marker. They are kept so they can be drawn again
     * after onPoiSearched clears the map.
     */
    List<MarkerOptions> markerList = new ArrayList<MarkerOptions>();
    /**
     * Any message is parsed as stadium JSON taken from msg.obj; what is never checked. A failed
     * load sends no obj, which parses to null and only dismisses the progress dialog.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every listed venue becomes a marker with the pressed icon and is also appended to
            // markerList.
            suzhouStadiumDao = new Gson().fromJson((String) msg.obj, SuzhouStadiumDao.class);
            if (suzhouStadiumDao != null && suzhouStadiumDao.stadium != null && suzhouStadiumDao.stadium.list != null && suzhouStadiumDao.stadium.list.size() > 0) {
                for (int i = 0; i < suzhouStadiumDao.stadium.list.size(); i++) {
                    markerOptions = new MarkerOptions().position(new LatLng(suzhouStadiumDao.stadium.list.get(i).latitude, suzhouStadiumDao.stadium.list.get(i).longitude)).title(
                            suzhouStadiumDao.stadium.list.get(i).name).icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_marker_pressed)).draggable(true);
                    aMap.addMarker(markerOptions);
                    markerList.add(markerOptions);
                }
            }
            dissmissProgressDialog();
        }
    };
    private SuzhouStadiumDao suzhouStadiumDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        area_id = getSharedPreferences("weizhi", Activity.MODE_PRIVATE).getString("area_id", "-1");
        // Location and the venue load run at the same time, so the my-location entry's place in
        // markerList depends on which finishes first.
        startAmap();
        getStadiumList();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Copies the tapped marker's position into lp before the parent handles the click.
        lp.setLatitude(marker.getPosition().latitude);
        lp.setLongitude(marker.getPosition().longitude);
        return super.onMarkerClick(marker);
    }

    class myPoiOverlay2 extends myPoiOverlay {
        public myPoiOverlay2(AMap amap, List<PoiItem> pois) {
            super(amap, pois);
        }

        @Override
        public MarkerOptions getMarkerOptions(int index) {
            // Indices below markerList.size() are the entries that onPoiSearched put first. With 4
            // saved markers and 10 hits, indices 0–3 take these icons and 4–13 use
            // getBitmapDescriptor.
            if (index < markerList.size()) {
                // The "我的位置" title marks the location entry, which gets the location icon; venue
                // entries get the pressed icon.
                if (getTitle(index).equals("我的位置")) {
                    return new MarkerOptions().position(new LatLng(mPois.get(index).getLatLonPoint().getLatitude(), mPois.get(index).getLatLonPoint().getLongitude())).title(getTitle(index))
                            .snippet(getSnippet(index)).icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_my_location));
                } else {
                    return new MarkerOptions().position(new LatLng(mPois.get(index).getLatLonPoint().getLatitude(), mPois.get(index).getLatLonPoint().getLongitude())).title(getTitle(index))
                            .snippet(getSnippet(index)).icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_marker_pressed));
                }
            } else {
                return new MarkerOptions().position(new LatLng(mPois.get(index).getLatLonPoint().getLatitude(), mPois.get(index).getLatLonPoint().getLongitude())).title(getTitle(index))
                        .snippet(getSnippet(index)).icon(getBitmapDescriptor(index));
            }
        }

        @Override
        public void addToMap() {
            for (int i = 0; i < mPois.size(); i++) {
                // Each marker carries its PoiItem through setObject and is kept in mPoiMarks.
                Marker marker = mamap.addMarker(getMarkerOptions(i));
                PoiItem item = mPois.get(i);
                marker.setObject(item);
                mPoiMarks.add(marker);
            }
        }

        ;
    }

    public void startAmap() {
        // Uses the application context so the client holds no reference to the activity.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        mLocationClient.startLocation();
    }

    /**
     * The client is nulled after stopping, so only the first result, a fix or a failure, is used
     * and repeated calls do nothing.
     */
    private void stopLocation() {
        if (mLocationClient != null) mLocationClient.stopLocation();

        mLocationClient = null;
    }

    private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // A result with an error code holds no fix: its coordinates are 0,0.
            if (location != null && location.getErrorCode() == 0) {
                Double geoLat = location.getLatitude();
                Double geoLng = location.getLongitude();
                // The fix is copied into lat, lng and lp, which the parent class uses.
                lat = geoLat;
                lng = geoLng;
                lp.setLatitude(geoLat);
                lp.setLongitude(geoLng);
                markerOptions = new MarkerOptions().position(new LatLng(geoLat, geoLng)).title("我的位置").icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_my_location)).draggable(true);
                marker = aMap.addMarker(markerOptions);
                // Also added to markerList so the location marker reappears after a search redraw.
                markerList.add(markerOptions);
                marker.showInfoWindow();
                stopLocation();
                // The bounds contain a single point, so the camera centres on the fix with 10
                // pixels of padding.
                LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(geoLat, geoLng)).build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
            } else {
                ToastUtils.toast("定位失败");
                stopLocation();
            }
        }
    };
    private AMapLocationClient mLocationClient;

    private Marker marker;

    private void getStadiumList() {
        // The dialog stays up until the handler or onPoiSearched dismisses it.
        showProgressDialog();
        new SafeThread() {
            @Override
            public void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Asks for page 1 with 100 entries, with area_id sent as an empty value.
                params.add(new BasicNameValuePair("pn", "1"));
                params.add(new BasicNameValuePair("ps", "100"));
                params.add(new BasicNameValuePair("area_id", ""));
                String serverResp = HttpUtils.post("http://api.example/stadium/getList", params, true);
                if (!StringUtils.isEmpty(serverResp)) {
                    try {
                        JSONObject jAll = new JSONObject(serverResp);
                        int resultStatus = jAll.optInt("statusCode");
                        // A status of -19 is handled the same way as ConsCode.SUCCESS, and the raw
                        // response is passed on for parsing.
                        if (resultStatus == ConsCode.SUCCESS || resultStatus == -19)
                        //获取体馆列表成功
                        {
                            Message msg = new Message();
                            msg.what = 250;
                            msg.obj = serverResp;
                            handler.sendMessage(msg);
                        } else {
                            ToastUtils.toastOnUI(StadiumMapActivity.this, "加载失败");
                            // Sends no obj, so the handler's parse gives null and it only
                            // dismisses the dialog.
                            handler.sendEmptyMessage(0);
                        }

                    } catch (JSONException e) {
                        ToastUtils.toastOnUI(StadiumMapActivity.this, "解析异常");
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    ToastUtils.toastOnUI(StadiumMapActivity.this, "服务器异常");
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        dissmissProgressDialog();
        // 1000 is AMap's success code for a search; any other code is shown as a toast.
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                // Results for any query other than the current one are ignored.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();
                    for (int i = 0; i < markerList.size(); i++) {
                        PoiItem poiItem = new PoiItem("", new LatLonPoint(markerList.get(i).getPosition().latitude,
                                markerList.get(i).getPosition().longitude), markerList.get(i).getTitle(), "");
                        // Inserting at index i keeps the saved markers in their original order at
                        // the front of the list.
                        poiItems.add(i, poiItem);
                    }
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();
                    if (poiItems != null && poiItems.size() > 0) {
                        // Clearing the map also removes the venue markers that the handler added;
                        // the new overlay draws them again from the list.
                        aMap.clear();
                        poiOverlay = new myPoiOverlay2(aMap, poiItems);
                        poiOverlay.removeFromMap();
                        poiOverlay.addToMap();
                        poiOverlay.zoomToSpan();

                    } else if (suggestionCities == null
                            || suggestionCities.size() <= 0) {
                        ToastUtils.toast("没查询到结果");
                    }
                }
            } else {
                ToastUtils.toast("没查询到结果");
            }
        } else {
            ToastUtils.toast(rCode + "");
        }
    }
}
