/*
 * Binds a ranking list into RecyclerView rows and skips the list's first three entries. Each row
 * shows an entry's rank, nickname and step value as text, with its head image loaded through Glide
 * into a circular view. The offset of three appears in both getItemCount and the bind lookup, so
 * the two must change together.
 */
package com.ixmevio.suzhou.activity.tihuiclub.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubDetailRank;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class TihuiClubRankAdapter extends RecyclerView.Adapter<TihuiClubRankAdapter.MyViewHolder>{
    private final Context context;
    private final List<TihuiClubDetailRank.ListBean.ListBeans> list;

    public TihuiClubRankAdapter(Context context, List<TihuiClubDetailRank.ListBean.ListBeans> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.tohui_match_rank_item, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The first three ranks are shown elsewhere; this list starts at the fourth
        TihuiClubDetailRank.ListBean.ListBeans listBeans = list.get(position + 3);
        // Prefixing an empty string turns each field into text whatever its type, so a null
        // nickname shows as the word null instead of throwing.
        holder.tv_no.setText(""+listBeans.rank);
        holder.tv_name.setText(""+listBeans.nickname);
        holder.tv_sorce.setText(""+listBeans.step);
        // Both memory and disk caching are off, so every bind fetches the image again. A null
        // head_img is swapped for a fixed non-null string before loading, and any failed load
        // shows the replace drawable.
        Glide.with(context)
                .load(listBeans.head_img== null ? "sdfsdf" : listBeans.head_img)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .error(R.drawable.replace)
                .priority(Priority.NORMAL)
                .crossFade()
                .into(holder.iv_main);
    }
    @Override
    public int getItemCount() {
        // Must stay three below the list size to match the offset in onBindViewHolder. For
        // example, with ten entries the count is seven, and positions 0 to 6 read entries 3 to 9.
        // The list needs at least three entries for this count to be non-negative.
        return list.size() - 3;
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_no;
        TextView tv_name;
        TextView tv_sorce;
        CircularImage iv_main;
        public MyViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            tv_no = (TextView) itemView.findViewById(R.id.tv_no);
            tv_name= (TextView) itemView.findViewById(R.id.tv_name);
            tv_sorce= (TextView) itemView.findViewById(R.id.tv_sorce);
            iv_main= (CircularImage) itemView.findViewById(R.id.iv_main);
        }
    }
}
