/*
 * Lists an activity's participants, each with a circular avatar and a nickname, taken from a
 * UsersBean list that is fixed at construction. Row clicks pass from each row's root view through
 * this adapter to an OnclickListener set with setItemClickListener. Each bind reloads the avatar
 * without memory or disk caching. A fallback drawable appears when a load fails.
 */
package com.ixmevio.suzhou.activity.tihuiclub.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubActionDetailDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class TihuiClubActionPlayerAdapter extends RecyclerView.Adapter<TihuiClubActionPlayerAdapter.MyViewHolder> implements View.OnClickListener{
    /**
     * Both fields are final, so the adapter is tied to one list object for its whole life; the
     * list's contents can still change.
     */
    private final Context context;
    private final List<TihuiClubActionDetailDao.UsersBean> actionusers;
    private OnclickListener listener;
    public TihuiClubActionPlayerAdapter(Context context, List<TihuiClubActionDetailDao.UsersBean> actionusers) {
        this.context = context;
        this.actionusers = actionusers;
    }
    public interface OnclickListener{
        void click(View view);
    }
    public void setItemClickListener(OnclickListener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        if(listener!=null){
            listener.click(v);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.club_player_list_item, parent, false);
        // Each row's root view shares this adapter as its click handler; the listener receives
        // that View and no position.
        view.setOnClickListener(this);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TihuiClubActionDetailDao.UsersBean usersBean = actionusers.get(position);
        // A null head_img is swapped for a fixed literal string before loading, and the error
        // drawable covers any failed load.
        Glide
                .with(context)
                .load(usersBean.head_img==null?"sdfsdf":usersBean.head_img)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .error(R.drawable.unloginimage)
                .priority(Priority.NORMAL)
                .crossFade()
                .into(holder.iv_main);
        // The nickname is set on every bind, so text from a recycled row is always overwritten.
        holder.tv_name.setText(usersBean.nickname);

    }

    @Override
    public int getItemCount() {
        return actionusers.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CircularImage iv_main;
        TextView tv_name;
        public MyViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            iv_main=(CircularImage)itemView.findViewById(R.id.iv_main);
            tv_name=(TextView)itemView.findViewById(R.id.tv_name);


        }
    }
}
