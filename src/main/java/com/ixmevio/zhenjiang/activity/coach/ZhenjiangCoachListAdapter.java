/*
 * Supplies the rows of a coach list, one row per CoachListItemBean, showing an avatar, name,
 * title, unit and a project line. getView inflates a row only when no recycled view is given,
 * caches its child views in a ViewHolder stored as the view's tag, and then binds the bean at that
 * position. setData swaps the whole list and asks the attached list view to redraw. A null list
 * counts as zero rows.
 */
package com.ixmevio.zhenjiang.activity.coach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.CoachListItemBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ZhenjiangCoachListAdapter extends BaseAdapter {

    /**
     * The list is kept by reference as given; getCount reports 0 while it is null, so no rows are
     * requested then.
     */
    public List<CoachListItemBean> listitems;// 数据集合
    public Context contexts;

    public ZhenjiangCoachListAdapter(Context context,
                                     List<CoachListItemBean> list) {
        this.contexts = context;
        this.listitems = list;
    }

    /**
     * Replaces the list and calls notifyDataSetChanged, so the attached view asks getCount and
     * getView again.
     */
    public void setData(List<CoachListItemBean> list) {
        listitems = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (listitems == null) ? 0 : listitems.size();
    }

    @Override
    public Object getItem(int position) {
        return listitems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so an id belongs to a slot and not to a coach once
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no row can be reused: inflate one, look up its children once
        // and keep them in the tag for later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(contexts).inflate(
                    R.layout.zhenjiang_common_list_item, null, false);
            holder.coachAvatarIv = (ImageView) convertView
                    .findViewById(R.id.iv_zhengjiang_coache_img);// 头像
            holder.coachNameTv = (TextView) convertView
                    .findViewById(R.id.tv_zhenjiang_coach_name);// 教练姓名
            holder.coachTitleTv = (TextView) convertView
                    .findViewById(R.id.tv_zhenjiang_coach_title);// 职称或资质
            holder.coachUnitTv = (TextView) convertView
                    .findViewById(R.id.tv_zhenjiang_coach_unit);// 单位
            holder.coachProjectTv = (TextView) convertView
                    .findViewById(R.id.tv_zhenjiang_coach_project);// 辅导项目

            convertView.setTag(holder);
            // autoSize runs only on newly inflated rows; reused rows keep the sizing they already
            // got.
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CoachListItemBean listBean = listitems.get(position);
        String avatar = listBean.getHead_image_url();
        if (!StringUtils.isEmpty(avatar)) {
            // Any value whose lowercase form contains "http" is used as given; anything else is
            // treated as a path and appended to the fixed file base, e.g. "/a.jpg" becomes the
            // base followed by "/a.jpg".
            if (!avatar.toLowerCase().contains("http")) {
            	avatar ="http://www.sports-portal.example/file" + avatar;
            }
            ImageLoader.getInstance().displayImage(avatar,
                    holder.coachAvatarIv, DataApplication.getApp().options);
            holder.coachAvatarIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // Reused rows may still have a load pending from an earlier position; cancelling it
            // stops that image from replacing the placeholder.
            ImageLoader.getInstance().cancelDisplayTask(holder.coachAvatarIv);
            holder.coachAvatarIv.setImageResource(R.drawable.replace);
        }
        holder.coachNameTv.setText(listBean.getName());
        holder.coachTitleTv.setText(listBean.getPositio());
        holder.coachUnitTv.setText(listBean.getInaugural_unit());
        // String concatenation turns a null project into the text "null" after the prefix.
        String project = "项目: " + listBean.getCoaching_project();
        holder.coachProjectTv.setText(project);

        return convertView;
    }

    class ViewHolder {
        ImageView coachAvatarIv;// 头像
        TextView coachNameTv;// 教练姓名
        TextView coachTitleTv;// 职称或资质
        TextView coachUnitTv;// 单位
        TextView coachProjectTv;// 辅导项目
    }
}
