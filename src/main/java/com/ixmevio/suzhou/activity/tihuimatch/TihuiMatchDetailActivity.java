/*
 * Shows one match's detail screen. The match id from the launching intent is posted to the details
 * endpoint on a background SafeThread, and the reply is parsed with Gson into tihuiDetailDao.
 * Results reach the UI only through handler messages: 2 for loaded, -1 for failed, 4/-4 for follow
 * and 3/-3 for unfollow. Message 2 fills the header, banner and HTML body, then sets the sign-up
 * button's label, colour and enabled state from the server status and the four parsed times
 * compared with the clock. The button's click handler reads that label back to decide what to do,
 * and a result code of 1009 from the sign-up flow marks the button as signed up.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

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
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.util.Base64;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.autolayout.AutoLinearLayout;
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
import org.xutils.x;

/**
 * Setup happens in onCreateSafe rather than onCreate, following SuZhouSafeActivity.
 */
public class TihuiMatchDetailActivity extends SuZhouSafeActivity {

    /**
     * Match id from the launching intent, 0 when the extra is absent; it is sent to the details
     * endpoint and put into the share text.
     */
    private int id;
    private HeaderLayout default_header;
    private ImageView iv_top;
    private WebView web_main;
    private Button bt_baoming;
    private ProgressDialog progressDialog;
    /**
     * Written by the loader thread before message 2 is sent, and null until a load succeeds, which
     * is why the topic tap checks it.
     */
    private TihuiDetailDao tihuiDetailDao;


