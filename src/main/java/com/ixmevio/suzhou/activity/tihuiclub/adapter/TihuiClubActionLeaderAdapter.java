/*
 * Lists the leaders of an activity, each with a circular avatar and a nickname, built from a list
 * of UsersBean. Each row's root view uses the adapter as its click handler, and the adapter relays
 * clicks to an OnclickListener set through setItemClickListener. Avatars are loaded fresh on every
 * bind, because Glide's memory and disk caches are both turned off. When an avatar load fails, a
 * fallback drawable is shown.
 */
package com.ixmevio.suzhou.activity.tihuiclub.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiActionLeaderDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class TihuiClubActionLeaderAdapter extends RecyclerView.Adapter<TihuiClubActionLeaderAdapter.MyViewHolder>  implements View.OnClickListener{
    private Context context;
    private List<TihuiActionLeaderDao.UsersBean> users;
    /**
     * Stays null until setItemClickListener is called; clicks before that do nothing.
     */
    private OnclickListener listener;
    public TihuiClubActionLeaderAdapter(Context contenxt, List<TihuiActionLeaderDao.UsersBean> users) {
        context=contenxt;
        this.users = users;
    }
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

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.club_action_lead_list_item, parent, false);
        // The click handler is attached once, when the holder is created, so recycled rows keep it
        // without being set again on bind.
        view.setOnClickListener(this);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TihuiActionLeaderDao.UsersBean usersBean = users.get(position);
        // When head_img is null, a fixed literal string is loaded instead; if the load fails,
        // unloginimage is displayed.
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
        // The nickname is set on every bind, so a recycled row never keeps the previous user's
        // name.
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
