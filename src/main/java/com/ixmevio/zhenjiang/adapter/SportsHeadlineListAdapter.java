/*
 * Lists one news feed's headlines: each row shows a headline's title and content text. A tap calls
 * InformationDetailActivity.generateIntent with the feed title held by the adapter and the tapped
 * bean, then starts that screen. Rows are inflated once from sports_headline_item and reused
 * through a ViewHolder in the row tag.
 */
package com.ixmevio.zhenjiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmevio.suzhou.activity.information.InformationDetailActivity;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.SportsHeadlineBean;

import java.util.List;

/**
 * Lists the headlines of one news feed. Tapping a row opens the headline in
 * InformationDetailActivity, whose header shows the title given here.
 */
public class SportsHeadlineListAdapter extends BaseAdapter {

    public Context contexts;
    /**
     * May be null; getCount then gives 0.
     */
    public List<SportsHeadlineBean> listitems;
    /**
     * Feed title, the same for every row; not a headline's own title.
     */
    private String title;

    public SportsHeadlineListAdapter(Context context, List<SportsHeadlineBean> data, String title) {
        this.contexts = context;
        this.listitems = data;
        this.title = title;
    }

    /**
     * Keeps the caller's list reference and redraws the list.
     */
    public void setData(List<SportsHeadlineBean> data) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(contexts).inflate(R.layout.sports_headline_item, null, false);
            holder.title = (TextView) convertView.findViewById(R.id.headline_title);
            holder.content = (TextView) convertView.findViewById(R.id.headline_content);
            convertView.setTag(holder);
            // AutoUtils.autoSize runs once, for each newly inflated row only.
            AutoUtils.autoSize(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final, so the click listener below captures this row's bean.
        final SportsHeadlineBean listBean = listitems.get(position);
        holder.title.setText(listBean.getTitle());
        holder.content.setText(listBean.getContent());
        // Set on every bind, so a recycled row opens the headline it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = InformationDetailActivity.generateIntent(contexts, title, listBean);
                // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
                // not an Activity; started from an Activity, the new screen joins the current
                // task.
                if (!(contexts instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                contexts.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView content;
    }
}
