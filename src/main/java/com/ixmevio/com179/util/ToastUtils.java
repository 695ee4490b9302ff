/*
 * Shows short messages through one shared Toast, so a new message replaces the text of the current
 * one instead of queueing behind it.
 */
package com.ixmevio.com179.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ixmevio.com179.application.DataApplication;

public class ToastUtils {

    /**
     * Made lazily from the application context; the context argument is not used.
     */
    private static Toast mToast;

    public static void toast(final Context context, final String str) {
        if (mToast == null) {
            mToast = Toast.makeText(DataApplication.getApp(), str, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(str);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void toast(final String str) {
        toast(DataApplication.getApp(), str);
    }

    /**
     * Posts to the activity's UI thread, for callers on worker threads.
     */
    public static void toastOnUI(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                toast(msg);
            }
        });
    }

    public static Toast getmToast() {

        return mToast != null ? mToast : null;
    }
}
