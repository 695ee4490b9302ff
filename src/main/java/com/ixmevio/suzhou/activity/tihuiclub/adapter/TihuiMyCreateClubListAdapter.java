/*
 * Lists the clubs the user created as RecyclerView rows, or a single placeholder row when the
 * caller asks for the empty state. The showEmpty flag is fixed in the constructor and picks both
 * the layout and the holder type. onBindViewHolder fills only real club holders: the banner
 * through Glide, title, sign-up count, HTML synopsis, type name, a child-club marker, and the
 * distance from the device position read at construction. Row clicks go to an optional
 * OnItemClickListener.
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

public class TihuiMyCreateClubListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final Context context;
    private final List<TihuiMyClubListDao.MyCreateBean> myCreate;
    private OnItemClickListener listener;
    /**
     * The device position is captured once in the constructor and used for every row's distance.
     * Later movement is not reflected until a new adapter is built.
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
     * When showEmpty is true the club list is never read, because the count is fixed at one and
     * the placeholder holder binds nothing.
     */
    public TihuiMyCreateClubListAdapter(Context context, List<TihuiMyClubListDao.MyCreateBean> myCreate,boolean showEmpty) {
        this.context = context;
        this.myCreate = myCreate;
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
        // The empty placeholder row also gets the click listener, so a listener must cope with a
        // tap on it.
        view.setOnClickListener(this);
        // All holders in one adapter share a single type, because showEmpty cannot change after
        // construction and getItemViewType is not overridden.
        RecyclerView.ViewHolder viewHolder=showEmpty ? new MyViewHolder2(view):new MyViewHolder(view);
        return viewHolder;
    }

    /**
     * Final and set only in the constructor. Switching between the placeholder and real rows means
     * building a new adapter.
     */
    private final boolean showEmpty;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, final int position) {
        if (_holder instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) _holder;
            TihuiMyClubListDao.MyCreateBean c_clubMainListBean = myCreate.get(position);
            // This load keeps the memory cache but skips the disk cache, and sets no error
            // drawable.
            Glide.with(context)
                    .load(c_clubMainListBean.head_banner)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .priority(Priority.NORMAL)
                    .crossFade()
                    .into(((MyViewHolder) holder).iv_main);
            ((MyViewHolder) holder).tv_title.setText(c_clubMainListBean.title);
            ((MyViewHolder) holder).tv_num.setText(c_clubMainListBean.sign_num + "");
            ((MyViewHolder) holder).tv_content.setText(Html.fromHtml(c_clubMainListBean.club_synopsis));
            // results[0] receives the distance in metres. The second slot lets distanceBetween
            // also write the initial bearing, which is not used here.
            float[] results = new float[2];
            // For example, 2499 m divides to 2.499 and rounds to 2 km, while 2500 m rounds to 3
            // km. Any club under 500 m away shows 0km.
            Location.distanceBetween(c_clubMainListBean.latitude, c_clubMainListBean.longitude, latitude, longitude, results);
            // Metres to whole kilometres
            int distance = Math.round(results[0] / 1000);
            ((MyViewHolder) holder).tv_distance.setText(distance + "km");
            // Both branches set visibility because holders are recycled. Only the value 1 shows
            // the child marker, and any other value hides it.
            if (c_clubMainListBean.is_son == 1) {
                ((MyViewHolder) holder).tv_child.setVisibility(View.VISIBLE);
            } else {
                ((MyViewHolder) holder).tv_child.setVisibility(View.GONE);
            }
            ((MyViewHolder) holder).tv_type_name.setText(c_clubMainListBean.typeName);
        } else if (_holder instanceof MyViewHolder2) {
        }
    }

    @Override
    public int getItemCount() {
        // Returns one placeholder row when showEmpty is set, otherwise one row per created club.
        return showEmpty ? 1 : myCreate.size();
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
