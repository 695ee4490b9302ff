/*
 * Keeps one shared record of the device's last position and its resolved city, and syncs both with
 * the server. The three-argument onLocated takes an AMap fix and works on a new thread: it stores
 * latitude, longitude and description under the instance lock, then calls updateCity, then
 * uploadPosition if LocalUtils.getLocated allows it, then the callback. syncCity and
 * uploadPosition read that shared state and post it on their own threads. The plain getters and
 * setters take no lock.
 */
package com.ixmevio.com179.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PositionManager {
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static PositionManager PM = new PositionManager();

    private double longitude;// 东西方向
    private double latitude;// 南北方向
    private String describe;

    private String cityCode;
    private String cityName;

    /**
     * Server-side city id, taken from the "id" field in updateCity and sent by syncCity; stays 0
     * until a lookup succeeds.
     */
    private int currentCity;

    /**
     * While true, updateCity makes no lookup, so the city fields keep whatever was last set.
     */
    private boolean fixed;

    /**
     * Set to true at the start of each onLocated worker run, before the coordinates are stored.
     */
    private boolean located;

    private PositionManager() {

    }

    public static PositionManager getInstance() {
        return PM;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        // Null or empty text becomes a fixed fallback message, so after this setter runs the
        // description is never empty.
        if (StringUtils.isEmpty(describe)) {
            this.describe = "无法识别当前位置";
        } else {
            this.describe = describe;
        }
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(int currentCity) {
        this.currentCity = currentCity;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public boolean isLocated() {
        return located;
    }

    public void setLocated(boolean located) {
        this.located = located;
    }

    public void onLocated(final AMapLocation location, final Context c) {
    }

    public void onLocated(final AMapLocation location, final Context context, final CallBack cb) {

        // Runs on a new thread because updateCity waits for an HTTP reply; the callback also runs
        // here, not on the UI thread.
        new Thread() {

            public void run() {
                located = true;
                Double geoLat = location.getLatitude();
                Double geoLng = location.getLongitude();
                Bundle locBundle = location.getExtras();
                // Latitude and longitude are written together under the lock that uploadPosition
                // holds while reading, so an upload never pairs a new latitude with an old
                // longitude.
                synchronized (PositionManager.this) {
                    PositionManager.this.setLatitude(geoLat);
                    PositionManager.this.setLongitude(geoLng);

                    if (locBundle != null) {
                        // Reads the "desc" extra; if the bundle is null, the previous description
                        // stays.
                        PositionManager.this.setDescribe(locBundle.getString("desc"));
                    }
                }

                updateCity(location.getCityCode());

                // uploadPosition starts yet another thread, so cb can run before the upload is
                // done.
                if (LocalUtils.getLocated(context)) {
                    uploadPosition();
                }

                if (cb != null) {
                    cb.run();
                }
            }

        }.start();

    }

    /**
     * Does nothing when the code is empty, when fixed is set, or when the code equals the cached
     * cityCode; for example, a cached code "A" and a new fix with "A" sends no request.
     */
    public synchronized void updateCity(String code) {
        Log.v("TAG", "start update city");
        if (!StringUtils.isEmpty(code) && !fixed && (this.cityCode == null || !this.cityCode.equals(code))) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("code", code));
            String urlString = HttpUtils.post("http://api.service.example/base/area/getCityByCode", params);
            Log.v("TAG", "code:" + code + " getcitybycode:" + urlString);
            // If the reply is empty or cannot be parsed, cityCode stays the same, so the next fix
            // asks again.
            if (!StringUtils.isEmpty(urlString)) {

                try {
                    JSONObject jo = new JSONObject(urlString);
                    // A missing or null "name" or "id" keeps the old value, but cityCode is still
                    // updated.
                    if (!jo.isNull("name")) {
                        this.cityName = jo.optString("name");
                    }
                    if (!jo.isNull("id")) {
                        this.currentCity = jo.optInt("id");
                    }
                    this.cityCode = code;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public void syncCity() {
        syncCity(null);
    }

    /**
     * The callback runs only when the POST returns non-null, and it runs on the worker thread.
     */
    public void syncCity(final CallBack cb) {
        new Thread() {
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Sends the id as decimal text, so "0" when no city has been resolved yet.
                params.add(new BasicNameValuePair("id", "" + currentCity));
                String result = HttpUtils.post("http://api.service.example/base/area/setCurrentCityById", params);
                if (cb != null && result != null) {
                    cb.run();
                }
            };
        }.start();
    }

    public void getCurrentCityOnServer() {

        new Thread() {
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The reply is only logged; no field is updated from it.
                String result = HttpUtils.post("http://api.service.example/base/area/getCurrentCity", params);
                Log.v("TAG", "current city is : " + result);
            };
        }.start();
    }

    public void uploadPosition() {
        new Thread() {
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                synchronized (PositionManager.this) {
                    params.add(new BasicNameValuePair("longitude", "" + longitude));// 东西
                    params.add(new BasicNameValuePair("latitude", "" + latitude));// 南北
                }

                String result = HttpUtils.post("https://api.service.example/nearby/myPosition", params);
                Log.v("TAG", "position: upload position is : " + result);
            };
        }.start();
    }

    /**
     * Callers subclass this; run() is called on a background thread.
     */
    public static abstract class CallBack {
        public abstract void run();
    }
}
