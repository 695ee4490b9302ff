/*
 * Expandable list adapter for match trailers, with groups taken from MatchReportDao.trailerList
 * and labelled by yearMonth. Each group's matchTrailers children show a title, a time and an icon
 * loaded through xUtils. The adapter also meets CustomExpandListview's pinned-header contract:
 * getHeaderState tells the list whether the floating header is visible, gone or being pushed up,
 * and configureHeader writes that group's month into it. Every method reads the dao given to the
 * constructor directly.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.suzhou.view.CustomExpandListview;
import com.ixmevio.tihui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.x;

public class TimerShaftAdapter2 extends BaseExpandableListAdapter implements CustomExpandListview.HeaderAdapter {

    private LayoutInflater inflater = null;
    private MatchReportDao matchReportDao;
    private CustomExpandListview listview;
    private Context mContext;

    public TimerShaftAdapter2(CustomExpandListview listview, Context context, MatchReportDao matchReportDao) {
        this.listview = listview;
        this.inflater = LayoutInflater.from(context);
        this.matchReportDao = matchReportDao;
        mContext=context;
    }


    @Override
    public int getGroupCount() {
        // Counts are read live from the dao, so trailerList and each group's matchTrailers must
        // not be null.
        return matchReportDao.trailerList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return matchReportDao.trailerList.get(groupPosition).matchTrailers.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return matchReportDao.trailerList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return matchReportDao.trailerList.get(groupPosition).matchTrailers.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup
            parent) {
        GroupViewHolder groupHolder;
        if (null == convertView) {
            // Inflated with no parent; the holder in the tag lets recycled rows skip the view
            // lookups.
            convertView = inflater.inflate(R.layout.item_parent2, null);
            groupHolder = new GroupViewHolder();
            groupHolder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        groupHolder.tv_month.setText(matchReportDao.trailerList.get(groupPosition).yearMonth);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View
            convertView, ViewGroup parent) {
        ChildViewHolder childHolder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_child2, null);
            childHolder = new ChildViewHolder();
            childHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            childHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            childHolder.circularImage = (CircularImage) convertView.findViewById(R.id.iv_main);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        MatchReportDao.TrailerListBean.MatchTrailersBean matchTrailersBean = matchReportDao
                .trailerList.get(groupPosition).matchTrailers.get(childPosition);
        childHolder.tvTitle.setText(matchTrailersBean.trailer_title);
        // The trailer_time text is shown exactly as received.
        childHolder.tvContent.setText(matchTrailersBean.trailer_time);
        x.image().bind(childHolder.circularImage,
                matchTrailersBean.match_icon,
                DataApplication.getApp().imageOptions);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Example: in a group with 3 children, childPosition 2 is the last child, so the header is
     * pushed up. childPosition -1 means the group row itself, and the header is gone if that group
     * is collapsed. For an empty group, childCount - 1 is -1, so the group row returns pushed up
     * before the collapsed check is reached.
     */
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return PINNED_HEADER_PUSHED_UP;
        } else if (childPosition == -1
                && !listview.isGroupExpanded(groupPosition)) {
            return PINNED_HEADER_GONE;
        } else {
            return PINNED_HEADER_VISIBLE;
        }
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition,
                                int alpha) {
        // A group position of -1 leaves the header text unchanged.
        if (groupPosition > -1) {
            TextView tv_month = (TextView) header.findViewById(R.id.tv_month);
            tv_month.setText(matchReportDao.trailerList.get(groupPosition).yearMonth);
        }

    }

    private class ChildViewHolder {
        TextView tvTitle, tvContent;
        CircularImage circularImage;
    }

    private class GroupViewHolder {
        TextView tv_month;
    }

    /**
     * Parses the string as seconds since the epoch, multiplies by 1000 to get milliseconds, and
     * formats it as "MM.dd" in the default time zone. For example, "86400" gives 01.02 in UTC.
     * Long.valueOf throws NumberFormatException on non-numeric input.
     */
    public String timestamp2StrTime(String timestamp){
        SimpleDateFormat sdf=new SimpleDateFormat("MM.dd");
        long time = Long.valueOf(timestamp);
        return sdf.format(new Date(time*1000));
    }
}
