package com.ixmevio.suzhou.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's pictures for the photo picker; picked ones carry a mark.
 * mSelectedImage holds the picked file paths (at most MAX_SELECTED) and is shared with the
 * screens that post the pictures: they read it, remove from it and clear it when they close.
 */
public class GirdItemAdapter extends BaseAdapter {

    public static final int MAX_SELECTED = 3;
    public static List<String> mSelectedImage = new ArrayList<String>();

    private Context context;
    private List<String> paths;

    public GirdItemAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.select_photo_item, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.mark = (ImageView) convertView.findViewById(R.id.iv_photo_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = paths.get(position);
        Glide.with(context).load("file://" + path).centerCrop().into(holder.image);
        holder.mark.setVisibility(mSelectedImage.contains(path) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        ImageView mark;
    }
}
