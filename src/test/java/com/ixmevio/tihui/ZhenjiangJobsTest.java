package com.ixmevio.tihui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class ZhenjiangJobsTest extends AppTest {

    @Test
    public void probe() throws Exception {
        Activity main = launch();
        GridView grid = main.findViewById(R.id.gv_home_page);
        waitFor("grid", () -> grid.getAdapter() != null);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Activity ex = next(main);
        ListView lv = ((PullToRefreshListView) ex.findViewById(R.id.autolistview)).getRefreshableView();
        waitFor("list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        System.out.println("SHOWN:\n" + texts(ex));
        Object frag = ((android.support.v4.app.FragmentActivity) ex).getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        java.lang.reflect.Field f = com.ixmevio.zhenjiang.activity.map.MapFragment.class.getDeclaredField("markers");
        f.setAccessible(true);
        java.util.List<?> ms = (java.util.List<?>) f.get(frag);
        System.out.println("MARKERS " + ms.size());
        com.amap.api.maps2d.model.Marker m = (com.amap.api.maps2d.model.Marker) ms.get(0);
        System.out.println("M0 " + m.getTitle() + " " + m.getPosition());
        ((com.ixmevio.zhenjiang.activity.map.MapFragment) frag).onMarkerClick(m);
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field iw = com.ixmevio.zhenjiang.activity.map.MapFragment.class.getDeclaredField("infoWindow");
        iw.setAccessible(true);
        System.out.println("INFOWINDOW " + iw.get(frag));
        View row = lv.getAdapter().getView(1, null, lv);
        lv.performItemClick(row, 1, 1);
        Activity detail = next(ex);
        System.out.println("DETAIL:\n" + texts(detail));
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.app.Service aps = org.robolectric.Robolectric.buildService(com.amap.api.location.APSService.class).create().get();
        android.os.IBinder binder = aps.onBind(new Intent(app(), com.amap.api.location.APSService.class));
        System.out.println("BINDER " + binder);
        if (false) shadowOf(app()).setComponentNameAndServiceForBindService(new android.content.ComponentName(app(), com.amap.api.location.APSService.class), binder);
        android.location.LocationManager lm = (android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location loc = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        loc.setLatitude(31.3); loc.setLongitude(120.6); loc.setAccuracy(5); loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = "com.autonavi.minimap";
        shadowOf(app().getPackageManager()).installPackage(pi);
        detail.findViewById(R.id.location_container).performClick();
        long t0 = System.currentTimeMillis();
        for (int k = 0; k < 40 && shadowOf(detail).peekNextStartedActivity() == null; k++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(100); shadowOf(lm).simulateLocation(loc); }
        System.out.println("TOOK " + (System.currentTimeMillis() - t0));
        long end = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        Intent i = shadowOf(detail).getNextStartedActivity();
        System.out.println("INTENT " + i + " " + (i == null ? "" : i.getDataString()));
    }
}
