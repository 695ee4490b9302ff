/*
 * Same mechanism for joined-match beans: a RecyclerView adapter whose construction flag chooses
 * between one placeholder row and one row per bean in the caller's list. onCreateViewHolder picks
 * the layout and holder from the flag, getItemCount returns 1 or the list size accordingly, and
 * onBindViewHolder fills the image, title, start time and count only for real rows. Each row's
 * clicks go through the adapter to the registered listener.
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
import com.ixmevio.suzhou.activity.tihuimatch.TihuiJoinMatchDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;

import java.util.List;

import org.xutils.x;

/**
 * Description:适配器
 */
public class TihuiJoinedMatchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<TihuiJoinMatchDao.MyJoinMatchBean> list;
    /**
     * When false, the list must be non-null because getItemCount and binding read it; when true it
     * is never touched.
     */
    private boolean showEmpty;//当前列表是否显示为空
    private OnItemClickListener listener;

    @Override
    public void onClick(View v) {
        // A click before setOnItemClickListener is ignored; the receiver gets only the clicked row
        // view.
        if (listener != null)
            listener.click(v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * @param context   环境
     * @param list      数据源
     * @param showEmpty 是否显示空面板
     */
    public TihuiJoinedMatchListAdapter(Context context, List<TihuiJoinMatchDao.MyJoinMatchBean> list,
                                       boolean showEmpty) {
        this.context = context;
        this.list = list;
        this.showEmpty = showEmpty;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (showEmpty) {
            view = LayoutInflater.from(context).inflate(R.layout.list_empty_item, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.tihui_match_list_item, parent, false);
        }
        // One adapter instance serves as the click handler for every row, the placeholder
        // included.
        view.setOnClickListener(this);
        return showEmpty ? new MyViewHolder2(view) : new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder carries no views, so skipping it here avoids reading list
        // positions that do not exist, such as position 0 of an empty list.
        if (holder instanceof MyViewHolder) {
            TihuiJoinMatchDao.MyJoinMatchBean listBean = list.get(position);
            x.image().bind(((MyViewHolder) holder).iv_main, listBean.banner_img, DataApplication.getApp().imageOptions);
            ((MyViewHolder) holder).tv_match_name.setText(listBean.title);
            ((MyViewHolder) holder).tv_time.setText(listBean.start_time);
            ((MyViewHolder) holder).tv_num.setText(listBean.sign_num + "");
        }
    }

    @Override
    public int getItemCount() {
        // Example: flag false and an empty list gives zero rows; flag true gives exactly one.
        return showEmpty ? 1 : list.size();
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
     * 创建适配器内部类
     */
    class MyViewHolder2 extends RecyclerView.ViewHolder {


        public MyViewHolder2(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void click(View view);
    }
}
