/*
 * Shows a list of club activities in a RecyclerView, or a single placeholder row when the
 * constructor's empty flag is set. The flag is fixed for the adapter's lifetime and controls three
 * things: the layout inflated, the holder type created and the row count. Only the normal holder
 * type is bound, from the list entry at the same position: the banner image, title, end time and
 * sign-up count. Each row's root view uses the adapter as its click handler, and the adapter
 * forwards clicks to the registered OnItemClickListener.
 */
package com.ixmevio.suzhou.activity.tihuiclub.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubActionListDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class TihuiActionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Optional receiver of row clicks; while it is null, clicks are ignored.
     */
    private OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener ol){
        this.listener=ol;
    }

    @Override
    public void onClick(View v) {
        if(listener!=null){
            listener.click(v);
        }
    }

    public interface OnItemClickListener{
        void click(View view);
    }
    private Context context;
    /**
     * When true, the adapter never reads the list, so only the one placeholder row is shown.
     */
    private boolean empty;
    private List<TihuiClubActionListDao.ClubActivityListBean.ListBean> list;
    public TihuiActionListAdapter(Context context,List<TihuiClubActionListDao.ClubActivityListBean.ListBean> list, boolean empty) {
        this.context = context;
        this.list = list;
        this.empty = empty;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if(empty){
            view=LayoutInflater.from(context).inflate(R.layout.list_empty_item,parent,false);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.tihui_action_list_item, parent, false);
        }

        // The listener receives the row's root View, not a position or bean, so it must work out
        // which item was clicked on its own.
        view.setOnClickListener(this);
      // The holder type tells onBindViewHolder whether there is data to bind; placeholder holders
      // are left untouched there.
      return   empty?(new MyViewHolder2(view))  : (new MyViewHolder(view));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder holders skip binding, so list.get is never called in empty mode.
        if(holder instanceof MyViewHolder){

        TihuiClubActionListDao.ClubActivityListBean.ListBean listBean = list.get(position);

        // The memory cache stays enabled but nothing is written to disk, so an image removed from
        // memory is fetched again on a later bind.
        Glide
                .with( context )
                .load(listBean.banner_img)
                .skipMemoryCache( false )
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .priority( Priority.NORMAL )
                .crossFade()
                .into(((MyViewHolder) holder).iv_main) ;
        ((MyViewHolder) holder).tv_match_name.setText(listBean.title);
        ((MyViewHolder) holder).tv_time.setText(listBean.end_time);
        ((MyViewHolder) holder).tv_num.setText(""+listBean.sign_num);
        }

    }

    @Override
    public int getItemCount() {
        // For example, empty=false with a 5-entry list gives 5 rows; empty=true gives 1 row
        // whatever the list holds.
        return empty?1:list.size();
    }
    class MyViewHolder2 extends RecyclerView.ViewHolder {
        public MyViewHolder2(View itemView) {
            super(itemView);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_main;
        TextView tv_match_name;
        TextView tv_time;
        TextView tv_num;
        public MyViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            tv_match_name=(TextView)itemView.findViewById(R.id.tv_match_name);
            tv_time=(TextView)itemView.findViewById(R.id.tv_time);
            tv_num=(TextView)itemView.findViewById(R.id.tv_num);
            iv_main=(ImageView)itemView.findViewById(R.id.iv_main);

        }
    }
}
