/*
 * Shows fitness-check reports as two-line rows, the composite score and its evaluation text, from
 * a list the caller owns. Each row is inflated once from report_list_item and then reused through
 * a ViewHolder kept in its tag; setData replaces the list reference and redraws.
 */
package com.ixmevio.zhenjiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.ReportBean;

import java.util.List;

/**
 * Lists the user's fitness-check reports: composite score and evaluation. The report screen opens
 * the detail on a row tap.
 */
public class ReportListAdapter extends BaseAdapter {

    public Context contexts;
    /**
     * May be null; getCount then gives 0, so no rows are requested.
     */
    public List<ReportBean> listitems;

    public ReportListAdapter(Context context, List<ReportBean> data) {
        this.contexts = context;
        this.listitems = data;
    }

    /**
     * Keeps the caller's list reference and redraws the list.
     */
    public void setData(List<ReportBean> data) {
        listitems = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listitems == null ? 0 : listitems.size();
    }

    @Override
    public Object getItem(int position) {
        return listitems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(contexts).inflate(R.layout.report_list_item, null, false);
            holder.score = (TextView) convertView.findViewById(R.id.report_score);
            holder.evaluate = (TextView) convertView.findViewById(R.id.report_evaluate);
            convertView.setTag(holder);
            // Scaling runs once, for each newly inflated row; a reused row keeps the size it got
            // then.
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReportBean listBean = listitems.get(position);
        // Wraps the score in a label, e.g. a score of 85 shows as "综合评分：85分".
        holder.score.setText("综合评分：" + listBean.getComprehensive_score() + "分");
        holder.evaluate.setText(listBean.getComprehensive_score_evaluate());
        return convertView;
    }

    class ViewHolder {
        TextView score;
        TextView evaluate;
    }
}
