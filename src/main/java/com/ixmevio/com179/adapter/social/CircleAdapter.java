/*
 * Binds a list of CircleEntity items to list rows, one row per entity. getCount reports the list
 * size. getViewSafe, which overrides the SafeAdapter hook, inflates circle_item only when no
 * recycled view is offered. It caches the row's widgets in a ViewHolder stored as the view tag,
 * then fills them from the entity at that position. The list is held by reference, so setItemList
 * or changes to the caller's list show up on the next redraw.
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
import com.ixmevio.com179.entity.CircleEntity;
import com.ixmevio.tihui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 圈子
 *
 */
public class CircleAdapter extends SafeImgAdapter {

    /**
     * Shared scratch field, reassigned at every getViewSafe call; it points only at the row
     * currently being bound.
     */
    ViewHolder holder = null;

    // 存放列表项目的内容
    private List<CircleEntity> listItems;


    public CircleAdapter(Context context, List<CircleEntity> listitems) {
        super(context);
        this.listItems = listitems;
    }

    /**
     * Raw List: the entries must be CircleEntity, or the cast in getViewSafe throws
     * ClassCastException.
     */
    public void setItemList(List list) {
        this.listItems = list;
    }

    public int getCount() {
        return listItems.size();
    }

    /**
     * Returns null for every position, so the entities cannot be read back through the adapter.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getViewSafe(int position, View convertView, ViewGroup parent) {
        // A recycled view already has its ViewHolder as its tag, so inflation and lookups happen
        // only for new rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.circle_item, null, false);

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
        CircleEntity ce = this.listItems.get(position);

        // The head image loads asynchronously via Universal Image Loader with the application-wide
        // display options; a recycled row's request is replaced by the new URL.
        ImageLoader.getInstance().displayImage(ce.getHeadImage(), holder.image, DataApplication.getApp().options);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every field is set on each bind so recycled rows never keep text from an earlier
        // position.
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
