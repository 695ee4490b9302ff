/*
 * Shows clubs in a RecyclerView, or a single placeholder row when the constructor's empty flag is
 * set. Bound rows show the club's banner, title, sign-up count, synopsis rendered from HTML, type
 * name, a child marker, and the distance in kilometres from the device. The device position comes
 * from PositionManager, read once in the constructor. Row clicks go to the registered
 * OnItemClickListener as the row's View.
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
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubListDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class TihuiClubListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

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
    private boolean empty;
    List<TihuiClubListDao.ClubMainListBean.ListBean> list;
    /**
     * The device latitude and longitude are captured once, when the adapter is built, so shown
     * distances do not change if the device moves afterwards; a new adapter is needed to refresh
     * them.
     */
    private final double latitude;
    private final double longitude;

    public TihuiClubListAdapter(Context context, List<TihuiClubListDao.ClubMainListBean.ListBean> list, boolean empty) {
        this.context = context;
        this.list = list;
        this.empty = empty;
        latitude = PositionManager.getInstance().getLatitude();
        longitude = PositionManager.getInstance().getLongitude();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The layout is chosen from the adapter-wide empty flag, not from viewType, so every row
        // in one adapter uses the same layout.
        if(empty){
            view=LayoutInflater.from(context).inflate(R.layout.list_empty_item,parent,false);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.tihui_club_list_item, parent, false);
        }

        view.setOnClickListener(this);
      // Placeholder rows get MyViewHolder2, which onBindViewHolder skips, so the list is never
      // read in empty mode.
      return   empty?(new MyViewHolder2(view))  : (new MyViewHolder(view));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The instanceof check stops the list from being read when the adapter shows only the
        // placeholder row.
        if(holder instanceof MyViewHolder){
            TihuiClubListDao.ClubMainListBean.ListBean clubMainListBean = list.get(position);
            Glide
                    .with( context )
                    .load(clubMainListBean.head_banner)
                    .skipMemoryCache( false )
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .priority( Priority.NORMAL )
                    .crossFade()
                    .into(  ((MyViewHolder) holder).iv_main) ;
            ((MyViewHolder) holder).tv_title.setText(clubMainListBean.title);
            ((MyViewHolder) holder).tv_num.setText(""+clubMainListBean.sign_num);
            ((MyViewHolder) holder).tv_content.setText(Html.fromHtml(clubMainListBean.club_synopsis) );
            // distanceBetween writes the distance into result[0] and the initial bearing into
            // result[1], so the array needs room for at least those entries.
            float[] result = new float[2];
            // The result is in metres, measured from the club's coordinates to the device position
            // saved in the constructor. For example, 2499 m becomes 2.499 and rounds to "2km",
            // while 2500 m becomes 2.5 and rounds to "3km".
            Location.distanceBetween(clubMainListBean.latitude, clubMainListBean.longitude, latitude, longitude, result);
            // metres to whole kilometres
            int val = Math.round(result[0]/1000);
            ((MyViewHolder) holder).tv_distance.setText(val+"km");
            // Only is_son equal to 1 shows the child marker, and any other value hides it. The
            // GONE branch is needed because holders are recycled, and a row reused from a child
            // club would otherwise still show the marker.
            if(clubMainListBean.is_son==1) {
                ((MyViewHolder) holder).tv_child.setVisibility(View.VISIBLE);
            }else{
                ((MyViewHolder) holder).tv_child.setVisibility(View.GONE);
            }
            ((MyViewHolder) holder).tv_type_name.setText(clubMainListBean.typeName);
        }

    }

    @Override
    public int getItemCount() {
        return empty?1:list.size();
    }

    /**
     * Returns the default type for every position, so viewType carries no information in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    class MyViewHolder2 extends RecyclerView.ViewHolder {
        public MyViewHolder2(View itemView) {
            super(itemView);

        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        CircularImage iv_main;
        TextView tv_title;
        TextView tv_num;
        TextView tv_content;
        TextView tv_child;
        TextView tv_type_name;
        TextView tv_distance;
        public MyViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            iv_main=(CircularImage)itemView.findViewById(R.id.iv_main);
            tv_title=(TextView)itemView.findViewById(R.id.tv_title);
            tv_num=(TextView)itemView.findViewById(R.id.tv_num);
            tv_content=(TextView)itemView.findViewById(R.id.tv_content);
            tv_child=(TextView)itemView.findViewById(R.id.tv_child);
            tv_type_name=(TextView)itemView.findViewById(R.id.tv_type_name);
            tv_distance=(TextView)itemView.findViewById(R.id.tv_distance);

        }
    }
}
