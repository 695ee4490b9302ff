/*
 * Builds a month calendar in code: a title row with previous and next buttons, a row of weekday
 * names, and a CalendarCard grid. shownMonth is the only state. setCurrentDate and the arrows
 * change it, then rebuild the grid and title through showMonth. The day-pick listener lives in the
 * card, which reapplies it to each new month's adapter.
 */
package com.ixmevio.suzhou.activity.stadium.stadiumcalendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Month calendar: a title row with the month and buttons for the previous and next month, the
 * weekday names, and the month's {@link CalendarCard}. Picking a day is reported to the
 * listener set with {@link #setOnDaySelectListener}.
 */
public class CommonCalendarView extends LinearLayout {

    /**
     * Public so outside code can reach the grid and its adapter.
     */
    public CalendarCard mCalendarCard;

    private final TextView title;
    /**
     * The constructor never calls showMonth, so the grid and title stay empty until setCurrentDate
     * or an arrow press.
     */
    private Calendar shownMonth = Calendar.getInstance();

    public CommonCalendarView(Context context) {
        this(context, null);
    }

    public CommonCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Keeps a background given in XML attributes and falls back to white only when none was
        // set.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = new TextView(context);
        previous.setText("<");
        previous.setPadding(pad * 2, pad, pad * 2, pad);
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(-1);
            }
        });
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView next = new TextView(context);
        next.setText(">");
        next.setPadding(pad * 2, pad, pad * 2, pad);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMonth(1);
            }
        });
        titleRow.addView(previous);
        titleRow.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titleRow.addView(next);
        addView(titleRow);

        LinearLayout weekRow = new LinearLayout(context);
        weekRow.setOrientation(HORIZONTAL);
        // Sunday first, matching the adapter's blank cells, which are counted from
        // Calendar.SUNDAY.
        for (String name : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
            TextView day = new TextView(context);
            day.setText(name);
            day.setGravity(Gravity.CENTER);
            day.setTextColor(Color.GRAY);
            day.setPadding(0, pad / 2, 0, pad / 2);
            weekRow.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekRow);

        mCalendarCard = new CalendarCard(context);
        addView(mCalendarCard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the month of {@code calendar} with its day picked. */
    public void setCurrentDate(Calendar calendar) {
        // Cloned, so arrow presses, which change shownMonth in place, never alter the caller's
        // Calendar.
        shownMonth = (Calendar) calendar.clone();
        showMonth(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setOnDaySelectListener(CalendarGridViewAdapter.OnDaySelectListener onDaySelectListener) {
        mCalendarCard.setOnDaySelectListener(onDaySelectListener);
    }

    private void moveMonth(int months) {
        // Resetting to the 1st keeps moves stable. Without it, add would clamp 31 January to 28
        // February, and the next move would land on 28 March.
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        shownMonth.add(Calendar.MONTH, months);
        // A month reached with the arrows opens with no day picked.
        showMonth(0);
    }

    private void showMonth(int selectedDay) {
        // Calendar.MONTH is zero-based, hence the + 1: March gives 2 and shows as 3月.
        title.setText(shownMonth.get(Calendar.YEAR) + "年" + (shownMonth.get(Calendar.MONTH) + 1) + "月");
        mCalendarCard.showMonth(shownMonth, selectedDay);
    }
}
