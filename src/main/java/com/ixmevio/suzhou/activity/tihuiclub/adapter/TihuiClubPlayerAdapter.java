/*
 * Lists a club's members, each with a circular avatar and a nickname, built from a UsersBean list.
 * Clicks go from each row's root view through this adapter to the OnclickListener registered with
 * setItemClickListener. Every bind loads the avatar with Glide's memory and disk caches turned
 * off. A fallback drawable replaces any avatar that fails to load.
 */
package com.ixmevio.suzhou.activity.tihuiclub.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubDetailDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class TihuiClubPlayerAdapter extends RecyclerView.Adapter<TihuiClubPlayerAdapter.MyViewHolder>  implements View.OnClickListener{
    private Context context;
    private List<TihuiClubDetailDao.UsersBean> users;

    /**
     * Remains null until setItemClickListener is called, and while it is null, row clicks are
     * dropped.
     */
    private OnclickListener listener;
    public void setItemClickListener(OnclickListener listener){
        this.listener=listener;
    }
    public interface OnclickListener{
         void click(View view);
    }

    @Override
    public void onClick(View v) {
        if(listener!=null){
            listener.click(v);
        }
    }

    public TihuiClubPlayerAdapter(Context context, List<TihuiClubDetailDao.UsersBean> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.club_player_list_item, parent, false);
        // The handler is attached when the holder is created, not on bind, so it carries over when
        // rows are recycled.
        view.setOnClickListener(this);
        MyViewHolder myViewHolder = new MyViewHolder(view);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TihuiClubDetailDao.UsersBean usersBean = users.get(position);
        // When head_img is null, a fixed literal string is loaded instead; failures show
        // unloginimage.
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
        // The nickname is set on every bind, so a recycled row shows the current user's name.
        holder.tv_name.setText(usersBean.nickname);

    }

    @Override
    public int getItemCount() {
        return users.size();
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
