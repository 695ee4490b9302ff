package com.ixmevio.zhenjiang.utils;

import android.widget.ImageView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.tihui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads a server image into an ImageView. A path without "http" is relative to the file host, as
 * in the list adapters; an empty one shows the placeholder.
 */
public class ImageLoadUtil {

    private static final String FILE_HOST = "http://www.sports-portal.example/file";

    public static void loadImage(String url, ImageView imageView) {
        if (StringUtils.isEmpty(url)) {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageResource(R.drawable.replace);
            return;
        }
        if (!url.toLowerCase().contains("http")) {
            url = FILE_HOST + url;
        }
        ImageLoader.getInstance().displayImage(url, imageView, DataApplication.getApp().options);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
