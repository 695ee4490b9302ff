package com.ixmevio.tihui;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixmevio.suzhou.widget.banner.Banner;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainJobsTest extends AppTest {

    @Test
    public void probeImages() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        org.xutils.x.Ext.setDebug(true);
        Activity main = launch();
        GridView venues = main.findViewById(R.id.nslv_suzhou_index_list);
        Banner banner = main.findViewById(R.id.banner);
        waitFor("the venue grid", () -> venues.getAdapter() != null && venues.getAdapter().getCount() > 0);
        for (int k = 0; k < 200; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            if (k % 20 == 0) {
                ImageView b = banner.getViewPager().getChildCount() > 0 ? (ImageView) banner.getViewPager().getChildAt(0) : null;
                ImageView v = venues.getChildCount() > 0 ? (ImageView) venues.getChildAt(0).findViewById(R.id.iv_suzhou_list_item_img) : null;
                System.out.println("PROBE k=" + k + " bannerPages=" + banner.getViewPager().getChildCount() + " bannerDrawable=" + (b == null ? "-" : b.getDrawable())
                        + " venueDrawable=" + (v == null ? "-" : v.getDrawable()));
            }
        }
        StartApp.screenshot(main, new java.io.File("target/probe-screen.png"));
    }
}
