/*
 * Shows a place on a 2D map and searches for nearby places by keyword. onCreateSafe reads the
 * place from the intent, marks it, centres the camera on it and points lp at it. Tapping any
 * marker moves lp, so the next search is centred on the last tapped marker. The search button
 * calls doSearchQuery, which opens the progress dialog and starts an asynchronous search.
 * onPoiSearched closes the dialog, drops replies to older queries, clears the map, re-adds the
 * original marker and draws the results through myPoiOverlay, while the lifecycle overrides pass
 * each event on to the MapView.
 */
package com.ixmevio.suzhou.amap;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a place on the AMap 2D map. Started with the extras latitude, longitude (double) and name,
 * it marks that place; the search box finds places by keyword around lp (the place, or the last
 * tapped marker) and shows them through myPoiOverlay. StadiumMapActivity builds on this screen.
 */
public class PoiActivity extends SafeActivity implements AMap.OnMarkerClickListener,
        PoiSearch.OnPoiSearchListener {

    /** Radius of the keyword search around lp, in metres. */
    private static final int SEARCH_RADIUS = 5000;

    private MapView mapView;
    /**
     * Created on the first search and reused after that.
     */
    private ProgressDialog progressDialog;
    AMap aMap;
    /**
     * Set only when the intent carried both coordinates; onPoiSearched re-adds it after
     * aMap.clear() wipes the map.
     */
    MarkerOptions markerOptions;
    /** Centre of the keyword search. */
    LatLonPoint lp = new LatLonPoint(0, 0);
    /**
     * Without the coordinate extras, lat and lng stay 0 and lp stays at (0,0), so a search made
     * before any marker is tapped is centred there.
     */
    double lat;
    double lng;
    /**
     * The latest query; onPoiSearched compares each reply against it to discard answers to earlier
     * searches.
     */
    PoiSearch.Query query;
    PoiResult poiResult;
    /**
     * The overlay now on the map, removed before the next results are drawn.
     */
    myPoiOverlay poiOverlay;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.poi_activity);
        String name = getIntent().getStringExtra("name");
        setBarTitle(StringUtils.isEmpty(name) ? "地图" : name);

        mapView = (MapView) findViewById(R.id.map);
        // The MapView gets its onCreate call, with the saved state, before getMap is used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMarkerClickListener(this);

        final EditText et_poi_keyword = (EditText) findViewById(R.id.et_poi_keyword);
        Button bt_poi_search = (Button) findViewById(R.id.bt_poi_search);
        bt_poi_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a keyword of only spaces counts as empty and gets the prompt instead
                // of a search.
                String keyword = et_poi_keyword.getText().toString().trim();
                if (StringUtils.isEmpty(keyword)) {
                    ToastUtils.toast("请输入搜索关键字");
                } else {
                    doSearchQuery(keyword);
                }
            }
        });

        // Both extras are needed; with either missing, no marker is added and the camera keeps its
        // default position.
        if (getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")) {
            lat = getIntent().getDoubleExtra("latitude", 0);
            lng = getIntent().getDoubleExtra("longitude", 0);
            lp.setLatitude(lat);
            lp.setLongitude(lng);
            LatLng place = new LatLng(lat, lng);
            markerOptions = new MarkerOptions().position(place).title(name)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_marker_pressed));
            // Opens the place's title bubble at once rather than waiting for a tap.
            aMap.addMarker(markerOptions).showInfoWindow();
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16));
        }
    }

    /**
     * Searches places whose name matches the keyword within SEARCH_RADIUS of lp.
     */
    void doSearchQuery(String keyword) {
        // Shown before the try, so the catch branch can close it again when the search cannot
        // start.
        showProgressDialog();
        // Category and city are left empty, so only the keyword and the circular bound below limit
        // the search.
        query = new PoiSearch.Query(keyword, "", "");
        query.setPageSize(20);
        // Only the first page of up to 20 results is requested; no later pages are fetched.
        query.setPageNum(0);
        try {
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(lp, SEARCH_RADIUS, true));
            poiSearch.searchPOIAsyn();
        } catch (AMapException e) {
            dissmissProgressDialog();
            ToastUtils.toast("搜索失败");
        }
    }

    void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = DrawUtils.makeProgressDialog(this);
        }
        progressDialog.show();
    }

    void dissmissProgressDialog() {
        // The null check covers onDestroy on a screen where no search ever ran.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Works for the original marker and for result markers alike; the next search centres on
        // this position.
        lp.setLatitude(marker.getPosition().latitude);
        lp.setLongitude(marker.getPosition().longitude);
        marker.showInfoWindow();
        // Returning true consumes the tap, so the map does not run its own default marker
        // handling; the bubble is opened explicitly above.
        return true;
    }

    /**
     * Shows the places found; the searched place stays marked. rCode 1000 is success.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        dissmissProgressDialog();
        // The dialog was already closed above, so it never stays open on a failure.
        if (rCode != 1000) {
            ToastUtils.toast("搜索失败");
            return;
        }
        // Drops stale replies: if "A" is searched and then "B", a late reply for "A" no longer
        // equals query and is ignored.
        if (result == null || result.getQuery() == null || !result.getQuery().equals(query)) {
            return;
        }
        poiResult = result;
        List<PoiItem> poiItems = poiResult.getPois();
        // On no results, the earlier markers stay on the map.
        if (poiItems == null || poiItems.isEmpty()) {
            ToastUtils.toast("没查询到结果");
            return;
        }
        if (poiOverlay != null) {
            poiOverlay.removeFromMap();
        }
        // clear() removes every marker, the original place included, which is why markerOptions is
        // added again just below.
        aMap.clear();
        if (markerOptions != null) {
            // Re-added without its bubble, unlike in onCreateSafe.
            aMap.addMarker(markerOptions);
        }
        poiOverlay = new myPoiOverlay(aMap, poiItems);
        poiOverlay.addToMap();
        // The bounds cover only the results, so the original place can end up out of view.
        poiOverlay.zoomToSpan();
    }

    /**
     * Single-item lookups are never started here, so there is nothing to handle.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before the activity goes, so its window is not left attached.
        dissmissProgressDialog();
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Markers for a list of places: one marker each, carrying its PoiItem.
     */
    class myPoiOverlay {
        List<PoiItem> mPois;
        AMap mamap;
        /**
         * Tracks exactly the markers this overlay added, so removeFromMap leaves the other markers
         * alone.
         */
        List<Marker> mPoiMarks = new ArrayList<Marker>();

        myPoiOverlay(AMap amap, List<PoiItem> pois) {
            mamap = amap;
            mPois = pois;
        }

        public void addToMap() {
            for (int i = 0; i < mPois.size(); i++) {
                Marker marker = mamap.addMarker(getMarkerOptions(i));
                // Attaches the PoiItem to its marker, so a tapped marker can be traced back to its
                // place.
                marker.setObject(mPois.get(i));
                mPoiMarks.add(marker);
            }
        }

        public void removeFromMap() {
            for (Marker marker : mPoiMarks) {
                marker.remove();
            }
            // Emptied so that a second removeFromMap call does not act on markers that are already
            // gone.
            mPoiMarks.clear();
        }

        /**
         * Moves the camera so that every place is in view.
         */
        public void zoomToSpan() {
            // Returns early so a bounds object is never built from zero points.
            if (mPois == null || mPois.isEmpty()) {
                return;
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (PoiItem item : mPois) {
                builder.include(new LatLng(item.getLatLonPoint().getLatitude(),
                        item.getLatLonPoint().getLongitude()));
            }
            // Leaves a 50-pixel margin between the outermost results and the map's edges.
            mamap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        }

        public MarkerOptions getMarkerOptions(int index) {
            LatLonPoint point = mPois.get(index).getLatLonPoint();
            return new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude()))
                    .title(getTitle(index)).snippet(getSnippet(index))
                    .icon(getBitmapDescriptor(index));
        }

        String getTitle(int index) {
            return mPois.get(index).getTitle();
        }

        String getSnippet(int index) {
            return mPois.get(index).getSnippet();
        }

        BitmapDescriptor getBitmapDescriptor(int index) {
            // Every result gets the same azure default marker, whatever its index.
            return BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
        }
    }
}
