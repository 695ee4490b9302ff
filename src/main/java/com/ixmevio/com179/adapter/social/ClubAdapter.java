/*
 * Binds a list of ClubEntity items to list rows using the club_item layout. getViewSafe reuses
 * recycled views through a ViewHolder kept in the view tag and inflates only when none is offered.
 * It shows the entity's head image, name, creator, member count and introduction. getCount follows
 * the size of the held list, which setItemList can swap for another.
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
 * 开聊
 *
 */
public class ClubAdapter extends SafeImgAdapter {
    /**
     * Reassigned on every getViewSafe call; it is valid only for the row being bound at that
     * moment.
     */
    ViewHolder holder = null;

    // 存放列表项目的内容
    private List<ClubEntity> listItems;


    public ClubAdapter(Context context, List<ClubEntity> listitems) {
        super(context);
        this.listItems = listitems;
    }

    /**
     * Unchecked raw List; entries other than ClubEntity fail with ClassCastException when a row is
     * bound.
     */
    public void setItemList(List list) {
        this.listItems = list;
    }

    public int getCount() {
        return listItems.size();
    }

    /**
     * Positions map to neither an object nor a stable id; getItemId returns 0 for all rows.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getViewSafe(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its widget lookups cached once; a reused row just reads its
        // tag back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.club_item, null, false);

            holder.image = (ImageView) convertView.findViewById(R.id.ImageView_01);
            holder.name = (TextView) convertView.findViewById(R.id.TextView02);
            holder.creator = (TextView) convertView.findViewById(R.id.TextView05);
            holder.usercount = (TextView) convertView.findViewById(R.id.TextView08);
            holder.introduce = (TextView) convertView.findViewById(R.id.TextView07);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 向控件中添加内容
        ClubEntity ce = this.listItems.get(position);

        // Loads asynchronously with the shared options from DataApplication; the image view is
        // handed over so a recycled row shows the new URL.
        ImageLoader.getInstance().displayImage(ce.getHeadImage(), holder.image, DataApplication.getApp().options);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // All four text fields are overwritten on each bind, so reused rows show only the current
        // club.
        holder.name.setText(ce.getName());
        holder.creator.setText(ce.getCreatorName());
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
    }
}
