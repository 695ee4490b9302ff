/*
 * Shows one event, chosen by the "id" intent extra. getDetail posts that id on a background
 * SafeThread, parses the reply with Gson into matchDetailDao, then signals the handler with
 * RESULTSUCCESS or RESULTFAIL. On success the handler parses the dates, labels the sign-up button
 * by status and time window, and loads the introduce HTML. It also wires the sign-up, favourite
 * and share actions. Signing up opens a dialog of items, and picking one that is not full starts
 * SuzhouUserKnowActivity for a result; result code 1009 then marks the button as signed up.
 * matchDetailDao is written on the worker thread and read by the handler, the dialog and the
 * adapter only after a success message.
 */
package com.ixmevio.suzhou.activity.match;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.Base64;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuzhouMatchDetailActivity extends SafeActivity {
    private WebView wb_main;
    private Button bt_baoming;
    private Button bt_get_user;
    /**
     * Empty when the extra is absent; sent as the "id" form field in every request here and reused
     * for the user list and the share text.
     */
    private String id;
    private ProgressDialog mypdialog;
    private MatchDetailDao matchDetailDao;
    /**
     * Event day from the date field, parsed with dfs. Together with matchEndDate it decides
     * whether a signed-up event is running or over.
     */
    private Date matchDate;
    private Date now ;
    private AlertDialog.Builder builder;
    /**
     * Drawable of the favourite icon now shown. coll_nor means not a favourite, so a tap adds it;
     * coll_pr means a tap removes it.
     */
    int left;
    /**
     * Full timestamp format for start_time, end_time and end_date with its appended end-of-day
     * time; dfs reads the day-only date.
     */
    SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    SimpleDateFormat dfs =new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Message codes the worker threads post to handler.
     */
    private static final int RESULTSUCCESS = 250;
    private static final int RESULTFAIL = -1;
    /**
     * Sign-up window bounds. A null bound means that field never parsed, and the checks below
     * treat it as open.
     */
    private Date joinStartTime;
    private Date joinEndTime;
    private Date matchEndDate;

    /**
     * Made with the no-argument Handler during construction, so its messages run on the main
     * thread where views may be touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULTSUCCESS:
                    String date;
                    String start_time;
                    String end_time;
                    String end_date;
                    // A missing field becomes an empty string, which fails to parse in parseOr
                    // below.
                    if (matchDetailDao.match.date == null) {
                        date = "";
                    }else {
                        date = matchDetailDao.match.date;
                    }
                    if (matchDetailDao.match.start_time == null) {
                        start_time = "";
                    }else {
                        start_time = matchDetailDao.match.start_time;
                    }
                    if (matchDetailDao.match.end_time == null) {
                        end_time = "";
                    }else {
                        end_time = matchDetailDao.match.end_time;
                    }
                    if (matchDetailDao.match.end_date == null) {
                        end_date = "";
                    }else {
                        end_date = matchDetailDao.match.end_date;
                    }
                    // Each value is parsed on its own. One that fails keeps its earlier value
                    // (null at first), and a null date sets no bound below.
                    now = new Date();
                    matchDate = parseOr(dfs, date, matchDate);
                    joinStartTime = parseOr(df, start_time, joinStartTime);
                    joinEndTime = parseOr(df, end_time, joinEndTime);
                    matchEndDate = parseOr(df, end_date + " 23:59:59", matchEndDate);
                    // With status 0 the button is disabled while the start time is still ahead. It
                    // is open between start and end, and greyed as closed once the end time has
                    // passed.
                    switch (matchDetailDao.status) {
                        case -1:
                        case 0:
                            // A null start time skips this check, so sign-up counts as already
                            // started.
                            if (joinStartTime != null && now.before(joinStartTime)) {
                                bt_baoming.setText("报名未开始");
                                bt_baoming.setBackgroundColor(Color.GRAY);
                                bt_baoming.setEnabled(false);
                            }else if (joinEndTime == null || now.before(joinEndTime)) {
                                bt_baoming.setText("报名");
                                bt_baoming.setEnabled(true);
                            }else {
                                bt_baoming.setText("报名已结束");
                                bt_baoming.setEnabled(false);
                                bt_baoming.setBackgroundColor(Color.GRAY);
                            }
                            break;
                        case 1:
                            // matchEndDate is the last second of end_date, so the event runs
                            // through its whole end day.
                            if (matchDate != null && matchEndDate != null && !now.before(matchDate) && now.before(matchEndDate)) {
                                bt_baoming.setText("活动进行中");
                                bt_baoming.setEnabled(false);
                            }else if (matchEndDate != null && !now.before(matchEndDate)){
                                bt_baoming.setText("活动已结束");
                                bt_baoming.setEnabled(false);
                            }else {
                                bt_baoming.setText("已经报名");
                                bt_baoming.setEnabled(false);
                            }
                            // All three status 1 labels are shown greyed.
                            bt_baoming.setBackgroundColor(Color.GRAY);
                            break;
                        case 2:
                            bt_baoming.setText("报名人数已满");
                            bt_baoming.setBackgroundColor(Color.GRAY);
                            bt_baoming.setEnabled(false);
                            break;
                    }
                    // introduce holds HTML. With a null base URL it is used as is and decodes
                    // as UTF-8.
                    wb_main.loadDataWithBaseURL(null, matchDetailDao.match.introduce, "text/html", "UTF-8", null);
                    // Set again on every success message. It acts only while the label is the open
                    // sign-up text from the branches above.
                    bt_baoming.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (bt_baoming.getText().toString().trim().equals("报名")) {
                                if (!LocalUtils.isSuZhouUserLogin()) {
                                    ToastUtils.toast(SuzhouMatchDetailActivity.this, getString(R.string.need_login_tip));
                                    Intent intent = new Intent(SuzhouMatchDetailActivity.this, SuzhouLoginActivity.class);
                                    intent.putExtra("WhereToLogin","topicdital");
                                    startActivity(intent);
                                }else {
                                    showDialog();
                                }
                            }
                        }
                    });
                    // The icon starts from the server's collection flag, and later taps flip it
                    // through left.
                    left = !matchDetailDao.collection ? R.drawable.coll_nor : R.drawable.coll_pr;
                    // Two header images: the first toggles the favourite, the second shares the
                    // event.
                    mHeaderLayout.initRightdoubleImage(left, R.drawable.shar_nor, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!LocalUtils.isSuZhouUserLogin()) {
                                ToastUtils.toast(getApplicationContext(), getApplicationContext().getString(R.string.need_login_tip));
                                Intent intent = new Intent(SuzhouMatchDetailActivity.this, SuzhouLoginActivity.class);
                                intent.putExtra("WhereToLogin","topicmain");
                                startActivity(intent);
                            }else {
                                final int before = left;
                                new SafeThread() {
                                    @Override
                                    public void runSafe() {
                                        List<NameValuePair> list = new ArrayList<NameValuePair>();
                                        NameValuePair idP = new BasicNameValuePair("id", id);
                                        list.add(idP);
                                        try {
                                            String result;
                                            // before holds left as it was at the tap and picks
                                            // add or remove. left changes only on the UI thread,
                                            // after a success.
                                            if (before == R.drawable.coll_nor) {
                                                result =HttpUtils.post("http://api.example/match/addCollection" , list);
                                            }else {
                                                result =HttpUtils.post("http://api.example/match/removeCollection" , list);
                                            }
                                            // An empty reply goes through handler as RESULTFAIL,
                                            // which shows the generic fetch-failure toast.
                                            if (!StringUtils.isEmpty(result)) {
                                                JSONObject resultjsonss = new JSONObject(result);
                                                int code = resultjsonss.optInt(ConsCode.STATUSCODE);
                                                if (code == ConsCode.SUCCESS) {
                                                    //收藏成功
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // before holds the pre-request value, so
                                                            // this branch tells which way the favourite flipped.
                                                            if (before == R.drawable.coll_nor) {
                                                                ToastUtils.toast("收藏成功");
                                                                matchDetailDao.collection = true;
                                                                left = R.drawable.coll_pr;
                                                                mHeaderLayout.initRightdoubleImage(R.drawable.coll_pr);
                                                            }else {
                                                                ToastUtils.toast("取消收藏成功");
                                                                matchDetailDao.collection = false;
                                                                left = R.drawable.coll_nor;
                                                                mHeaderLayout.initRightdoubleImage(R.drawable.coll_nor);
                                                            }
                                                        }
                                                    });
                                                }else {
                                                    //收藏失败
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (before == R.drawable.coll_nor) {
                                                                ToastUtils.toast("收藏失败");
                                                            }else {
                                                                ToastUtils.toast("取消收藏失败");
                                                            }
                                                        }
                                                    });

                                                }
                                            }else {
                                                //网络异常
                                                handler.sendEmptyMessage(RESULTFAIL);
                                            }
                                        } catch (JSONException e) {
                                            // An unparsable reply is reported the same way as a
                                            // network failure.
                                            handler.sendEmptyMessage(RESULTFAIL);
                                        }
                                    }
                                }.start();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For id 12 the token is the Base64 of "match-12", placed between two
                            // # signs in the share text.
                            String tobat = "match-" + id;
                            String encodingJson = Base64.encode(tobat.getBytes());
                            String shareText = "复制这条信息，打开→体汇← 即可看到【活动详情】#" + encodingJson + "#";
                            new LocalUtils().Share(SuzhouMatchDetailActivity.this,shareText);
                        }
                    });

                    break;
                case RESULTFAIL:
                    ToastUtils.toast(getApplicationContext(), "数据获取失败！！");
                    break;
            }
            // Runs for both message codes, so the progress dialog shown by getDetail is closed
            // whatever the outcome.
            if (mypdialog != null) {
                mypdialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_match_detail_activity);
        Intent intent = getIntent();
        mypdialog = DrawUtils.makeProgressDialog(SuzhouMatchDetailActivity.this);
        // A null id becomes empty so the request, the user-list intent and the share text still
        // build.
        id = intent.getStringExtra("id");
        if (id == null) {
            id = "";
        }
        setBarTitle("活动详情");
        wb_main = (WebView) findViewById(R.id.wb_main);
        bt_baoming = (Button) findViewById(R.id.bt_baoming);
        bt_get_user = (Button) findViewById(R.id.bt_get_user);
        bt_get_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SuzhouMatchDetailActivity.this, SuzhouMatchUserActivity.class).putExtra("id", id));
            }
        });
        // Default encoding for content that states none.
        wb_main.getSettings().setDefaultTextEncodingName("UTF-8");
        // The button and header are wired only when the handler gets RESULTSUCCESS, so they stay
        // inactive until the load succeeds.
        getDetail();
    }

    /**
     * Builds a dialog listing matchItem through MyAdapter. It ignores touches outside and closes
     * only by iv_cancel or a row tap.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SuzhouMatchDetailActivity.this);
        final AlertDialog alertDialog = builder.create();
        View view = View.inflate(getApplicationContext(), R.layout.suzhou_dia_match, null);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        ListView lv_main = (ListView) view.findViewById(R.id.lv_main);
        MyAdapter myAdapter = new MyAdapter();
        lv_main.setAdapter(myAdapter);
        lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped item on the application object before the fullness check, so a
                // full item is stored too.
                DataApplication.getApp().matchItemBean1 = matchDetailDao.matchItem.get(position);
                Intent intent = new Intent(SuzhouMatchDetailActivity.this, SuzhouUserKnowActivity.class);
                if (matchDetailDao.matchItem != null && matchDetailDao.matchItem.size() > 0) {
                    MatchDetailDao.MatchItemBean matchItemBean = matchDetailDao.matchItem.get(position);
                    // full items do not open the next page
                    if (matchItemBean.total_num > matchItemBean.enroll_num) {
                        // price is a double, so 50 is sent as "50.0".
                        intent.putExtra("id", matchItemBean.id + "");
                        intent.putExtra("content", matchDetailDao.match.agreement);
                        intent.putExtra("price", matchDetailDao.match.price+"");
                        // Request code 1001; onActivityResult checks only the result code.
                        startActivityForResult(intent, 1001);
                    }
                    // The dialog closes after any row tap, full or not.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setView(view);
        alertDialog.show();
    }

    /**
     * Returns the parsed date, or fallback when the text does not parse; empty text throws, so a
     * missing field keeps the fallback. parse(String) ignores text after a full match, so an
     * end_date that already carries a time keeps its own time instead of the appended one.
     */
    private static Date parseOr(SimpleDateFormat format, String value, Date fallback) {
        try {
            return format.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
            return fallback;
        }
    }

    /**
     * Shows the progress dialog, then posts on a worker thread. matchDetailDao is assigned before
     * RESULTSUCCESS is sent, so the handler always reads the new object.
     */
    private void getDetail() {
        if (mypdialog != null) {
            mypdialog.show();
        }
        new SafeThread() {
            @Override
            public void runSafe() {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                NameValuePair idP = new BasicNameValuePair("id", id);
                list.add(idP);
                String result = HttpUtils.post("http://api.example/match/getDetail",list);
                if (!StringUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing statusCode reads as 0 and goes down the failure path unless
                        // SUCCESS equals 0.
                        int code = jsonObject.optInt("statusCode");
                        if (code == ConsCode.SUCCESS) {
                            Gson gson = new Gson();
                            // The same reply string is parsed a second time, now into the full
                            // typed object.
                            matchDetailDao = gson.fromJson(result,MatchDetailDao.class);
                            //success
                            handler.sendEmptyMessage(RESULTSUCCESS);
                        }else {
                            handler.sendEmptyMessage(RESULTFAIL);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(RESULTFAIL);
                    }
                }else {
                    handler.sendEmptyMessage(RESULTFAIL);
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request that returns 1009 relabels the button as signed up. The click listener
        // already ignores that label.
        if (resultCode == 1009) {
            bt_baoming.setText("已经报名");
            bt_baoming.setClickable(false);
        }
    }

    /**
     * Reads matchDetailDao.matchItem directly. getItem and getItemId are stubs because the row
     * click indexes matchItem by position itself.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return matchDetailDao.matchItem == null ? 0 :matchDetailDao.matchItem.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder ;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(),R.layout.suzhou_child_match_item,null);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_full = (TextView) convertView.findViewById(R.id.tv_full);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The same fullness test as the row click: with total_num 20 and enroll_num 20 the row
            // turns grey and tv_full shows.
            if (matchDetailDao.matchItem != null && matchDetailDao.matchItem.size() > 0) {
                MatchDetailDao.MatchItemBean matchItemBean = matchDetailDao.matchItem.get(position);
                if (matchItemBean.total_num > matchItemBean.enroll_num) {
                    viewHolder.tv_title.setTextColor(Color.BLACK);
                    viewHolder.tv_full.setVisibility(View.GONE);
                }else {
                    viewHolder.tv_title.setTextColor(Color.GRAY);
                    viewHolder.tv_full.setVisibility(View.VISIBLE);
                }
                // A null title is shown as empty text.
                String title = matchItemBean.title == null ? "" : matchItemBean.title;
                viewHolder.tv_title.setText(title);
            }
            return convertView;
        }
    }

    /**
     * Kept as the tag of each inflated row, so a recycled row skips findViewById.
     */
    static class ViewHolder{
        TextView tv_title;
        TextView tv_full;
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog so it does not outlive the activity's window.
        if (mypdialog != null) mypdialog.dismiss();
        super.onDestroy();
    }
}
