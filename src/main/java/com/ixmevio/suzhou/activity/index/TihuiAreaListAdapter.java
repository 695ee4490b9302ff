/*
 * Binds a list of AreaDao items to a RecyclerView as rows with a letter header, or as a single
 * placeholder row when showEmpty is set. The adapter registers itself as click listener on every
 * row it creates and forwards the clicked view to the OnItemClickListener, leaving the caller to
 * work out the position. A row shows its header letter only when its pinyin initial differs from
 * the row above, so a list grouped by initial gets one header per group.
 */
package com.ixmevio.suzhou.activity.index;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmevio.tihui.R;

import java.util.List;

public class TihuiAreaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Fixed at construction; when true the list is never read, the count is 1 and the placeholder
     * layout is used.
     */
    private boolean showEmpty;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemClickListener listener;

    @Override
    public void onClick(View v) {
        // Clicks with no listener set, as on the placeholder screen, are dropped.
        if (listener != null) {
            listener.click(v);
        }
    }

    public interface OnItemClickListener {
        void click(View v);
    }


    private Context context;
    private List<AreaDao> list;

    public TihuiAreaListAdapter(Context mContext, List<AreaDao> mlist,boolean showEmpty) {
        context = mContext;
        list = mlist;
        this.showEmpty = showEmpty;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (showEmpty) {
            view = LayoutInflater.from(context).inflate(R.layout.list_empty_item, parent, false);
        }else {
            view = LayoutInflater.from(context).inflate(R.layout.tihui_club_sele_item, parent, false);
        }
        view.setOnClickListener(TihuiAreaListAdapter.this);
        // The holder type follows the same flag, and onBindViewHolder fills only MyViewHolder,
        // leaving the placeholder as inflated.
        return showEmpty?new MyViewHolder2(view):new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder){
            if (position == 0) {
                // The first row always shows its header because there is no row above to compare
                // with.
                AreaDao person = list.get(position);
                ((MyViewHolder) holder).tv_index.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).tv_index.setText("" + person.getPinyin().charAt(0));
                ((MyViewHolder) holder).tv_name.setText(person.getName());

            } else {
                // Example: initials b, b, c give headers on rows 0 and 2 only, since row 1 matches
                // row 0.
                String prePin = ""+list.get(position - 1).getPinyin().charAt(0);
                AreaDao person = list.get(position);
                String pinyin = ""+list.get(position).getPinyin().charAt(0);
                ((MyViewHolder) holder).tv_index.setVisibility(prePin.equals(pinyin)?View.GONE:View.VISIBLE);
                ((MyViewHolder) holder).tv_index.setText("" + person.getPinyin().charAt(0));
                ((MyViewHolder) holder).tv_name.setText(person.getName());
            }
        }
    }

    @Override
    public int getItemCount() {
        // In normal mode list must be non-null, because its size is read here.
        return showEmpty?1:list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_index;
        TextView tv_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_index = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }
    class MyViewHolder2 extends RecyclerView.ViewHolder {
        public MyViewHolder2(View itemView) {
            super(itemView);
        }

    }


}
