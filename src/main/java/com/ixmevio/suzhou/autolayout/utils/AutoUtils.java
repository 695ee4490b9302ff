package com.ixmevio.suzhou.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ixmevio.tihui.R;

/**
 * Scales a row's sizes from design pixels to this screen. The design size is read once from the
 * manifest's application meta-data "design_width" and "design_height"; without it the layouts'
 * own sizes already fit the screen and the factor is 1, so nothing changes. A view is scaled only
 * once, however often it is passed in.
 */
public class AutoUtils {

    private static float scaleX = -1;
    private static float scaleY = -1;

    /** Scales the view's width, height, padding and margins. */
    public static void auto(View view) {
        autoSize(view);
        if (!init(view.getContext()) || view.getTag(R.id.view_auto_padding) != null) {
            return;
        }
        view.setTag(R.id.view_auto_padding, Boolean.TRUE);
        view.setPadding(x(view.getPaddingLeft()), y(view.getPaddingTop()),
                x(view.getPaddingRight()), y(view.getPaddingBottom()));
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.leftMargin = x(mlp.leftMargin);
            mlp.rightMargin = x(mlp.rightMargin);
            mlp.topMargin = y(mlp.topMargin);
            mlp.bottomMargin = y(mlp.bottomMargin);
        }
    }

    /** Scales the view's width and height (fixed sizes only). */
    public static void autoSize(View view) {
        if (!init(view.getContext()) || view.getTag(R.id.view_auto_size) != null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        view.setTag(R.id.view_auto_size, Boolean.TRUE);
        if (lp.width > 0) {
            lp.width = x(lp.width);
        }
        if (lp.height > 0) {
            lp.height = y(lp.height);
        }
    }

    private static int x(int px) {
        return Math.round(px * scaleX);
    }

    private static int y(int px) {
        return Math.round(px * scaleY);
    }

    /** Returns true when a design size is configured and scaling applies. */
    private static boolean init(Context context) {
        if (scaleX < 0) {
            scaleX = 1;
            scaleY = 1;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null && meta.getInt("design_width") > 0 && meta.getInt("design_height") > 0) {
                    scaleX = context.getResources().getDisplayMetrics().widthPixels / (float) meta.getInt("design_width");
                    scaleY = context.getResources().getDisplayMetrics().heightPixels / (float) meta.getInt("design_height");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return scaleX != 1 || scaleY != 1;
    }
}
