package com.ixmevio.zhenjiang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.LotteryBean;

import java.util.List;

/**
 * Lists lottery outlets: name and address, in the same order as their map markers. The screen that
 * owns the list handles row taps.
 */
public class LotteryListAdapter extends PlaceListAdapter<LotteryBean> {

    public LotteryListAdapter(Context context, List<LotteryBean> data) {
        super(context, data);
    }

    @Override
    protected String getName(LotteryBean item) {
        return item.getTitle();
    }

    @Override
    protected String getLocation(LotteryBean item) {
        return item.getLocation();
    }

    @Override
    protected String getImageUrl(LotteryBean item) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Outlets have no picture.
        row.findViewById(R.id.place_avatar).setVisibility(View.GONE);
        return row;
    }
}
