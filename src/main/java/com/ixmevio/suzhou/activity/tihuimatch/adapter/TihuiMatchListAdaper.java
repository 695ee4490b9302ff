/*
 * Shows offline-match beans from a caller-owned list in a RecyclerView, one row per element and
 * with no placeholder mode, so an empty list simply yields no rows. Rows use the same item layout
 * as the other match lists; the holder finds the image and three text views once, and
 * onBindViewHolder refills them for each position. Clicks on any row go through the adapter to the
 * registered listener as the bare row view.
 */
package com.ixmevio.suzhou.activity.tihuimatch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.suzhou.activity.tihuimatch.TihuiMatchOutLineActivity;
import com.ixmevio.suzhou.activity.tihuimatch.TihuiOutLineDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;

import java.util.List;

import org.xutils.x;

/**
 * Description:线下比赛适配器
 */
public class TihuiMatchListAdaper extends RecyclerView.Adapter<TihuiMatchListAdaper.MyViewHolder> implements View.OnClickListener {
    private Context context;
    private List<TihuiOutLineDao.OfflineMatchBean.ListBean> list;
    private OnClickListener listener;

    /**
     * Only a TihuiMatchOutLineActivity is accepted, though it is stored as a plain Context for
     * inflating rows.
     */
    public TihuiMatchListAdaper(TihuiMatchOutLineActivity context, List<TihuiOutLineDao.OfflineMatchBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClicklistener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens if no listener was set; no position is sent with the view.
        if (listener != null)
            listener.click(v);
    }

    @Override
    public TihuiMatchListAdaper.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tihui_match_list_item, parent, false);
        view.setOnClickListener(this);
        // AutoUtils.auto runs here and AutoUtils.autoSize runs again in the holder constructor, so
        // both apply to every row.
        AutoUtils.auto(view);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The list reference is the caller's own, so changes to it show up only after the caller
        // notifies the adapter.
        TihuiOutLineDao.OfflineMatchBean.ListBean listBean = list.get(position);
        x.image().bind(holder.iv_main, listBean.banner_img, DataApplication.getApp().imageOptions);
        holder.tv_match_name.setText(listBean.title);
        holder.tv_time.setText(listBean.start_time);
        holder.tv_num.setText(listBean.sign_num + "");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 创建适配器内部类
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_match_name;//比赛名字

        TextView tv_time;//比赛时间
        TextView tv_num;//比赛人数
        ImageView iv_main;//比赛图片

        public MyViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);


            tv_match_name = (TextView) itemView.findViewById(R.id.tv_match_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            iv_main = (ImageView) itemView.findViewById(R.id.iv_main);
        }
    }

    /**
     * @功能：接口
     */
    public interface OnClickListener {
        public void click(View v);
    }
}
