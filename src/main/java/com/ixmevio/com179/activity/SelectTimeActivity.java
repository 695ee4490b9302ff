/*
 * Lets the user pick a date and a time and returns it to the caller as text such as year-MM-dd
 * HH:mm, with result code 15. Fields start at the current Calendar time. The date listener and the
 * time listener each overwrite their own part and then rebuild mytime with zero padding. The
 * incoming "time" extra is only compared against. Both the submit click and the back key send
 * mytime back and finish.
 */
package com.ixmevio.com179.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.tihui.R;

import java.util.Calendar;

/**
 * 选择时间的界面
 */
public class SelectTimeActivity extends SafeActivity implements View.OnClickListener {
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * The month is kept 0-based, as Calendar and DatePicker give it, and 1 is added only when it
     * is formatted.
     */
    private int myyear, mymonth, myday, myhour, myminute;
    Intent intent;
    Bundle bundle;
    private TextView tv_submit;
    /**
     * This is the text returned to the caller. m, d, h and f each hold "0" or "" as padding for
     * month, day, hour and minute.
     */
    private String mytime = "";
    private String m = "";
    private String d = "";
    private String h = "";
    private String f = "";
    private String time = "";

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.select_time);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        // The 24-hour display matches the 0–23 hour that HOUR_OF_DAY and the time listener store
        // in myhour.
        timePicker.setIs24HourView(true);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        final Calendar c = Calendar.getInstance();
        myyear = c.get(Calendar.YEAR);
        mymonth = c.get(Calendar.MONTH);
        myday = c.get(Calendar.DAY_OF_MONTH);
        myhour = c.get(Calendar.HOUR_OF_DAY);
        myminute = c.get(Calendar.MINUTE);
        intent = getIntent();
        // getExtras returns null when the launcher put no extras, and the next line would then
        // throw, so callers must pass a "time" string.
        bundle = intent.getExtras();
        time = bundle.getString("time");
        Log.v("TAG", "传递过来的时间" + time);
        // 如果小于10就在前面补上0
        if (mymonth + 1 < 10) {
            m = "0";
        } else {
            m = "";
        }
        if (myday < 10) {
            d = "0";
        } else {
            d = "";
        }
        if (myhour < 10) {
            h = "0";
        } else {
            h = "";
        }
        if (myminute < 10) {
            f = "0";
        } else {
            f = "";
        }
        // With month index 2, day 5 and time 9:07, the pads are "0", "0", "0" and "0", which gives
        // Y-03-05 09:07.
        mytime = myyear + "-" + m + (mymonth + 1) + "-" + d + myday + " " + h + myhour + ":" + f
                + myminute;
        // init seeds the date picker with today's date and registers the listener in the same
        // call.
        datePicker.init(myyear, mymonth, myday, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker arg0, int arg1, int arg2, int arg3) {
                myyear = arg1;
                mymonth = arg2;
                myday = arg3;
                // 如果小于10就在前面补上0
                if (mymonth + 1 < 10) {
                    m = "0";
                } else {
                    m = "";
                }
                if (myday < 10) {
                    d = "0";
                } else {
                    d = "";
                }
                // Hour and minute do not change here, but all four pads are recomputed anyway
                // before mytime is rebuilt.
                if (myhour < 10) {
                    h = "0";
                } else {
                    h = "";
                }
                if (myminute < 10) {
                    f = "0";
                } else {
                    f = "";
                }
                mytime = myyear + "-" + m + (mymonth + 1) + "-" + d + myday + " " + h + myhour + ":"
                        + f + myminute;

            }
        });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker arg0, int arg1, int arg2) {
                myhour = arg1;
                myminute = arg2;
                // 如果小于10就在前面补上0
                if (mymonth + 1 < 10) {
                    m = "0";
                } else {
                    m = "";
                }
                if (myday < 10) {
                    d = "0";
                } else {
                    d = "";
                }
                if (myhour < 10) {
                    h = "0";
                } else {
                    h = "";
                }
                if (myminute < 10) {
                    f = "0";
                } else {
                    f = "";
                }
                mytime = myyear + "-" + m + (mymonth + 1) + "-" + d + myday + " " + h + myhour + ":"
                        + f + myminute;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // Result code 15 carries the text under "mytime". Both branches finish the page.
                if (mytime.equals(time)) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("mytime", mytime);
                    setResult(15, intent1);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("mytime", mytime);
                    setResult(15, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Either branch sets result 15 with mytime, so leaving with the back key returns the
            // picked time just as submit does.
            if (mytime == time) {
                Intent intent1 = new Intent();
                intent1.putExtra("mytime", mytime);
                setResult(15, intent1);
            } else {
                Intent intent = new Intent();
                intent.putExtra("mytime", mytime);
                setResult(15, intent);
                finish();
            }
            finish();

            // Returning without calling super skips the default back handling, because finish has
            // already been requested.
            return false;
        }

        return super.onKeyDown(keyCode, event);


    }

}
