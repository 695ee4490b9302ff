/*
 * Shows a stadium's schedule on a calendar and lists the titles of the events on the chosen day.
 * On creation, getSchedule clears the stored CalendarEntry rows and the app-wide calendarlist,
 * then posts the intent's "id" to the schedule endpoint on a worker thread. Each returned entry is
 * saved to both stores and triggers a redraw of the calendar grid. Picking a day queries the
 * database by scheduled_date and fills the list, and tapping a row opens the news detail screen
 * for that entry.
 */
package com.ixmevio.suzhou.activity.stadium.stadiumcalendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.myview.NoScrollListView;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.heathy.SuzhouNewsDetilActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends SafeActivity {
    private CommonCalendarView mCalendarCardView;
    private NoScrollListView calendar_nslv;
    /**
     * Holds the result of the last day query; the item-click listener indexes it by list position,
     * so it must stay in step with the adapter built from it.
     */
    List<CalendarEntry> calendarEntries;
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.calendar_activity);
        mCalendarCardView = (CommonCalendarView) findViewById(R.id.calendar);
        calendar_nslv = (NoScrollListView) findViewById(R.id.calendar_nslv);
        setBarTitle("日程安排");
            // Returns as soon as its thread starts, so the calendar setup below runs before any
            // entries arrive.
            getSchedule();


        mCalendarCardView.setCurrentDate(Calendar.getInstance());
        LayoutParams layoutParams = mCalendarCardView.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        mCalendarCardView.setOnDaySelectListener(new CalendarGridViewAdapter.OnDaySelectListener() {
            @Override
            public void onDaySelectListener(Calendar calendar, String s) {
                // The adapter's date string is compared as text with scheduled_date, so it matches
                // only when both use the same format.
                calendarEntries = DataApplication.getApp().finalDb.findAllByWhere(CalendarEntry.class, "scheduled_date='" + s + "'");
                if (calendarEntries.size() != 0) {
                    calendar_nslv.setVisibility(View.VISIBLE);
                    // Titles are copied in query order, so list row i corresponds to
                    // calendarEntries.get(i).
                    String[] name = new String[calendarEntries.size()];
                    for (int i = 0; i < calendarEntries.size(); i++) {
                        name[i] = calendarEntries.get(i).getTitle();
                    }
                    ArrayAdapter arrayAdapter = new ArrayAdapter(CalendarActivity.this, android.R.layout.simple_list_item_1, name);
                    calendar_nslv.setAdapter(arrayAdapter);
                } else {
                    // On an empty day the list is hidden rather than cleared, so the previous
                    // adapter stays attached but out of sight.
                    calendar_nslv.setVisibility(View.GONE);
                }

            }
        });
        calendar_nslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CalendarActivity.this, SuzhouNewsDetilActivity.class);
                // The id is turned into a String by appending "" before it is passed as the "id"
                // extra.
                intent.putExtra("id", calendarEntries.get(position).getId() + "");
                startActivity(intent);
            }
        });
    }

    public void getSchedule() {
        // The where clause matches rows whose scheduled_date is not the text 'null', and it runs
        // only when some rows exist.
        if (DataApplication.getApp().finalDb.findAll(CalendarEntry.class).size() != 0) {
            DataApplication.getApp().finalDb.deleteByWhere(CalendarEntry.class, "scheduled_date!='null'");
        }
        // Cleared so that entries left from an earlier load are not mixed with the fetched ones.
        if (DataApplication.getApp().calendarlist.size() != 0) {
            DataApplication.getApp().calendarlist.clear();
        }
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList();
                // The stadium to load comes from the launching intent's "id" extra.
                params.add(new BasicNameValuePair("id", getIntent().getStringExtra("id")));
                String data = HttpUtils.post("http://api.example/stadium/getSchedule", params);
                if (data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optInt(ConsCode.STATUSCODE) == ConsCode.SUCCESS) {
                            JSONArray jsonArray = jsonObject.optJSONArray("stadiumNewsList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // optString turns each array element back into JSON text, which
                                // Gson then maps onto a CalendarEntry.
                                CalendarEntry calendarEntry = new Gson().fromJson(jsonArray.optString(i), CalendarEntry.class);
                                DataApplication.getApp().finalDb.save(calendarEntry);//将这条数据存到数据库

                                DataApplication.getApp().calendarlist.add(calendarEntry);//将日程存到集合中
                                // A redraw is posted after every entry rather than once after the
                                // loop, and it runs on the main thread because views can be
                                // touched only there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CalendarCard mCalendarCard = mCalendarCardView.mCalendarCard;
                                        mCalendarCard.mGridViewAdapter.notifyDataSetChanged();
                                    }
                                });

                            }


                        } else {
                            // toastOnUI is used here because this code runs on the worker thread.
                            ToastUtils.toastOnUI(CalendarActivity.this, "加载失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.toastOnUI(CalendarActivity.this, "加载失败");
                    }
                } else {
                    ToastUtils.toastOnUI(CalendarActivity.this, "服务器异常");
                }
            }
        }.
                start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to the Umeng share SDK after the superclass handles it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
