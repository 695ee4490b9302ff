/*
 * Lets the user pick bookable time blocks for one stadium field on one date, then hands the picks
 * to the order screen. getDate fetches the available dates on a worker thread and posts a code to
 * handler. On success the handler fills the horizontal date strip and calls getPlace for the first
 * date, which fetches that date's blocks and posts back so Tick draws them as checkable buttons.
 * Each checked block appends its id, time, title, price and type at the same index of five
 * parallel lists and adds its price to totalprice, and unchecking removes that index from all
 * five. Switching date clears the lists and the total, and the submit button copies the lists and
 * the selected date into the application object before opening SingleorderActivty when the total
 * is above zero.
 */
package com.ixmevio.suzhou.activity.stadium.place;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.stadium.Tick;
import com.ixmevio.suzhou.activity.stadium.bean.PlaceBean;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.suzhou.view.HorizontalListView;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择场次
 */
public class StadiumChooseTimeActivity extends SafeActivity
{
    /**
     * Container that Tick.initStadium fills with one checkable button per block; it is emptied at
     * the start of every handler message.
     */
    Tick tick;
    /**
     * Shown by getPlace and dismissed by the handler or onDestroy.
     */
    ProgressDialog progressDialog;
    /**
     * Date list from getDate. It is written on the worker thread before DATESUCCESSCODE is posted
     * and stays null until then, which is why the submit click returns early on null.
     */
    private PlaceDao placeDao;
    /**
     * Blocks of the currently selected date, replaced by each successful getPlace reply and read
     * by the handler's case 0.
     */
    private PlaceBean placeBean;
    /**
     * Handled by the DATESUCCESSCODE case in handler.
     */
    private static final int DATESUCCESSCODE = 10;
    TextView place_sub, place_price;
    /**
     * Running sum of checked block prices, kept as a double and rounded to two places only for
     * display.
     */
    double totalprice = 0;
    /**
     * Parallel lists where entry k of each describes the same checked block, in the order the
     * blocks were checked. Numbers are stored as strings, e.g. id 7 as "7".
     */
    List<String> timenum, titlenum, pricenum, idnum, typenum;
    List<PlaceEntry> placeList;

    HashSet hashSet, timeSet;
    String hour;
    private HorizontalListView lv_main;
    /**
     * Weekday characters indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
     */
    private String[] week =
            {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Index of the selected date in placeDao.date; it drives the highlight in MyAdapter and the
     * date sent on submit.
     */
    private int currPos = 0;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState)
    {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.stadiumplace);
        DataApplication.getApp().getActivityList().add(this);
        timenum = new ArrayList<>();
        titlenum = new ArrayList<>();
        pricenum = new ArrayList<>();
        idnum = new ArrayList<>();
        typenum = new ArrayList<>();

        hour = getIntent().getStringExtra("hour");
        progressDialog = DrawUtils.makeProgressDialog(this, "加载中");
        tick = (Tick) findViewById(R.id.tick);
        place_sub = (TextView) findViewById(R.id.place_sub);
        place_price = (TextView) findViewById(R.id.place_price);
        lv_main = (HorizontalListView) findViewById(R.id.lv_main);
        setBarTitle("选择场地");
        // Runs on a worker thread; message DATESUCCESSCODE then builds the date strip and loads
        // the first date's blocks.
        getDate();

