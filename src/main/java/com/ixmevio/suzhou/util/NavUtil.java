/*
 * Opens a walking route between two MyLocation points in the first installed map app, checking
 * BAIDU_PKG, then GAODE_PKG, then TX_PKG, and shows a toast if none is installed. For each app,
 * nav builds a URI from that app's constant fragments. For the second and third apps it first runs
 * BD09ToGCJ02, which rewrites the coordinates of the passed objects in place through
 * convertBaiduToGPS. The static fields hold the last points passed to nav.
 */
package com.ixmevio.suzhou.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps2d.model.LatLng;
import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.util.ToastUtils;

import java.math.BigDecimal;

public class NavUtil {
    private static final String BAIDU_PKG = "com.baidu.BaiduMap";
    private static final String BAIDU_HEAD = "baidumap://map/direction?region=0";
    private static final String BAIDU_DESTINATION = "&destination=";
    private static final String BAIDU_ORIGIN = "&origin=";
    private static final String BAIDU_MODE = "&mode=walking";

    private static final String GAODE_PKG = "com.autonavi.minimap";
    private static final String GAODE_HEAD = "androidamap://route?sourceApplication=BaiduNavi";
    private static final String GAODE_SLAT = "&slat=";
    private static final String GAODE_SLON = "&slon=";
    private static final String GAODE_SNAME = "&sname=";
    private static final String GAODE_DLAT = "&dlat=";
    private static final String GAODE_DLON = "&dlon=";
    private static final String GAODE_DNAME = "&dname=";
    private static final String GAODE_MODE = "&dev=0&t=4";

    private static final String TX_PKG = "com.tencent.map";
    private static final String TX_HEAD = "qqmap://map/routeplan?type=walk";
    private static final String TX_FROM = "&from=";
    private static final String TX_FROMCOORD = "&fromcoord=";
    private static final String TX_TO = "&to=";
    private static final String TX_TOCOORD = "&tocoord=";
    private static final String TX_END = "&policy=1&referer=myapp";

    private static MyLocation mStart;
    private static MyLocation mEnd;

    /**
     * Read once, when the class is first initialized. convertBaiduToGPS uses this context; inside
     * nav the parameter of the same name shadows it.
     */
    private static Context context = DataApplication.applicationContext;

    /**
     * The order of the checks sets the preference: the first installed app wins and the later ones
     * are not checked.
     */
    public static void nav(Context context, MyLocation start, MyLocation end) {
        mStart = start;
        mEnd = end;
        Intent intent = new Intent();
        if (checkMapAppsIsExist(context, BAIDU_PKG)) {
            // This app gets the coordinates unconverted, as "lat,lng" pairs for origin and
            // destination.
            intent.setData(Uri.parse(BAIDU_HEAD + BAIDU_ORIGIN + mStart.getLatitude() + "," + mStart.getLongitude() + BAIDU_DESTINATION + mEnd.getLatitude() + "," + mEnd.getLongitude() + BAIDU_MODE));
            context.startActivity(intent);
        } else if (checkMapAppsIsExist(context, GAODE_PKG)) {
            // Overwrites start and end in place, so the caller's objects hold the converted
            // coordinates after nav returns.
            BD09ToGCJ02(mStart, mEnd);
            intent.setAction("android.intent.action.VIEW");
            intent.setPackage(GAODE_PKG);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setData(Uri.parse(GAODE_HEAD + GAODE_SLAT + mStart.getLatitude() + GAODE_SLON + mStart.getLongitude() + GAODE_SNAME + mStart.getName() + GAODE_DLAT + mEnd.getLatitude() + GAODE_DLON + mEnd.getLongitude() + GAODE_DNAME + mEnd.getName() + GAODE_MODE));
            context.startActivity(intent);
        } else if (checkMapAppsIsExist(context, TX_PKG)) {
            BD09ToGCJ02(mStart, mEnd);
            // Coordinates are converted again here, and the pairs are written as "lat,lng" after
            // each name.
            intent.setData(Uri.parse(TX_HEAD + TX_FROM + mStart.getName() + TX_FROMCOORD + mStart.getLatitude() + "," + mStart.getLongitude() + TX_TO + mEnd.getName() + TX_TOCOORD + mEnd.getLatitude() + "," + mEnd.getLongitude() + TX_END));
            context.startActivity(intent);
        } else {
            ToastUtils.toast("无可用地图");
        }
    }

    /**
     * Returns true only when getPackageInfo returns without throwing and gives a non-null result.
     * Any exception, such as a missing package, counts as not installed.
     */
    private static boolean checkMapAppsIsExist(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Converts each point on its own, then writes both results back into the given objects.
     */
    public static void BD09ToGCJ02(MyLocation start, MyLocation end) {
        LatLng s = NavUtil.convertBaiduToGPS(new DPoint(start.getLatitude(), start.getLongitude()));
        LatLng e = NavUtil.convertBaiduToGPS(new DPoint(end.getLatitude(), end.getLongitude()));
        start.setLatitude(s.latitude);
        start.setLongitude(s.longitude);
        end.setLatitude(e.latitude);
        end.setLongitude(e.longitude);
    }

    /**
     * Runs a GPS-source conversion on the point, then mirrors the result back across the source
     * point to get the reverse offset. Both results are rounded to six decimals.
     */
    public static LatLng convertBaiduToGPS(DPoint sourceLatLng) {
        CoordinateConverter converter = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);
        DPoint desLatLng = null;
        try {
            converter.coord(sourceLatLng);
            desLatLng = converter.convert();
        } catch (Exception e) {
            e.printStackTrace();
            // If conversion fails, the source itself is used as the converted point, so the mirror
            // step below returns the input unchanged (2s - s = s).
            desLatLng = sourceLatLng;
        }
        // Mirroring across the source, for example source 31.300000 with converted value 31.302000
        // gives 2*31.3 - 31.302 = 31.298.
        double latitude = 2 * sourceLatLng.getLatitude() - desLatLng.getLatitude();
        double longitude = 2 * sourceLatLng.getLongitude() - desLatLng.getLongitude();
        BigDecimal bdLatitude = new BigDecimal(latitude);
        // HALF_UP at scale 6 rounds 31.2980004 to 31.298000 and 31.2980005 to 31.298001.
        bdLatitude = bdLatitude.setScale(6, BigDecimal.ROUND_HALF_UP);
        BigDecimal bdLongitude = new BigDecimal(longitude);
        bdLongitude = bdLongitude.setScale(6, BigDecimal.ROUND_HALF_UP);
        return new LatLng(bdLatitude.doubleValue(), bdLongitude.doubleValue());
    }
}
