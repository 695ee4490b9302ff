/*
 * Turns a list of any bean type into place rows. A subclass supplies the name, address and image
 * URL through three getters, and getView puts them into a reused row. Each row is inflated once,
 * and its views are reached again through a ViewHolder kept in the row's tag.
 */
package com.ixmevio.zhenjiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.utils.ImageLoadUtil;

import java.util.List;

/**
 * Lists places as rows of picture, name and address (layout zhenjiang_place_item). Subclasses say
 * which fields of their bean fill the row; the screen that owns the list handles row taps.
 */
public abstract class PlaceListAdapter<T> extends BaseAdapter {

    public Context contexts;
    /**
     * May be null; getCount then reports 0, so no rows are requested.
     */
    public List<T> listitems;

    public PlaceListAdapter(Context context, List<T> data) {
        this.contexts = context;
        this.listitems = data;
    }

    protected abstract String getName(T item);

    protected abstract String getLocation(T item);

    /**
     * The result goes straight to ImageLoadUtil.loadImage; a subclass may return null when it has
     * no picture.
     */
    protected abstract String getImageUrl(T item);

    /**
     * Keeps the caller's list reference and redraws the list.
     */
    public void setData(List<T> data) {
        listitems = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listitems == null ? 0 : listitems.size();
    }

    @Override
    public Object getItem(int position) {
        return listitems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent; AutoUtils.autoSize runs only here, once per new row, not
            // when a row is reused.
            convertView = LayoutInflater.from(contexts).inflate(R.layout.zhenjiang_place_item, null, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.place_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.place_name);
            holder.location = (TextView) convertView.findViewById(R.id.place_location);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The three getters run on every bind, so a reused row shows only the current item's
        // values.
        T listBean = listitems.get(position);
        holder.name.setText(getName(listBean));
        holder.location.setText(getLocation(listBean));
        ImageLoadUtil.loadImage(getImageUrl(listBean), holder.avatar);
        return convertView;
    }

    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView location;
    }
}
