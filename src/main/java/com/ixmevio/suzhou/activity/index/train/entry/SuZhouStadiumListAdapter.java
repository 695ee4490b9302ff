/*
 * Backs a list of stadium rows, each showing a coupon badge, an image, a name, a visit count and
 * an address with its distance from the device. The device latitude and longitude are read once
 * from PositionManager in the constructor, so later moves do not change the distances until a new
 * adapter is built. setData swaps the list and asks the view to redraw. getView reuses rows
 * through a ViewHolder kept in each row's tag.
 */
package com.ixmevio.suzhou.activity.index.train.entry;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.suzhou.activity.stadium.SuzhouStadiumDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.utils.ImageLoadUtil;

import java.util.List;

public class SuZhouStadiumListAdapter extends BaseAdapter {

    public Context contexts;
    /**
     * May be null, in which case getCount reports zero rows; getItem and getView expect a non-null
     * list and a position below getCount.
     */
    public List<SuzhouStadiumDao.StadiumBean.ListBean> listitems;
    private final double latitude;
    private final double longitude;

    public SuZhouStadiumListAdapter(Context context, List<SuzhouStadiumDao.StadiumBean.ListBean> list) {
        contexts = context;
        listitems = list;
        // Taken once here and used as the second point of every distance computed in getView.
        this.latitude = PositionManager.getInstance().getLatitude();
        this.longitude = PositionManager.getInstance().getLongitude();
    }


    /**
     * Keeps the given list itself rather than a copy, so later changes to that list show on the
     * next redraw.
     */
    public void setData(List<SuzhouStadiumDao.StadiumBean.ListBean> dataitems) {
        this.listitems = dataitems;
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
        // The row position serves as its id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in; its child views are looked up
        // once and stored in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(contexts).inflate(R.layout.suzhou_stadium_list_item, null, false);
            holder.iv_suzhou_list_item_coupons = (ImageView) convertView
                    .findViewById(R.id.iv_suzhou_list_item_coupons);
            holder.iv_suzhou_list_item_img = (ImageView) convertView
                    .findViewById(R.id.iv_suzhou_list_item_img);
            holder.tv_suzhou_list_item_name = (TextView) convertView
                    .findViewById(R.id.tv_suzhou_list_item_name);
            holder.tv_suzhou_list_item_visitor = (TextView) convertView
                    .findViewById(R.id.tv_suzhou_list_item_visitor);
            holder.tv_suzhou_list_item_location = (TextView) convertView
                    .findViewById(R.id.tv_suzhou_list_item_location);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //show all item datas
        SuzhouStadiumDao.StadiumBean.ListBean listitem = listitems.get(position);
        // Any couponStatus other than 1 hides the badge; INVISIBLE rather than GONE keeps its
        // space, so rows line up either way.
        if (listitem.couponStatus == 1) {
            holder.iv_suzhou_list_item_coupons.setVisibility(View.VISIBLE);
        } else {
            holder.iv_suzhou_list_item_coupons.setVisibility(View.INVISIBLE);
        }
        holder.tv_suzhou_list_item_name.setText(listitem.name);
        holder.tv_suzhou_list_item_visitor.setText("访问量：" + listitem.access_amount);
        // distanceBetween writes the distance in meters to index 0 and, since the array has a
        // second slot, the initial bearing to index 1.
        float distance[] = new float[2];
        Location.distanceBetween(listitem.latitude, listitem.longitude, latitude, longitude, distance);
        // Converts meters to whole kilometers with rounding: 1499 m gives 1.499 and shows 1, while
        // 1500 m gives 1.5 and shows 2.
        int displayDistance = Math.round(distance[0] / 1000);
        holder.tv_suzhou_list_item_location.setText(listitem.address + " (" + displayDistance + "km)");
        ImageLoadUtil.loadImage(listitem.img, holder.iv_suzhou_list_item_img);
        return convertView;
    }

    class ViewHolder {
        ImageView iv_suzhou_list_item_coupons;
        ImageView iv_suzhou_list_item_img;
        TextView tv_suzhou_list_item_name;
        TextView tv_suzhou_list_item_visitor;
        TextView tv_suzhou_list_item_location;

    }
}
