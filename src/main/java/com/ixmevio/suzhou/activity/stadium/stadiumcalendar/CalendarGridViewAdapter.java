package com.ixmevio.suzhou.activity.stadium.stadiumcalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The day cells of one month, Sunday first, with blank cells before the 1st. A day that has
 * entries in {@link DataApplication#calendarlist} (by their scheduled_date) is marked in green;
 * the picked day is drawn with a green ring. Picking a day reports it and its "yyyy-MM-dd" text
 * to the {@link OnDaySelectListener}.
 */
public class CalendarGridViewAdapter extends BaseAdapter {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    private final Context context;
    private final Calendar month;
    private final int leadingBlanks;
    private final int days;
    private int selectedDay;
    private OnDaySelectListener onDaySelectListener;
    private final Set<String> markedDates = new HashSet<>();

    /**
     * @param month       any day of the month to show
     * @param selectedDay the day of month drawn as picked, or 0 for none
     */
    public CalendarGridViewAdapter(Context context, Calendar month, int selectedDay) {
        this.context = context;
        this.month = (Calendar) month.clone();
        this.month.set(Calendar.DAY_OF_MONTH, 1);
        this.leadingBlanks = this.month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        this.days = this.month.getActualMaximum(Calendar.DAY_OF_MONTH);
        this.selectedDay = selectedDay;
        updateMarks();
    }

    public void setOnDaySelectListener(OnDaySelectListener onDaySelectListener) {
        this.onDaySelectListener = onDaySelectListener;
    }

    /** Picks the day in cell {@code position}; blank cells are ignored. */
    public void select(int position) {
        int day = position - leadingBlanks + 1;
        if (day < 1 || day > days) {
            return;
        }
        selectedDay = day;
        notifyDataSetChanged();
        if (onDaySelectListener != null) {
            Calendar calendar = (Calendar) month.clone();
            calendar.set(Calendar.DAY_OF_MONTH, day);
            onDaySelectListener.onDaySelectListener(calendar, DATE_FORMAT.format(calendar.getTime()));
        }
    }

    @Override
    public void notifyDataSetChanged() {
        updateMarks();
        super.notifyDataSetChanged();
    }

    /** Collects the days (first ten characters of scheduled_date) of the loaded entries. */
    private void updateMarks() {
        markedDates.clear();
        DataApplication app = DataApplication.getApp();
        if (app == null || app.calendarlist == null) {
            return;
        }
        for (CalendarEntry entry : app.calendarlist) {
            String date = entry.getScheduled_date();
            if (date != null && date.length() >= 10) {
                markedDates.add(date.substring(0, 10));
            }
        }
    }

    @Override
    public int getCount() {
        return leadingBlanks + days;
    }

    @Override
    public Object getItem(int position) {
        int day = position - leadingBlanks + 1;
        return day < 1 ? null : day;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return position >= leadingBlanks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        cell.setGravity(Gravity.CENTER);
        int day = position - leadingBlanks + 1;
        if (day < 1) {
            cell.setText("");
            cell.setBackground(null);
            return cell;
        }
        cell.setText(String.valueOf(day));
        Calendar calendar = (Calendar) month.clone();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        boolean marked = markedDates.contains(DATE_FORMAT.format(calendar.getTime()));
        cell.setTextColor(marked ? Color.WHITE : Color.BLACK);
        if (marked || day == selectedDay) {
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setColor(marked ? Color.parseColor("#57b631") : Color.TRANSPARENT);
            if (day == selectedDay) {
                background.setStroke(size / 16 + 1, marked ? Color.parseColor("#2E6B18") : Color.parseColor("#57b631"));
            }
            cell.setBackground(background);
        } else {
            cell.setBackground(null);
        }
        return cell;
    }

    public interface OnDaySelectListener {
        /**
         * @param calendar the picked day
         * @param date     the picked day as "yyyy-MM-dd"
         */
        void onDaySelectListener(Calendar calendar, String date);
    }
}
