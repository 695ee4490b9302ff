/*
 * Binds a list of training entries to list rows and caches each row's child views in a holder kept
 * in the row's tag, so recycled rows skip the view lookups. Each row shows the entry's image,
 * name, price and volume. Images load through the shared ImageLoader. Relative paths are joined to
 * a fixed base address, and an empty path falls back to a placeholder drawable.
 */
package com.ixmevio.suzhou.activity.index.train;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.suzhou.activity.index.train.entry.SuzhouTrainListDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SuZhouTrainAdapter extends BaseAdapter {

    Context context;
    private List<SuzhouTrainListDao.TrainBean.ListBean> itemList;
    SuZhouTrainAdapter.ViewHolder holder = null;

    /**
     * 适配器的构造方法
     */
    public SuZhouTrainAdapter(Context context, List<SuzhouTrainListDao.TrainBean.ListBean> listitems) {
        super();
        this.context = context;
        itemList = listitems;
    }

    /**
     * Stores the given reference as the backing list and does not refresh the view; the caller has
     * to call notifyDataSetChanged afterwards.
     */
    public void setItemList(List itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked for a position in that case.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // Inflation, the findViewById lookups and AutoUtils scaling happen only for a fresh row.
        // The holder is then stored as the tag so a recycled row can reuse it.
        if (convertView == null) {
            holder = new SuZhouTrainAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.suzhou_sss_list_item, null, false);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.iv_suzhou_list_item_img);
            holder.title = (TextView) convertView
                    .findViewById(R.id.tv_suzhou_list_item_name);
            holder.price = (TextView) convertView
                    .findViewById(R.id.tv_suzhou_list_item_visitor);
            holder.tv_dealcount = (TextView) convertView
                    .findViewById(R.id.tv_suzhou_list_item_location);
            holder.suzhou_train_item_preferential = (ImageView) convertView.findViewById(R.id.iv_suzhou_list_item_coupons);
            AutoUtils.auto(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SuZhouTrainAdapter.ViewHolder) convertView.getTag();
        }

        final SuzhouTrainListDao.TrainBean.ListBean te = itemList.get(position);

        if (!StringUtils.isEmpty(te.img)) {
            // A path without "http" in any letter case counts as relative: "/a.jpg" is loaded from
            // the base address followed by "/a.jpg". A path that contains it is loaded unchanged.
            if (!te.img.toLowerCase().contains("http")) {
                ImageLoader.getInstance().displayImage(
                        "http://www.trainhub.example/file" + te.img, holder.image,
                        DataApplication.getApp().options);
            } else {
                ImageLoader.getInstance().displayImage(te.img, holder.image,
                        DataApplication.getApp().options);
            }
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // On a recycled row an earlier load for the previous entry may still be pending;
            // cancelling it keeps that load from later overwriting the placeholder.
            ImageLoader.getInstance().cancelDisplayTask(holder.image);
            holder.image.setImageResource(R.drawable.replace);
        }
        holder.title.setText(te.name);
        // A price of 30 is shown as "30元"; a null price is shown as "null元".
        holder.price.setText(te.price + "元");
        holder.tv_dealcount.setText("成交：" + te.volume);
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView title;
        TextView price;
        TextView tv_dealcount;
        ImageView suzhou_train_item_preferential;
    }
}
