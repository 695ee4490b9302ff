/*
 * Fills PlaceListAdapter's shared row from exercise-place beans, using title, location and
 * head_image_url as name, address and picture.
 */
package com.ixmevio.zhenjiang.adapter;

import android.content.Context;

import com.ixmevio.zhenjiang.bean.ExercisePlaceBean;

import java.util.List;

/**
 * Lists morning/evening exercise places: picture, name and address.
 */
public class ExercisePlaceListAdapter extends PlaceListAdapter<ExercisePlaceBean> {

    /**
     * The list is stored by reference, not copied, so the caller and the adapter share it.
     */
    public ExercisePlaceListAdapter(Context context, List<ExercisePlaceBean> data) {
        super(context, data);
    }

    @Override
    protected String getName(ExercisePlaceBean item) {
        return item.getTitle();
    }

    @Override
    protected String getLocation(ExercisePlaceBean item) {
        return item.getLocation();
    }

    @Override
    protected String getImageUrl(ExercisePlaceBean item) {
        return item.getHead_image_url();
    }
}
