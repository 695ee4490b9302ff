/*
 * Lists the clubs the user has joined, with the same row layout and flow as the created-club list.
 * The constructor fixes showEmpty and snapshots the device position. onCreateViewHolder uses the
 * flag to choose between a placeholder row and a club row. onBindViewHolder fills club rows from
 * MyJoinBean entries and computes each distance against the stored position. Each row's clicks are
 * forwarded, as the row view, to an optional OnItemClickListener.
 */
package com.ixmevio.suzhou.activity.tihuiclub.adapter;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiMyClubListDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class TihuiMyJoinClubListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final Context context;
    private final List<TihuiMyClubListDao.MyJoinBean> myJoin;
    private OnItemClickListener listener;
    /**
     * Latitude and longitude are read from PositionManager once, so every distance in this adapter
     * uses the same reference point.
     */
    private final double latitude;
    private final double longitude;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.click(v);
        }
    }

    public static interface OnItemClickListener {
        void click(View v);
    }


    /**
     * With showEmpty set, myJoin is never touched by the count or the binding, so its contents do
     * not matter for the placeholder case.
     */
    public TihuiMyJoinClubListAdapter(Context context, List<TihuiMyClubListDao.MyJoinBean> myJoin, boolean showEmpty) {
        this.context = context;
        this.myJoin = myJoin;
        this.showEmpty = showEmpty;
        latitude = PositionManager.getInstance().getLatitude();
        longitude = PositionManager.getInstance().getLongitude();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (showEmpty) {
            view = LayoutInflater.from(context).inflate(R.layout.list_empty_item, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.tihui_club_list_item, parent, false);
        }
        // Attached before the holder is chosen, so the placeholder row forwards taps to the
        // listener like a club row does.
        view.setOnClickListener(this);
        // The holder type follows the same fixed flag as the layout, so a placeholder layout
        // always pairs with MyViewHolder2 and a club layout with MyViewHolder.
        RecyclerView.ViewHolder viewHolder = showEmpty ? new MyViewHolder2(view) : new MyViewHolder(view);
        return viewHolder;
    }

    /**
     * Final and assigned only in the constructor, so the adapter stays in one mode for its whole
     * life.
     */
    private final boolean showEmpty;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, final int position) {
        if (_holder instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) _holder;
            TihuiMyClubListDao.MyJoinBean mClubMainListBean = myJoin.get(position);
            // The image can be served from memory but is never written to disk. Without an error
            // drawable, a failed load leaves whatever the view already shows.
            Glide.with(context)
                    .load(mClubMainListBean.head_banner)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .priority(Priority.NORMAL)
                    .crossFade()
                    .into(((MyViewHolder) holder).iv_main);
            ((MyViewHolder) holder).tv_title.setText(mClubMainListBean.title);
            ((MyViewHolder) holder).tv_num.setText(mClubMainListBean.sign_num + "");
            ((MyViewHolder) holder).tv_content.setText(Html.fromHtml(mClubMainListBean.club_synopsis));
            // Only results[0], the distance in metres, is read. The extra slot takes the initial
            // bearing.
            float[] results = new float[2];
            // For example, a club 12,700 m away gives 12.7, which rounds to 13km. A club 400 m
            // away shows 0km.
            Location.distanceBetween(mClubMainListBean.latitude, mClubMainListBean.longitude, latitude, longitude, results);
            // Metres to whole kilometres
            int distance = Math.round(results[0] / 1000);
            ((MyViewHolder) holder).tv_distance.setText(distance + "km");
            // Visibility is reset on every bind so a recycled row cannot keep the previous club's
            // marker. Only is_son equal to 1 shows it.
            if (mClubMainListBean.is_son == 1) {
                ((MyViewHolder) holder).tv_child.setVisibility(View.VISIBLE);
            } else {
                ((MyViewHolder) holder).tv_child.setVisibility(View.GONE);
            }
            ((MyViewHolder) holder).tv_type_name.setText(mClubMainListBean.typeName);
        } else if (_holder instanceof MyViewHolder2) {
        }
    }

    @Override
    public int getItemCount() {
        // Returns exactly one row for the placeholder, otherwise the size of the joined-club list.
        return showEmpty ? 1 : myJoin.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CircularImage iv_main;
        TextView tv_title;
        TextView tv_num;
        TextView tv_content;
        TextView tv_distance;
        TextView tv_child;
        TextView tv_type_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            iv_main = (CircularImage) itemView.findViewById(R.id.iv_main);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_child = (TextView) itemView.findViewById(R.id.tv_child);
            tv_type_name = (TextView) itemView.findViewById(R.id.tv_type_name);
            tv_distance = (TextView) itemView.findViewById(R.id.tv_distance);
        }
    }

    class MyViewHolder2 extends RecyclerView.ViewHolder {

        public MyViewHolder2(View itemView) {
            super(itemView);
        }
    }
}
