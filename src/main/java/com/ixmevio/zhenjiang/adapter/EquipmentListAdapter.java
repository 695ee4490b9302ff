/*
 * Fills PlaceListAdapter's shared place row from equipment-site beans; only the three field
 * getters differ from the other place lists.
 */
package com.ixmevio.zhenjiang.adapter;

import android.content.Context;

import com.ixmevio.zhenjiang.bean.EquipmentBean;

import java.util.List;

/**
 * Lists fitness-equipment sites: picture, name and address.
 */
public class EquipmentListAdapter extends PlaceListAdapter<EquipmentBean> {

    public EquipmentListAdapter(Context context, List<EquipmentBean> data) {
        super(context, data);
    }

    @Override
    protected String getName(EquipmentBean item) {
        // The row's name comes from equipment_title, since the bean has no plain title field.
        return item.getEquipment_title();
    }

    @Override
    protected String getLocation(EquipmentBean item) {
        return item.getLocation();
    }

    @Override
    protected String getImageUrl(EquipmentBean item) {
        return item.getHead_image_url();
    }
}