    /**
     * All four are parsed with df in message 2, and now is taken at the same moment, so the button
     * state is decided once per load and does not change as time passes.
     */
    private Date startTime;
    private Date signStartTime;
    private Date signEndTime;
    private Date endTime;
    private Date now;
    private AutoLinearLayout line_topic;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_match_detail_layout);
        progressDialog = DrawUtils.makeProgressDialog(this, "加载中...");
        iv_top = (ImageView) findViewById(R.id.iv_top);
        default_header = (HeaderLayout) findViewById(R.id.default_header);
        id = this.getIntent().getIntExtra("id", 0);
        line_topic= (AutoLinearLayout) findViewById(R.id.line_topic);
        line_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the details arrive, or after a failed load, are ignored because
                // matchMain supplies the id passed on.
                if (tihuiDetailDao == null || tihuiDetailDao.matchMain == null) {
                    return;
                }
                Intent intent=new Intent(TihuiMatchDetailActivity.this,TihuiMatchTopicListActivity.class);
                intent.putExtra("id",tihuiDetailDao.matchMain.id);
                TihuiMatchDetailActivity.this.startActivity(intent);
            }
        });
        web_main = (WebView) findViewById(R.id.web_main);
        bt_baoming = (Button) findViewById(R.id.bt_baoming);
        // All views are bound before initData because the handler uses them when the reply
        // arrives.
        initData();
    }

    public void initData() {

        // Dismissed at the end of handleMessage whatever the message code.
        if (progressDialog != null) {

            progressDialog.show();
        }

        new SafeThread() {
            @Override
            public void runSafe() {

                try {
                    // The request carries only the match id as a form parameter.
                    List<NameValuePair> list = new ArrayList<>();
                    list.add(new BasicNameValuePair("id", "" + id));
                    String result = HttpUtils.post("http://match-service.example/match/matchDetails", list);
                    if (result != null) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            // A reply with no status field reads as -1 and is treated like any
                            // other non-success code.
                            int statusCode = jo.optInt(ConsCode.STATUSCODE, -1);
                            if (statusCode == ConsCode.SUCCESS) {
                                Gson gson = new Gson();
                                // The whole reply is mapped onto TihuiDetailDao, and the field is
                                // set before the message is sent, so the main thread sees it when
                                // message 2 runs.
                                tihuiDetailDao = gson.fromJson(result, TihuiDetailDao.class);
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(-1);
                            }

                        } catch (JSONException e) {
                            handler.sendEmptyMessage(-1);
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    // Network, JSON and Gson errors all end as message -1, so the user sees one
                    // generic failure toast and the progress dialog closes.
                    handler.sendEmptyMessage(-1);
                }

            }
        }.start();

    }


    /**
     * Built on the thread that creates the activity, so handleMessage runs on the main thread and
     * may touch views; background threads reach the UI only by sending codes here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:


                    // Header icons are set first, so follow and share work even if the date
                    // parsing below fails.
                    focuseAndSha();
                    TihuiDetailDao.MatchBean match = tihuiDetailDao.matchMain;
                    default_header.setBarTitle(match.title == null ? "" : match.title);
                    x.image().bind(iv_top, match.banner_img, DataApplication.getApp().imageOptions);
                    // The detail is HTML text loaded with a null base URL; a null detail gives an
                    // empty page.
                    web_main.loadDataWithBaseURL(null, match.detail == null ? "" : match.detail, "text/html", "UTF-8", null);

                    // Null time strings become empty strings, which df cannot parse.
                    String startDate = tihuiDetailDao.matchMain.start_time == null ? "" : tihuiDetailDao.matchMain.start_time;
                    String signStartDate = tihuiDetailDao.matchMain.sign_start == null ? "" : tihuiDetailDao.matchMain.sign_start;
                    String signEndDate = tihuiDetailDao.matchMain.sign_end == null ? "" : tihuiDetailDao.matchMain.sign_end;
                    String endDate = tihuiDetailDao.matchMain.end_time == null ? "" : tihuiDetailDao.matchMain.end_time;


                    // If any of the four strings fails to parse, the break leaves the outer
                    // switch: the button keeps its layout state, gets no click listener, and only
                    // the dialog dismissal runs.
                    try {
                        startTime = df.parse(startDate);
                        signStartTime = df.parse(signStartDate);
                        signEndTime = df.parse(signEndDate);
                        endTime = df.parse(endDate);
                        now = new Date();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        break;
                    }

                    // Status 0 and -1 share the sign-up window check, 1 uses the event window, and
                    // 2 and 10 give fixed disabled labels; any other value leaves the button
                    // untouched but it still gets the listener below.
                    switch (tihuiDetailDao.status) {
                        case 0:
                        case -1:
                            // Example: sign_start 09:00 and sign_end 18:00 on the same day. At
                            // 08:59 the button reads not started; at 09:00 now is not before sign
                            // start and is before sign end, so it is enabled; at 18:00 exactly
                            // now.before(signEndTime) is false and it reads ended.
                            if (now.before(signStartTime)) {
                                bt_baoming.setText("报名未开始");
                                bt_baoming.setBackgroundColor(Color.GRAY);
                                bt_baoming.setEnabled(false);
                            } else if (!now.before(signStartTime) && now.before(signEndTime)) {
                                // This is the only state that keeps the layout's own background;
                                // the others set gray.
                                bt_baoming.setText("报名");
                                bt_baoming.setEnabled(true);
                            } else {
                                bt_baoming.setText("报名已结束");
                                bt_baoming.setEnabled(false);
                                bt_baoming.setBackgroundColor(Color.GRAY);
                            }
                            break;
                        case 1:
                            // Start is inclusive and end exclusive, so at end_time exactly the
                            // event counts as over and the score check below decides the label.
                            if (!now.before(startTime) && now.before(endTime)) {
                                bt_baoming.setText("活动进行中");
                                bt_baoming.setEnabled(false);
                                bt_baoming.setBackgroundColor(Color.GRAY);
                            } else if (!now.before(endTime)) {
                                // A null or empty score means there is nothing to show, so the
                                // button stays disabled; otherwise it opens the score screen.
                                if (match.score == null || match.score.equals("")) {
                                    bt_baoming.setText("活动已结束");
                                    bt_baoming.setEnabled(false);
                                    bt_baoming.setBackgroundColor(Color.GRAY);
                                }else{
                                    bt_baoming.setText("查看报名结果");
                                    bt_baoming.setEnabled(true);
                                    bt_baoming.setBackgroundResource(R.drawable.orange_btn_sele);
                                }
                            } else {
                                // Reached when now is still before start_time.
                                bt_baoming.setText("已经报名");
                                bt_baoming.setEnabled(false);
                                bt_baoming.setBackgroundColor(Color.GRAY);
                            }
                            break;
                        case 2:
                            bt_baoming.setText("报名人数已满");
                            bt_baoming.setBackgroundColor(Color.GRAY);
                            bt_baoming.setEnabled(false);
                            break;
                        case 10:
                            bt_baoming.setText("待付款");
                            bt_baoming.setBackgroundColor(Color.GRAY);
                            bt_baoming.setEnabled(false);
                            break;
                    }


                    // Set again on every successful load. The action depends on the label text set
                    // above, so a change to any label string here needs the same change in these
                    // comparisons.
                    bt_baoming.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!bt_baoming.getText().toString().trim().equals("报名")) {
                                // Of the other labels only the view-result one does anything, and
                                // the rest are disabled, so their taps do not arrive.
                                if (bt_baoming.getText().toString().trim().equals("查看报名结果")) {
                                    Intent intent = new Intent(TihuiMatchDetailActivity.this, TihuiMatchScoreActivity.class);
                                    intent.putExtra("score",match.score);
                                   startActivity(intent);
                                }

                            } else {

                                // Sign-up needs a logged-in user; otherwise the login screen opens
                                // with a WhereToLogin tag and this screen stays as it is.
                                if (!LocalUtils.isSuZhouUserLogin()) {
                                    ToastUtils.toast(TihuiMatchDetailActivity.this, getString(R.string.need_login_tip));
                                    Intent intent = new Intent(TihuiMatchDetailActivity.this, SuzhouLoginActivity.class);
                                    intent.putExtra("WhereToLogin", "topicdital");
                                    TihuiMatchDetailActivity.this.startActivity(intent);
                                } else {

                                    // With no match items the notice screen opens at once with id
                                    // -1 and the whole match's price; with items the user first
                                    // picks one in a dialog.
                                    if (tihuiDetailDao.matchItems == null || tihuiDetailDao.matchItems.size() <= 0) {
                                        Intent intent = new Intent(TihuiMatchDetailActivity.this, TihuiMatchUserKnowActivity.class);
                                        intent.putExtra("match_id","" + tihuiDetailDao.matchMain.id);
                                        intent.putExtra("id","-1" );
                                        intent.putExtra("rule",tihuiDetailDao.matchMain.match_rule );
                                        intent.putExtra("price", "" + tihuiDetailDao.matchMain.price);
                                        intent.putExtra("name", tihuiDetailDao.matchMain.title);

                                        // Request code 500; onActivityResult checks only the
                                        // result code, 1009.
                                        startActivityForResult(intent, 500);
                                    } else {
                                        showDialog();
                                    }

                                }
                            }
                        }
                    });


                    break;
                // Follow state changes only after the server confirms, and the header icon is
                // swapped to match; on failure the flag is set back to its value before the
                // request.
                case 3://取消关注成功
                    tihuiDetailDao.attention = false;
                    default_header.initRightdoubleImage(R.drawable.coll_nor);
                    ToastUtils.toast("取消关注成功");
                    break;
                case -3://取消关注失败
                    // Cancelling failed, so the match is still followed.
                    tihuiDetailDao.attention = true;
                    ToastUtils.toast("取消关注失败");
                    break;
                case 4://关注成功
                    tihuiDetailDao.attention = true;
                    default_header.initRightdoubleImage(R.drawable.coll_pr);
                    ToastUtils.toast("关注成功");
                    break;
                case -4://关注失败
                    tihuiDetailDao.attention = false;
                    ToastUtils.toast("关注失败");
                    break;

                case -1:
                    ToastUtils.toast("获取数据失败！！");
                    break;
            }


            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }


    };


    /**
     * Used only on the main thread inside handleMessage; SimpleDateFormat keeps internal state and
     * must not be shared with the loader threads.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Needs tihuiDetailDao set, so it is called only from message 2.
     */
    private void focuseAndSha() {

        // The first icon shows the follow state when the header is built; later changes swap it
        // through messages 4 and 3.
        int collImgId = R.drawable.coll_nor;
        if (tihuiDetailDao.attention) {
            collImgId = R.drawable.coll_pr;
        } else {
            collImgId = R.drawable.coll_nor;
        }
        default_header.initRightdoubleImage(collImgId, R.drawable.shar_nor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!LocalUtils.isSuZhouUserLogin()) {
                    ToastUtils.toast(getApplicationContext(), getApplicationContext().getString(R.string.need_login_tip));
                    Intent intent = new Intent(TihuiMatchDetailActivity.this, SuzhouLoginActivity.class);
                    intent.putExtra("WhereToLogin", "topicmain");
                    TihuiMatchDetailActivity.this.startActivity(intent);

                } else {
                    // Chooses by the current flag, which changes only when the handler gets the
                    // reply, so a second tap before then sends the same request again.
                    if (tihuiDetailDao.attention) {
                        cancelFocucs();
                    } else {
                        focus();
                    }
                }

            }
        }, new View.OnClickListener() {//分享
            @Override
            public void onClick(View v) {
                if (!LocalUtils.isSuZhouUserLogin()) {
                    ToastUtils.toast(getApplicationContext(), getApplicationContext().getString(R.string.need_login_tip));
                    Intent intent = new Intent(TihuiMatchDetailActivity.this, SuzhouLoginActivity.class);
                    intent.putExtra("WhereToLogin", "topicmain");
                    TihuiMatchDetailActivity.this.startActivity(intent);

                } else {
                    // The share text puts the Base64 of competition- plus the match id between #
                    // marks, e.g. id 7 gives the Base64 of competition-7.
                    String tobat = "competition-" + id;
                    String encodingJson = Base64.encode(tobat.getBytes());
                    String shareText = "复制这条信息，打开→体汇← 即可看到【赛事详情】#" + encodingJson + "#";
                    new LocalUtils().Share(TihuiMatchDetailActivity.this, shareText);
                }
            }
        });
    }

    /**
     * Posts the match id from the loaded details, not the intent id, and reports 4 or -4; a null
     * reply or bad JSON counts as failure.
     */
    private void focus() {
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> list = new ArrayList<>();
                list.add(new BasicNameValuePair("id", "" + tihuiDetailDao.matchMain.id));

                String result = HttpUtils.post("http://match-service.example/match/addMatchAttention", list);
                if (result != null) {

                    try {
                        JSONObject jo = new JSONObject(result);
                        int statusCode = jo.optInt("statusCode", -1);
                        if (statusCode == ConsCode.SUCCESS) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(-4);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-4);
                    }
                } else {
                    handler.sendEmptyMessage(-4);
                }

            }
        }.start();
    }

    /**
     * Works like focus, but for unfollowing, and reports 3 or -3.
     */
    private void cancelFocucs() {
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> list = new ArrayList<>();
                list.add(new BasicNameValuePair("id", "" + tihuiDetailDao.matchMain.id));

                String result = HttpUtils.post("http://match-service.example/match/removeMatchAttention", list);
                if (result != null) {

                    try {
                        JSONObject jo = new JSONObject(result);
                        int statusCode = jo.optInt("statusCode", -1);
                        if (statusCode == ConsCode.SUCCESS) {
                            handler.sendEmptyMessage(3);
                        } else {
                            handler.sendEmptyMessage(-3);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-3);
                    }
                } else {
                    handler.sendEmptyMessage(-3);
                }

            }
        }.start();
    }


    /**
     * Called from the sign-up click only when matchItems is non-empty, so the dialog branch is the
     * one taken from there.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        View view = View.inflate(getApplicationContext(), R.layout.suzhou_dia_match, null);
        ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        ListView lv_main = (ListView) view.findViewById(R.id.lv_main);

        if (tihuiDetailDao.matchItems != null && tihuiDetailDao.matchItems.size() > 0) {
            lv_main.setAdapter(new MyAdapter());
            // Touches outside do not close the dialog; it closes from the cancel icon or after an
            // item tap.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setView(view);
            alertDialog.show();
        } else {
            // This branch passes the match id as id and sends no match_id extra, unlike the
            // no-items path in the click handler.
            Intent intent = new Intent(TihuiMatchDetailActivity.this, TihuiMatchUserKnowActivity.class);
            intent.putExtra("id", "" + tihuiDetailDao.matchMain.id);
            intent.putExtra("rule",tihuiDetailDao.matchMain.match_rule );
            intent.putExtra("price", "" + tihuiDetailDao.matchMain.price);
            intent.putExtra("name", tihuiDetailDao.matchMain.title);

            startActivityForResult(intent, 500);
        }


        // Position i indexes matchItems directly, in the same order as the adapter rows.
        lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(TihuiMatchDetailActivity.this, TihuiMatchUserKnowActivity.class);
                if (tihuiDetailDao.matchItems != null && tihuiDetailDao.matchItems.size() > 0) {
                    TihuiDetailDao.MatchItemsBean matchItemBean = tihuiDetailDao.matchItems.get(i);
                    // Full items open nothing: with total_num 20 and enroll_num 20 the test fails
                    // and only the dialog is dismissed. With 19 enrolled it opens the notice
                    // screen with that item's id, price and title plus the match id.
                    if (matchItemBean.total_num > matchItemBean.enroll_num){
                        intent.putExtra("id", "" + matchItemBean.id);
                        intent.putExtra("match_id","" + tihuiDetailDao.matchMain.id);
                        intent.putExtra("rule",tihuiDetailDao.matchMain.match_rule );
                        intent.putExtra("price", "" + matchItemBean.match_item_money);
                        intent.putExtra("name", matchItemBean.title);
                        startActivityForResult(intent, 500);
                    }
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }

                }
            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
    }


    /**
     * Lists matchItems in order and reads them from tihuiDetailDao, not through getItem; getCount
     * assumes the list is non-null, which holds because the adapter is set only when it is
     * non-empty.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tihuiDetailDao.matchItems.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder = null;

            // Recycled rows reuse the holder stored in the tag, so both branches of the full test
            // below must set colour and visibility to clear the previous row's state.
            if (view == null) {

                holder = new ViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.suzhou_child_match_item, null);
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.tv_full = (TextView) view.findViewById(R.id.tv_full);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            TihuiDetailDao.MatchItemsBean matchItemBean = tihuiDetailDao.matchItems.get(i);

            // Same full test as the item click: enroll_num equal to or above total_num shows the
            // row in gray with the full marker visible.
            if (matchItemBean.total_num > matchItemBean.enroll_num){
                holder.tv_title.setTextColor(Color.BLACK);
                holder.tv_full.setVisibility(View.GONE);
            }else{
                holder.tv_title.setTextColor(Color.GRAY);
                holder.tv_full.setVisibility(View.VISIBLE);
            }

            holder.tv_title.setText(matchItemBean.title == null ? "" : matchItemBean.title);

            return view;
        }
    }


    /**
     * Static, so holders keep no reference to the adapter or activity.
     */
    static class ViewHolder {
        TextView tv_title;
        TextView tv_full;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1009 from the sign-up flow marks the button as signed up, a label the click
        // handler ignores; other result codes leave it as it was.
        if (resultCode == 1009) {
            bt_baoming.setText("已经报名");
            bt_baoming.setEnabled(false);
            bt_baoming.setBackgroundColor(Color.GRAY);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from staying attached to a destroyed window
        // while a load is still running.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
