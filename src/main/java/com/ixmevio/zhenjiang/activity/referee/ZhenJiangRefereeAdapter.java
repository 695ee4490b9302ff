/*
 * Fills a list with one row per referee bean, showing avatar, name, grade, unit and project.
 * getView inflates a row only when no recycled view is offered, keeps its child views in a
 * ViewHolder stored as the view tag, and rebinds every field on each call. setData swaps the list
 * and triggers a redraw, and getCount treats a null list as empty.
 */
package com.ixmevio.zhenjiang.activity.referee;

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
import com.ixmevio.zhenjiang.bean.RefereeListItemBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ZhenJiangRefereeAdapter extends BaseAdapter {
    public Context contexts;
    /**
     * May be null, in which case getCount reports zero rows, so getView and getItem are not asked
     * for any position.
     */
    public List<RefereeListItemBean> listitems = null;

    public ZhenJiangRefereeAdapter(Context contexts, List<RefereeListItemBean> listitems) {
        this.contexts = contexts;
        this.listitems = listitems;
    }

    /**
     * Replaces the backing list reference rather than copying it, then asks the attached list view
     * to query count and rows again.
     */
    public void setData(List<RefereeListItemBean> listitems) {
        this.listitems = listitems;
        this.notifyDataSetChanged();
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
        // The row id is just the position, so ids follow position rather than the referee when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent; AutoUtils.autoSize rescales only this new row, and
            // recycled rows keep that sizing.
            convertView = LayoutInflater.from(contexts).inflate(R.layout.zhenjiang_common_list_item, null, false);
            holder.coachAvatarIv = (ImageView) convertView.findViewById(R.id.iv_zhengjiang_coache_img);
            holder.coachNameTv = (TextView) convertView.findViewById(R.id.tv_zhenjiang_coach_name);
            holder.coachTitleTv = (TextView) convertView.findViewById(R.id.tv_zhenjiang_coach_title);
            holder.coachUnitTv = (TextView) convertView.findViewById(R.id.tv_zhenjiang_coach_unit);
            holder.coachProjectTv = (TextView) convertView.findViewById(R.id.tv_zhenjiang_coach_project);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RefereeListItemBean listBean = listitems.get(position);
        //头像
        String avatar = listBean.getHead_image_url();
        // Relative avatar paths get the file-server prefix prepended; a value already containing
        // "http" in any letter case is used as is.
        if(!StringUtils.isEmpty(avatar)) {
            if(!avatar.toLowerCase().contains("http"))
                avatar = "http://www.sportsapp.example/file"+avatar;
            ImageLoader.getInstance().displayImage(avatar, holder.coachAvatarIv, DataApplication.getApp().options);
            holder.coachAvatarIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else {
            // A recycled row may still have a pending image load from its previous item, so
            // cancelling it stops that image from replacing the placeholder.
            ImageLoader.getInstance().cancelDisplayTask(holder.coachAvatarIv);
            holder.coachAvatarIv.setImageResource(R.drawable.replace);
        }

        holder.coachNameTv.setText(listBean.getName());
        holder.coachTitleTv.setText(listBean.getGrade());
        holder.coachUnitTv.setText(listBean.getInaugural_unit());
        // The project text always carries the fixed label, so a null project shows as the label
        // followed by "null".
        String project =  "项目: "+listBean.getReferee_project();
        holder.coachProjectTv.setText(project);
        return convertView;
    }

    class ViewHolder {
        ImageView coachAvatarIv;
        TextView coachNameTv;
        TextView coachTitleTv;
        TextView coachUnitTv;
        TextView coachProjectTv;
    }
}