        place_sub.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No dates have arrived yet, so there is no date to submit.
                if (placeDao == null)
                    return;
                // The next screen reads the picks from the application object, not from the
                // intent.
                DataApplication.getApp().timeNum = timenum;
                DataApplication.getApp().titleNum = titlenum;
                DataApplication.getApp().priceNum = pricenum;
                DataApplication.getApp().idNum = idnum;
                DataApplication.getApp().typenum = typenum;
                // The date of the picks is the highlighted one, because switching date clears the
                // picks.
                DataApplication.getApp().singleOrderDate = placeDao.date.get(currPos).date;
                Intent intent = new Intent(StadiumChooseTimeActivity.this, SingleorderActivty.class);
                intent.putExtra("title", getIntent().getStringExtra("title"));
                intent.putExtra("totalPrice", totalprice);
                // With nothing checked the total is zero and the click does nothing; one checked
                // block at 30.0 gives 30.0 and opens the order screen.
                if (totalprice > 0)
                {
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Created during construction on the UI thread, so every branch here touches views on that
     * thread. Codes: 0 blocks loaded, 11 no blocks, -1 empty block response, DATESUCCESSCODE (10)
     * dates loaded, -100 date load failed (closes the screen).
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Clears the previously drawn blocks before the reply is handled.
            if (tick != null)
                tick.removeAllViews();
            switch (msg.what)
            {
                case 11:
                    ToastUtils.toast("未获取到场地信息");
                    break;
                case 0:
                    // Draws the blocks in placeBean. The listener reads each block's data from
                    // view tags on its button instead of from placeBean.
                    tick.initStadium(placeBean, new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                        {
                            // The casts expect the type and id tags to hold Integer, the price tag
                            // Double and the time and title tags String.
                            int item_type = (int) buttonView.getTag(R.id.item_type);
                            int item_id = (int) buttonView.getTag(R.id.item_id);
                            double item_price = (double) buttonView.getTag(R.id.item_price);
                            String item_time = (String) buttonView.getTag(R.id.item_time);
                            String item_title = (String) buttonView.getTag(R.id.item_title);
                            if (isChecked)
                            {
                                buttonView.setChecked(true);
                                // Types 0 and 1 get different checked colours; other types keep
                                // their background.
                                if (item_type == 0)
                                {
                                    buttonView.setBackgroundColor(getResources().getColor(R.color.common_botton_bar_blue));
                                } else if (item_type == 1)
                                {
                                    buttonView.setBackgroundColor(getResources().getColor(R.color.placecheck));
                                }

                                // Type 3 blocks are never recorded in the lists or added to the
                                // total.
                                if (item_type != 3)
                                {
                                    idnum.add(item_id + "");
                                    timenum.add(item_time);
                                    titlenum.add(item_title);
                                    pricenum.add(item_price + "");
                                    typenum.add(item_type + "");
                                    totalprice += item_price;
                                }
                            } else
                            {
                                if (!buttonView.isChecked())
                                {
                                    if (item_type == 0)
                                    {
                                        buttonView.setBackgroundColor(getResources().getColor(R.color.accent));
                                    } else if (item_type == 1)
                                    {
                                        buttonView.setBackgroundColor(getResources().getColor(R.color.placeuncheck));
                                    }

                                    if (item_type != 3)
                                    {
                                        buttonView.setChecked(false);
                                        // The block's own index is dropped from every list, so
                                        // the lists stay in step.
                                        int index = idnum.indexOf(item_id + "");
                                        idnum.remove(index);
                                        timenum.remove(index);
                                        titlenum.remove(index);
                                        pricenum.remove(index);
                                        typenum.remove(index);

                                        // Subtracting the same price keeps the total equal to the
                                        // sum of the prices still in pricenum.
                                        totalprice -= item_price;
                                    }
                                }

                            }
                            // Rounds half up to two places for display. For example 0.1 plus 0.2
                            // held as 0.30000000000000004 becomes 0.30, and doubleValue then shows
                            // it as 0.3.
                            place_price.setText("金额¥:" + BigDecimal.valueOf(totalprice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());

                        }
                    });


                    break;
                case -100:
                    ToastUtils.toast("获取数据失败！");
                    // Without dates the screen cannot offer anything, so it closes.
                    finish();
                    break;
                case DATESUCCESSCODE:
                    // A missing or empty date list counts as a failure and also closes the screen.
                    if (placeDao.date != null && placeDao.date.size() > 0)
                    {
                        final MyAdapter myAdapter = new MyAdapter();
                        lv_main.setAdapter(myAdapter);
                        lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                            {
                                // Tapping the date that is already selected does nothing and keeps
                                // the picks.
                                if (currPos != i)
                                {
                                    // Loads the tapped date's blocks. The old date's picks are
                                    // cleared so the lists and the total describe only the new
                                    // date.
                                    getPlace(i);
                                    currPos = i;
                                    pricenum.clear();
                                    timenum.clear();
                                    titlenum.clear();
                                    typenum.clear();
                                    idnum.clear();
                                    totalprice = 0;
                                    place_price.setText("");
                                    // Rebinds the strip so the green highlight moves to the new
                                    // currPos.
                                    myAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        // Loads the first date, which matches the initial currPos of 0.
                        getPlace(0);
                        // The dialog shown by getPlace stays up until its own reply arrives.
                        return;
                    } else
                    {
                        ToastUtils.toast("获取数据失败！");
                        finish();
                    }
                    break;
                case -1:
                    Toast.makeText(StadiumChooseTimeActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Dismissed after every message but a date list that starts getPlace, including unknown
            // codes, since any reply ends the load started in getPlace.
            if (progressDialog != null)
                progressDialog.dismiss();

        }
    };


    private String[] getTime(String hour)
    {
        try
        {
            String[] split = hour.split("-");
            if (split.length == 2)
            {
                String[] time1 = split[0].split(":");
                String[] time2 = split[1].split(":");
                String hourstart = time1[0];//开始小时
                String hourend = time2[0];//结束小时
                int start = Integer.parseInt(hourstart);
                int end = Integer.parseInt(hourend);
                String[] ss = new String[end - start + 1];
                for (int i = 0; i < end - start + 1; i++)
                {
                    ss[i] = start + i + ":" + time1[1];
                }
                return ss;
            } else
            {
                return null;
            }
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Shows the dialog, then posts the field and the date at position to the blocks service on a
     * worker thread. The reply is reported through handler as 0 when there are blocks, 11 when the
     * block list is empty, and -1 for an empty reply, unparsable JSON or a missing block list. It
     * reads placeDao, so it is called only after the date list has loaded.
     */
    public void getPlace(final int position)
    {
        if (progressDialog != null)
            progressDialog.show();
        new Thread()
        {
            @Override
            public void run()
            {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The stadium and field ids come from the intent that opened this screen.
                params.add(new BasicNameValuePair("stadium_id", getIntent().getStringExtra("stadium_id")));
                params.add(new BasicNameValuePair("stadium_field_id", getIntent().getStringExtra("stadium_field_id")));
                params.add(new BasicNameValuePair("date", placeDao.date.get(position).date));

                String result = HttpUtils.post("http://booking.example/stadium/getBlocks", params);
                if (!StringUtils.isEmpty(result))
                {
                    PlaceBean bean = null;
                    try
                    {
                        bean = new Gson().fromJson(result, PlaceBean.class);
                    } catch (JsonSyntaxException e)
                    {
                        bean = null;
                    }
                    if (bean == null || bean.getBlocks() == null)
                    {
                        handler.sendEmptyMessage(-1);
                        return;
                    }
                    // Set on the worker thread before the message is sent, so the handler reads
                    // the new blocks when it runs.
                    placeBean = bean;
                    if (placeBean.getBlocks().size() > 0)
                    {
                        handler.sendEmptyMessage(0);
                    } else
                    {
                        handler.sendEmptyMessage(11);
                    }
                } else
                {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * Posts the field id to the date service. If the reply's status code equals ConsCode.SUCCESS,
     * the reply is parsed into placeDao and DATESUCCESSCODE is sent. An empty reply, any other
     * status or invalid JSON sends -100, which closes the screen.
     */
    public void getDate()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("stadiumFieldId", getIntent().getStringExtra("stadium_field_id")));
                String result = HttpUtils.post("http://booking.example/stadium/getBlocksDate", params);
                if (!StringUtils.isEmpty(result))
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt yields 0 when the status key is absent, so such a reply fails
                        // unless SUCCESS is 0.
                        int statusCode = jsonObject.optInt(ConsCode.STATUSCODE);
                        if (statusCode == ConsCode.SUCCESS)
                        {
                            Gson gson = new Gson();
                            placeDao = gson.fromJson(result, PlaceDao.class);
                            handler.sendEmptyMessage(DATESUCCESSCODE);
                        } else
                        {
                            handler.sendEmptyMessage(-100);
                        }

                    } catch (JSONException e)
                    {
                        handler.sendEmptyMessage(-100);
                    }
                } else
                {
                    handler.sendEmptyMessage(-100);
                }
            }
        }.start();

    }

    /**
     * Date strip adapter with one cell per entry in placeDao.date. Each cell shows the date, its
     * weekday and a bar, green for currPos and gray otherwise.
     */
    class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return placeDao.date == null ? 0 : placeDao.date.size();
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            ViewHolder viewHolder;

            // Inflates the cell once and caches its three views in the tag; recycled cells take
            // them back from the tag.
            if (view == null)
            {
                viewHolder = new ViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.place_date_item, null);
                viewHolder.tv_date = (TextView) view.findViewById(R.id.date);
                viewHolder.week = (TextView) view.findViewById(R.id.week);
                viewHolder.tv_bottom = (TextView) view.findViewById(R.id.tv_bottom);
                view.setTag(viewHolder);


            } else
            {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Colours are set on every bind, because a recycled cell may still carry the highlight
            // of another position.
            if (currPos == i)
            {
                viewHolder.tv_date.setTextColor(getResources().getColor(R.color.green));
                viewHolder.week.setTextColor(getResources().getColor(R.color.green));
                viewHolder.tv_bottom.setBackgroundColor(getResources().getColor(R.color.green));
            } else
            {
                viewHolder.tv_date.setTextColor(0xff000000);
                viewHolder.week.setTextColor(getResources().getColor(R.color.gray));
                viewHolder.tv_bottom.setBackgroundColor(getResources().getColor(R.color.gray));
            }
            String date = placeDao.date.get(i).date;
            viewHolder.tv_date.setText(date);
            // Dates are parsed as yyyy-MM-dd. A Saturday gives DAY_OF_WEEK 7 and so week[6].
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date tmpDate;
            try
            {
                tmpDate = format.parse(date);
                Calendar cal = new GregorianCalendar();
                cal.setTime(tmpDate);
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                viewHolder.week.setText("星期" + week[dayOfWeek - 1]);
            } catch (ParseException e)
            {
                // A date in another format keeps its text, but the weekday label keeps whatever
                // the recycled cell last showed.
                e.printStackTrace();
            }
            return view;
        }

    }

    static class ViewHolder
    {
        TextView tv_date, week, tv_bottom;
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window goes away.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
