package com.ixmevio.suzhou.activity.stadium.stadiumcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.Calendar;

/**
 * One month of day cells, seven to a row, at its full height. The adapter of the month shown
 * last is kept in {@link #mGridViewAdapter}, so the schedule screen can refresh the marks.
 */
public class CalendarCard extends GridView {

    public CalendarGridViewAdapter mGridViewAdapter;

    private CalendarGridViewAdapter.OnDaySelectListener onDaySelectListener;

    public CalendarCard(Context context) {
        super(context);
        init();
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setNumColumns(7);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CalendarGridViewAdapter) getAdapter()).select(position);
            }
        });
    }

    /** Shows the month of {@code month}, with {@code selectedDay} (0 for none) picked. */
    public void showMonth(Calendar month, int selectedDay) {
        mGridViewAdapter = new CalendarGridViewAdapter(getContext(), month, selectedDay);
        mGridViewAdapter.setOnDaySelectListener(onDaySelectListener);
        setAdapter(mGridViewAdapter);
    }

    public void setOnDaySelectListener(CalendarGridViewAdapter.OnDaySelectListener onDaySelectListener) {
        this.onDaySelectListener = onDaySelectListener;
        if (getAdapter() != null) {
            ((CalendarGridViewAdapter) getAdapter()).setOnDaySelectListener(onDaySelectListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
