/*
 * Hosts an AMap 2D map, keeps the device's coordinates up to date, and draws sets of site markers
 * handed in by an activity. onCreateView takes the AMap from the child SupportMapFragment.
 * onViewCreated seeds the coordinates from the "weizhi" preferences (0 when absent), then setUpMap
 * starts the location client and registers this fragment as info-window adapter and marker-click
 * listener. The location listener overwrites latitude and longitude. addMarkers reads them for the
 * own-position marker, and the info window's navigation button reads them as the start point.
 * markers keeps the order of the given locations, so moveToMarker can address a site by the index
 * of its list row.
 */
package com.ixmevio.zhenjiang.activity.map;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.util.MyLocation;
import com.ixmevio.suzhou.util.NavUtil;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment implements AMap.InfoWindowAdapter, AMap.OnMarkerClickListener {

    /**
     * Set in onCreateView; setUpMap, addMarkers and moveToMarker all dereference it, so they must
     * run after the view exists.
     */
    protected AMap aMap;

    /**
     * 定位点
     */
    protected LatLonPoint latLonPoint;

    /**
     * One inflated view is shared by every marker's info window; only its texts and button
     * listener change per marker.
     */
    private View infoWindow = null;

    protected double latitude;// 定位得到的纬度坐标
    protected double longitude;// 定位得到的经度坐标

    private AMapLocationClient mLocationClient;

    /**
     * Own-position marker added by addMarkers, removed again before the next set is drawn.
     */
    private Marker myPositionMarker;

    /**
     * Created in onViewCreated and holds the site markers in the same order as the list last
     * passed to addMarkers.
     */
    protected List<Marker> markers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        //通过SupportMapFragment拿到AMap对象
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        aMap = mapFragment.getMap();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        SharedPreferences mySharedPreferences = getActivity().getSharedPreferences(
                "weizhi", Activity.MODE_PRIVATE);
        // Stored values are strings; one that isn't a number makes parseDouble throw, while a
        // missing key gives 0.
        latitude = Double.parseDouble(mySharedPreferences.getString("latitude",
                "0"));
        longitude = Double.parseDouble(mySharedPreferences.getString(
                "longitude", "0"));

        markers = new ArrayList<>();
        myPositionMarker = null;
        setUpMap();
    }

    /**
     * A new client is made on each call; onDestroyView stops and releases it.
     */
    private void startAmap() {
        //声明AMapLocationClient类对象
        mLocationClient = new AMapLocationClient(getContext()); // 初始化定位
        //监听定位结果
        mLocationClient.setLocationListener(mAMapLocationListener);
        mLocationClient.startLocation();
    }

    @Override
    public void onDestroyView() {
        // Stopping, destroying and nulling the client makes a second onDestroyView skip this
        // block.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroyView();
    }

    private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                Double geoLat = amapLocation.getLatitude();
                Double geoLng = amapLocation.getLongitude();
                latitude = geoLat;
                longitude = geoLng;
                // The point is created on the first fix and then updated in place, so any holder
                // of the same object sees each new fix.
                if (latLonPoint == null) {
                    latLonPoint = new LatLonPoint(geoLat, geoLng);
                } else {
                    latLonPoint.setLatitude(geoLat);
                    latLonPoint.setLongitude(geoLng);
                }
            } else {
                // A null result only shows a toast; latitude and longitude keep their previous
                // values.
                ToastUtils.toast("定位失败");
            }
        }
    };

    private void setUpMap() {

        startAmap();

        aMap.setInfoWindowAdapter(this);
        aMap.setOnMarkerClickListener(this);

        aMap.getUiSettings().setZoomPosition(1);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // Inflated lazily on the first marker shown, then reused.
        if (infoWindow == null) {
            infoWindow = LayoutInflater.from(getContext()).inflate(
                    R.layout.custom_map_info_window, null);
        }
        TextView title = (TextView) infoWindow.findViewById(R.id.title);
        TextView snippet = (TextView) infoWindow.findViewById(R.id.snippet);
        ImageView navButton = (ImageView) infoWindow.findViewById(R.id.nav_button);

        title.setText(marker.getTitle());
        snippet.setText(marker.getSnippet());
        // The listener is replaced each time a window is built, so the button always navigates to
        // the marker whose window is currently shown.
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start point uses latitude and longitude at click time, so a fix that arrives
                // after the window opened is still used.
                NavUtil.nav(getContext(),
                        new MyLocation(longitude, latitude, "我的位置", ""),
                        new MyLocation(marker.getPosition().longitude, marker.getPosition().latitude, marker.getTitle(), marker.getSnippet()));
            }
        });
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here leaves the whole window to getInfoWindow.
        return null;
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        marker.showInfoWindow();
        // Returning false lets the map also run its own default handling of the click after the
        // info window is opened.
        return false;
    }

    /**
     * 在地图上添加marker
     */
    public void addMarkers(List<MyLocation> locations) {
        // An icon id of 0 draws the sites with the map's default marker image.
        addMarkers(locations, 0);
    }

    /**
     * 在地图上添加marker
     */
    public void addMarkers(List<MyLocation> locations, int imgId) {
        // A null list leaves existing markers and the camera as they are.
        if (locations != null) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Tracked site markers and the own-position marker are removed first, then the list is
            // emptied so indexes restart at 0 for the new set.
            for (Marker old : markers) {
                old.remove();
            }
            if (myPositionMarker != null) {
                myPositionMarker.remove();
            }
            markers.clear();

            //先清楚之前的标记
            List<Marker> tempMarks = aMap.getMapScreenMarkers();//获取地图上的所有标记
            // This sweep removes any marker still on screen, including ones this fragment did not
            // track.
            for (int i = 0; i < tempMarks.size(); i++) {
                Marker tmp = tempMarks.get(i);
                tmp.remove();//在地图上移除这个标记
            }

            // 在地图上绘制marker
            for (int i = 0; i < locations.size(); i++) {
                MyLocation myLocation = locations.get(i);
                MarkerOptions makerOption = new MarkerOptions()
                        .position(
                                new LatLng(myLocation.getLatitude(), myLocation
                                        .getLongitude()))
                        .title(myLocation.getName()).snippet(myLocation.getSnippet())
                        .draggable(false);
                // Only a non-zero resource id replaces the default icon.
                if (imgId != 0) {
                    makerOption.icon(BitmapDescriptorFactory.fromResource(imgId));
                }
                Marker marker = aMap.addMarker(makerOption);

                markers.add(marker);
            }

            // The own-position marker is drawn after the sites, from the latest coordinates;
            // without a stored value or a fix this is 0, 0.
            MarkerOptions makerOption = new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .title("我的位置").draggable(false);
            makerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_map_gps));
            myPositionMarker = aMap.addMarker(makerOption);

            // The camera frames only the device and the first site, with 50 pixels of padding; for
            // example, self at 32.00, 119.40 and first site at 32.10, 119.50 gives bounds spanning
            // both points, and other sites may lie outside the view.
            builder.include(new LatLng(latitude, longitude));
            if (markers != null && markers.size() != 0) {
                builder.include(markers.get(0).getPosition());
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
            aMap.moveCamera(cameraUpdate);


        }
    }

    public void moveToMarker(int position) {
        // Centres the marker at the given index in markers at zoom 16 with no tilt and no
        // rotation.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(markers.get(position).getPosition(), 16, 0, 0)));
    }

}
