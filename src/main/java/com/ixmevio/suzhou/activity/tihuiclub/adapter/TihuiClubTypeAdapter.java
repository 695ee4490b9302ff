/*
 * Shows club types as RecyclerView rows, each with the type's bright icon bound through xUtils and
 * its type name. Every inflated row uses this adapter as its click listener. onClick passes the
 * tapped row view to the OnclickListener, if one is set, so the receiver has to work out which
 * type was tapped from that view.
 */
package com.ixmevio.suzhou.activity.tihuiclub.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubTypeDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;

import java.util.List;

import org.xutils.x;

public class TihuiClubTypeAdapter extends RecyclerView.Adapter<TihuiClubTypeAdapter.MyViewHolder> implements View.OnClickListener {

    private final Context context;
    private final List<TihuiClubTypeDao.ClubTypesBean> clubTypes;
    private OnclickListener listener;

    public void setItemClickListener(OnclickListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is checked at click time, so it may be set before or after rows are created.
     * Clicks made while no listener is set are dropped.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.click(v);
        }
    }


    public TihuiClubTypeAdapter(Context context, List<TihuiClubTypeDao.ClubTypesBean> clubTypes) {
        this.context = context;
        this.clubTypes = clubTypes;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.club_player_list_item, parent, false);
        // The listener is registered on the row root, so the view handed on is the whole row, not
        // the icon or the name inside it.
        view.setOnClickListener(this);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        TihuiClubTypeDao.ClubTypesBean clubTypesBean = clubTypes.get(position);
        // A null icon_bright is replaced with a fixed non-null string before binding. The image
        // options come from the shared application object, so every row uses the same settings.
        x.image().bind(holder.iv_main, clubTypesBean.icon_bright == null ? "sdfsdf" : clubTypesBean.icon_bright, DataApplication.getApp().imageOptions);
        holder.tv_name.setText(clubTypesBean.type_name);

    }

    @Override
    public int getItemCount() {
        return clubTypes.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CircularImage iv_main;
        TextView tv_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            iv_main = (CircularImage) itemView.findViewById(R.id.iv_main);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Receives only the tapped row view and no position, so a receiver must find the item another
     * way, for example by asking the RecyclerView for the view's adapter position.
     */
    public interface OnclickListener {
        void click(View v);
    }

}
