/*
 * Shows the avatars of the users on an activity detail screen, one circular image per user. Each
 * bind loads the user's head_img through Glide with both memory and disk caching turned off, so
 * every bind fetches the image again. If the load fails, a fallback drawable is shown instead. The
 * row count follows the size of the users list passed in.
 */
package com.ixmevio.suzhou.activity.tihuiclub.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubActionDetailActivity;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubActionDetailDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class TihuiClubActionDetailPlayerAdapter extends RecyclerView.Adapter<TihuiClubActionDetailPlayerAdapter.MyViewHolder> {
    private Context context;
    private List<TihuiClubActionDetailDao.UsersBean> users;
    /**
     * The parameter is declared as TihuiClubActionDetailActivity, so only that activity can build
     * this adapter, even though the field only needs a Context.
     */
    public TihuiClubActionDetailPlayerAdapter(TihuiClubActionDetailActivity context, List<TihuiClubActionDetailDao.UsersBean> users) {

        this.users = users;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.club_detail_player_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TihuiClubActionDetailDao.UsersBean usersBean = users.get(position);
        // When head_img is null, a fixed literal string is loaded in its place; if that load
        // fails, unloginimage is shown in the circle.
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
        // The list is held by reference, so changes the caller makes to it show up after the
        // RecyclerView is notified.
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
