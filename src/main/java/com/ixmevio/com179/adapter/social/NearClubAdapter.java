/*
 * Binds ClubEntity items to rows of a nearby list using the nearby_club_item layout. Like the
 * plain club list, it inflates only when no recycled view is offered and keeps widget lookups in a
 * ViewHolder stored as the tag. The TextView05 slot holds the club's distance rather than its
 * creator. getCount follows the held list, which setItemList can replace.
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
import com.ixmevio.com179.entity.ClubEntity;
import com.ixmevio.tihui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 附近的开聊
 *
 */
public class NearClubAdapter extends SafeImgAdapter {
    /**
     * Overwritten at every getViewSafe call; it refers only to the row currently being filled.
     */
    ViewHolder holder = null;

    // 存放列表项目的内容
    private List<ClubEntity> listItems;


    public NearClubAdapter(Context context, List<ClubEntity> listitems) {
        super(context);
        this.listItems = listitems;
    }

    /**
     * Raw List with no type check: entries must be ClubEntity for the cast in getViewSafe to
     * succeed.
     */
    public void setItemList(List list) {
        this.listItems = list;
    }

    public int getCount() {
        return listItems.size();
    }

    /**
     * Always null, and getItemId always 0, so callers work with their own list rather than the
     * adapter.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getViewSafe(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.nearby_club_item, null, false);

            holder.image = (ImageView) convertView.findViewById(R.id.ImageView_01);
            holder.name = (TextView) convertView.findViewById(R.id.TextView02);
            // The TextView05 view is used for distance here, where the club list uses it for the
            // creator.
            holder.distance = (TextView) convertView.findViewById(R.id.TextView05);
            holder.usercount = (TextView) convertView.findViewById(R.id.TextView08);
            holder.introduce = (TextView) convertView.findViewById(R.id.TextView07);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 向控件中添加内容
        ClubEntity ce = this.listItems.get(position);

        // The image is fetched asynchronously with the application-wide options and a center-crop
        // scale type applied on each bind.
        ImageLoader.getInstance().displayImage(ce.getHeadImage(), holder.image, DataApplication.getApp().options);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.name.setText(ce.getName());

        // The entity's distance value is shown as supplied, with no formatting.
        holder.distance.setText(ce.getDistance());
        holder.usercount.setText(ce.getUserCount());
        holder.introduce.setText(ce.getIntroduce());

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView creator;
        TextView usercount;
        TextView introduce;
        TextView distance;
    }
}
