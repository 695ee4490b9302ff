/*
 * Builds in code a dialog anchored to the bottom of the screen, with year, month and day wheels,
 * each followed by a label, above a bar with cancel and confirm texts. Wheel positions are
 * offsets: the year is the index plus startYear, the month index runs 0–11 like Calendar.MONTH,
 * and the day is the index plus one. Changing the year or month calls updateDays, which rebuilds
 * the day adapter for that month's length and clamps the day. Confirm passes getTime's date to the
 * listener if one is set, then dismisses; cancel only dismisses.
 */
package com.ixmevio.com179.activity.mine.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevio.com179.widget.OnWheelChangedListener;
import com.ixmevio.com179.widget.WheelAdapter;
import com.ixmevio.com179.widget.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog at the bottom of the screen: year, month and day wheels with 取消 and 确定.
 * 确定 reports the picked day (at 00:00) to the {@link OnTimeSelectListener} and closes. The day
 * wheel follows the month's length.
 */
public class TimePickerView extends Dialog {

    public enum Type {
        YEAR_MONTH_DAY
    }

    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    /**
     * The year shown at year-wheel index 0; the index math in setRange, setTime, updateDays and
     * getTime all depends on it.
     */
    private int startYear = 1900;
    private OnTimeSelectListener timeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.parseColor("#F2F2F2"));
        TextView cancel = button(context, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView submit = button(context, "确定");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeSelectListener != null) {
                    timeSelectListener.onTimeSelect(getTime());
                }
                dismiss();
            }
        });
        bar.addView(cancel);
        // A zero-width view with weight 1 takes the spare width, pushing cancel to the left edge
        // and confirm to the right.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER_VERTICAL);
        yearWheel = new WheelView(context);
        monthWheel = new WheelView(context);
        dayWheel = new WheelView(context);
        addWheel(context, wheels, yearWheel, "年");
        addWheel(context, wheels, monthWheel, "月");
        addWheel(context, wheels, dayWheel, "日");
        root.addView(wheels);

        // Items 1 to 12 sit at indexes 0 to 11, so the index is used directly as a Calendar month.
        monthWheel.setAdapter(new NumberAdapter(1, 12));
        OnWheelChangedListener updateDays = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        // Registered on both year and month so a change to either refits the day wheel, e.g.
        // February of a leap year gets 29 days.
        yearWheel.addChangingListener(updateDays);
        monthWheel.addChangingListener(updateDays);
        // Gives the year wheel its 1900–2100 items; setTime below turns that wheel by index, so
        // the adapter must be set first.
        setRange(startYear, 2100);

        setContentView(root);
        Window window = getWindow();
        // A transparent background, bottom gravity and full width make the dialog sit as a sheet
        // along the bottom edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setTime(new Date());
    }

    private static TextView button(Context context, String text) {
        TextView button = new TextView(context);
        // 12 dp converted to pixels; the horizontal padding is twice that.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        button.setPadding(pad * 2, pad, pad * 2, pad);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.parseColor("#57b631"));
        button.setText(text);
        return button;
    }

    private static void addWheel(Context context, LinearLayout row, WheelView wheel, String label) {
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setText(label);
        row.addView(text);
    }

    /** The years the year wheel offers, both ends included. */
    public void setRange(int startYear, int endYear) {
        // Reads the shown year under the old startYear so it can be kept in the new range: old
        // start 1900 at index 125 is 2025, which becomes index 25 under a new start of 2000.
        int year = this.startYear + yearWheel.getCurrentItem();
        this.startYear = startYear;
        yearWheel.setAdapter(new NumberAdapter(startYear, endYear));
        yearWheel.setCurrentItem(year - startYear);
        // The day count is refreshed because the selected year may have changed.
        updateDays();
    }

    /** Turns the wheels to this day. */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        // A null date leaves the calendar at the current time.
        if (date != null) {
            calendar.setTime(date);
        }
        yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - startYear);
        monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
        // The day adapter is rebuilt for the new month before the day is set, so a day such as the
        // 31st has an item when moving away from a shorter month.
        updateDays();
        dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    public void setCyclic(boolean cyclic) {
        yearWheel.setCyclic(cyclic);
        monthWheel.setCyclic(cyclic);
        dayWheel.setCyclic(cyclic);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes every field, so only the year, the month and day 1 feed getActualMaximum.
        calendar.clear();
        calendar.set(startYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = dayWheel.getCurrentItem();
        dayWheel.setAdapter(new NumberAdapter(1, days));
        // Keeps the picked day if the new month has it, else takes the last day: index 30 (the
        // 31st) in a 30-day month becomes 29.
        dayWheel.setCurrentItem(Math.min(day, days - 1));
    }

    private Date getTime() {
        Calendar calendar = Calendar.getInstance();
        // clear makes the result midnight of the chosen day in the default time zone, with no time
        // fields carried over from now.
        calendar.clear();
        calendar.set(startYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(),
                dayWheel.getCurrentItem() + 1);
        return calendar.getTime();
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /** The whole numbers from min to max, as texts. */
    private static class NumberAdapter implements WheelAdapter {

        private final int min;
        private final int max;

        NumberAdapter(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public int getItemsCount() {
            // Both ends count: 1 to 12 gives 12 items.
            return max - min + 1;
        }

        @Override
        public String getItem(int index) {
            return String.valueOf(min + index);
        }

        @Override
        public int getMaximumLength() {
            // The width in characters of the longer end, e.g. 4 for the years 1900–2100.
            return Math.max(String.valueOf(max).length(), String.valueOf(min).length());
        }
    }
}
