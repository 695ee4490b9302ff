/*
 * Fills PlaceListAdapter's shared row from trail beans, using title, location and shop_head_url as
 * name, address and picture.
 */
package com.ixmevio.zhenjiang.adapter;

import android.content.Context;

import com.ixmevio.zhenjiang.bean.RoadBean;

import java.util.List;

/**
 * Lists fitness trails: picture, name and address.
 */
public class RoadListAdapter extends PlaceListAdapter<RoadBean> {

    public RoadListAdapter(Context context, List<RoadBean> data) {
        super(context, data);
    }

    @Override
    protected String getName(RoadBean item) {
        return item.getTitle();
    }

    @Override
    protected String getLocation(RoadBean item) {
        return item.getLocation();
    }

    @Override
    protected String getImageUrl(RoadBean item) {
        // The picture comes from shop_head_url, not from a head_image_url field as in the other
        // place beans.
        return item.getShop_head_url();
    }
}
