/*
 * Shows a club's member avatars as circular images, one row for each UsersBean in the list it is
 * given. Each bind reloads the avatar through Glide with no memory or disk caching. A fallback
 * drawable is used when a load fails. No click handling is wired up.
 */
package com.ixmevio.suzhou.activity.tihuiclub.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubDetailDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class  TihuiClubDetailPlayerAdapter extends RecyclerView.Adapter<TihuiClubDetailPlayerAdapter.MyViewHolder> {
    private Context context;

    public TihuiClubDetailPlayerAdapter(Context context, List<TihuiClubDetailDao.UsersBean> users) {
        this.context = context;
        this.users = users;
    }

    /**
     * Assigned in the constructor even though it is declared after it; field order in Java has no
     * effect on that.
     */
    private List<TihuiClubDetailDao.UsersBean> users;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.club_detail_player_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TihuiClubDetailDao.UsersBean usersBean = users.get(position);
        // A null head_img becomes a fixed literal string, so Glide always gets a non-null model;
        // failed loads show unloginimage.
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

    }

    @Override
    public int getItemCount() {
        // The row count follows the list the adapter was built with.
        return users.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CircularImage iv_main;
        public MyViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            iv_main=(CircularImage)itemView.findViewById(R.id.iv_main);

        }
    }
}
