/*
 * Builds a RecyclerView whose rows are inflated from the club list item layout, or a single
 * placeholder row when the empty flag is set. No data is bound to the rows, so each one shows its
 * layout as inflated. Clicks on any row go to the registered OnItemClickListener as the row's
 * View.
 */
package com.ixmevio.suzhou.activity.tihuiclub.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;

public class TihuiChildListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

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

    /**
     * The adapter receives no data, and empty alone decides the layout and row count.
     */
    public TihuiChildListAdapter(Context context, boolean empty) {
        this.context = context;
        this.empty = empty;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if(empty){
            view=LayoutInflater.from(context).inflate(R.layout.list_empty_item,parent,false);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.tihui_club_list_item, parent, false);
        }

        // The clicked row's View is passed on as it is; no position is attached.
        view.setOnClickListener(this);
      return   empty?(new MyViewHolder2(view))  : (new MyViewHolder(view));

    }

    /**
     * Empty, so recycled rows keep the layout's default content.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // The row count is a fixed 18 whenever the adapter is not in empty mode.
        return empty?1:18;
    }
    class MyViewHolder2 extends RecyclerView.ViewHolder {
        public MyViewHolder2(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        public MyViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);

        }
    }
}
