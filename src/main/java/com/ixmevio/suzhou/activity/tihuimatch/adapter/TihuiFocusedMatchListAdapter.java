/*
 * Feeds a RecyclerView from a caller-owned list of attention-match beans, or, when built with the
 * empty flag, from a single placeholder row instead. The flag is read in onCreateViewHolder and
 * getItemCount, so it decides both the row count and which layout and holder each row gets, and
 * onBindViewHolder fills only real rows. Every inflated row uses the adapter itself as its click
 * handler, which forwards the clicked view to whatever listener was registered.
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
import com.ixmevio.suzhou.activity.tihuimatch.TihuiFocusMatchDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;

import java.util.List;

import org.xutils.x;

/**
 * Description:适配器
 */
public class TihuiFocusedMatchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<TihuiFocusMatchDao.MyAttentionMatchBean> list;
    /**
     * Fixed at construction; when true the list is never read, so it may be empty.
     */
    private boolean showEmpty;//当前列表是否显示为空
    private OnItemClickListener listener;//给外界使用 点击事件监听器

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, clicks are dropped; only the row view is passed on, and no
        // position comes with it.
        if (listener != null)
            listener.click(v);
    }


    /**
     * @param context     环境
     * @param list        数据源
     * @param isShowEmpty 是否显示空面板
     */
    public TihuiFocusedMatchListAdapter(Context context, List<TihuiFocusMatchDao.MyAttentionMatchBean> list,
                                        boolean isShowEmpty) {
        this.context = context;
        this.list = list;
        this.showEmpty = isShowEmpty;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (showEmpty) {
            view = LayoutInflater.from(context).inflate(R.layout.list_empty_item, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.tihui_match_list_item, parent, false);
        }
        view.setOnClickListener(this);
        // The holder class mirrors the layout chosen above; onBindViewHolder tells placeholder
        // rows apart by this type.
        return showEmpty ? new MyViewHolder2(view) : new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            TihuiFocusMatchDao.MyAttentionMatchBean listBean = list.get(position);
            // The banner URL goes to the xUtils image loader with the app-wide image options; the
            // string concatenation below turns the count field into text for setText.
            x.image().bind(((MyViewHolder) holder).iv_main, listBean.banner_img, DataApplication.getApp().imageOptions);
            ((MyViewHolder) holder).tv_match_name.setText(listBean.title);
            ((MyViewHolder) holder).tv_time.setText(listBean.start_time);
            ((MyViewHolder) holder).tv_num.setText(listBean.sign_num + "");
        }
    }

    @Override
    public int getItemCount() {
        // Example: with the flag set and three beans, one row shows; without it, three rows show.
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

    /**
     * 定义我们每一项的监听器
     */
    public interface OnItemClickListener {
        void click(View v);
    }

}
