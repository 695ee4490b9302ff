/*
 * Shows nearby people from a list of string-keyed maps, one map per row, in the nearby_friend_item
 * layout. getViewSafe reads the map for the position, inflates a row only when no recycled view is
 * offered, and caches its widgets in a ViewHolder kept as the view tag. It shows the avatar from
 * "headimage" in a CircularImage, along with "nickname", "distance" and "timedif". setItemList
 * swaps the held list.
 */
package com.ixmevio.com179.adapter.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.adapter.SafeImgAdapter;
import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.tihui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 附近的人
 *
 */
public class NearFriendAdapter extends SafeImgAdapter {

    /**
     * Reassigned at each getViewSafe call; it points only at the row being bound.
     */
    ViewHolder holder = null;

    // 存放列表项目的内容
    private List<Map<String, Object>> listItems;


    public NearFriendAdapter(Context context, List<Map<String, Object>> listitems) {
        super(context);
        this.listItems = listitems;
    }

    /**
     * Raw List: entries must be Map<String, Object>, otherwise binding a row throws
     * ClassCastException.
     */
    public void setItemList(List list) {
        this.listItems = list;
    }

    public int getCount() {
        return listItems.size();
    }

    /**
     * Returns null for every position, and getItemId returns 0, so the maps are not reachable
     * through the adapter.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getViewSafe(int position, View convertView, ViewGroup parent) {
        // Fetched before the view is prepared; a position outside the list throws here, before any
        // inflation.
        Map<String, Object> obj = this.listItems.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.nearby_friend_item, null, false);

            holder.image = (CircularImage) convertView.findViewById(R.id.clubdetal_head);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.qianming = (TextView) convertView.findViewById(R.id.tv_qianming);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.timedif = (TextView) convertView.findViewById(R.id.tv_timedif);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // "headimage" must be present, since toString on a missing value throws
        // NullPointerException; the image then loads asynchronously with the shared options.
        ImageLoader.getInstance().displayImage(obj.get("headimage").toString(), holder.image, DataApplication.getApp().options);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // "nickname" must hold a String, or the cast throws ClassCastException.
        holder.nickname.setText((String) obj.get("nickname"));
        // Concatenating with "" turns any value into text, e.g. 1.5 becomes "1.5" and a missing
        // key becomes "null".
        holder.distance.setText((obj.get("distance")) + "");
        // The time difference is shown with the "前" suffix, e.g. "5分钟" becomes "5分钟前".
        holder.timedif.setText(obj.get("timedif") + "前");

        return convertView;
    }

    class ViewHolder {
        CircularImage image;
        TextView nickname;
        TextView qianming;
        TextView distance;
        TextView timedif;
    }
}
