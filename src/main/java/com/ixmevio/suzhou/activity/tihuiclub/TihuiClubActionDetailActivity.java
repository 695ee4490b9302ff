/*
 * Shows one club activity's details and decides what the sign-up button says and whether it can be
 * tapped. onCreateSafe binds the views, wires two click listeners and calls getDetail. getDetail
 * posts the activity id on a background SafeThread, turns a successful reply into
 * tihuiClubActionDetailDao with Gson, and sends message 1 (success) or -1 (failure) to the
 * handler. The handler fills the views, parses the three dates, and chooses the button state from
 * the server status and the current time. It also stores users for the player list screen. The
 * sign-up click reads tihuiClubActionDetailDao, so it does nothing until a load has succeeded.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.activity.tihuiclub.adapter.TihuiClubActionDetailPlayerAdapter;
import com.ixmevio.suzhou.autolayout.AutoLinearLayout;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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

public class TihuiClubActionDetailActivity extends SuZhouSafeActivity {

    /**
     * Horizontal strip of joined players. It gets an adapter only when the loaded user list is
     * non-empty.
     */
    private RecyclerView rc_main;
    /**
     * Null until message 1 is handled. At click time it is handed to the player list screen
     * through a static field, so a click before loading passes null.
     */
    private List<TihuiClubActionDetailDao.UsersBean> users;
    /**
     * Falls back to -1 when the intent has no "id" extra. The value is sent to the server
     * unchanged.
     */
    private int id;
    /**
     * Written by the background thread before message 1 is sent, and read by the handler and the
     * sign-up click. It stays null after any failed load.
     */
    private TihuiClubActionDetailDao tihuiClubActionDetailDao;
    private ImageView iv_top;
    private TextView tv_title;
    private TextView tv_price;
    private TextView tv_time;
    private TextView tv_during;
    private TextView tv_address;
    private TextView tv_name;
    private TextView tv_detail;
    private Button bt_baoming;
    private AutoLinearLayout ll_join_player;
    /**
     * These three dates stay null if their text never parses. A null signEndDate is treated as
     * sign-up still open.
     */
    private Date signEndDate;
    private Date now;
    private Date startDate;
    private Date endDate;

    /**
     * Server times must match this full pattern (date, then time with seconds) or parsing throws.
     * It is used only from the handler.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private ProgressDialog progressDialog;
    /**
     * Set in onDestroy so that replies arriving afterwards leave the views alone.
     */
    private boolean destroyed;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_club_action_detail_layout);
        setBarTitle("活动详情");
        // Created before getDetail so that getDetail can show it straight away.
        progressDialog = DrawUtils.makeProgressDialog(this, "加载中...");

        id = getIntent().getIntExtra("id", -1);
        rc_main = (RecyclerView) findViewById(R.id.rc_main);
        iv_top = (ImageView) findViewById(R.id.iv_top);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_during = (TextView) findViewById(R.id.tv_during);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        bt_baoming = (Button) findViewById(R.id.bt_baoming);
        ll_join_player = (AutoLinearLayout) findViewById(R.id.ll_join_player);
        // Without this the horizontal list would take nested scroll events away from the enclosing
        // scroll container.
        rc_main.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rc_main.setLayoutManager(linearLayoutManager);
        ll_join_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TihuiClubActionDetailActivity.this, TihuiClubPlayerListActivity.class);
                // Read at click time, so the player screen gets whatever list the last successful
                // load stored.
                ActivityUtil.actionusers = users;
                intent.putExtra("flag", 1);
                startActivity(intent);
            }
        });

        //报名
        bt_baoming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest gets a toast and the login screen, with "topicmain" telling it where the
                // login came from.
                if (!LocalUtils.isUserLogin(TihuiClubActionDetailActivity.this)) {
                    ToastUtils.toast(TihuiClubActionDetailActivity.this, getString(R.string.need_login_tip));

                    final Intent mintent = new Intent(TihuiClubActionDetailActivity.this, SuzhouLoginActivity.class);
                    mintent.putExtra("WhereToLogin", "topicmain");
                    startActivity(mintent);
                } else {
                    // Ignores taps until details have loaded, because the extras below read the
                    // loaded object.
                    if (tihuiClubActionDetailDao == null) {
                        return;
                    }
                    Intent intent = new Intent(TihuiClubActionDetailActivity.this, TihuiClubActionUserKnowActivity.class);
                    // Id and price travel as strings. A price of 30.0 is sent as "30.0".
                    intent.putExtra("id", id + "");
                    intent.putExtra("price", tihuiClubActionDetailDao.clubActivityDetails.activity_price+"");
                    intent.putExtra("rule", tihuiClubActionDetailDao.clubActivityDetails.sign_rule);
                    intent.putExtra("title", tihuiClubActionDetailDao.clubActivityDetails.title);
                    // The reply is handled in onActivityResult, which checks only the result code,
                    // not this request code.
                    startActivityForResult(intent, 100);
                }
            }
        });
        getDetail();
    }

    private void join() {
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("", ""));
                String result = HttpUtils.post("http://api.example", pairs, false);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.optInt("statusCode", -1);
                        if (statusCode == ConsCode.SUCCESS) {
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(-2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-2);
                    }
                } else {
                    handler.sendEmptyMessage(-2);
                }
            }
        }.start();
    }

    /**
     * Success needs three things: a non-null reply, valid JSON, and statusCode equal to
     * ConsCode.SUCCESS. A missing statusCode defaults to -1 and counts as failure.
     */
    private void getDetail() {

        if (progressDialog != null) {
            progressDialog.show();
        }
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair("activity_id", id + ""));
                String result = HttpUtils.post("http://api.example/club/activityDetails", pairs, false);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.optInt("statusCode", -1);
                        if (statusCode == ConsCode.SUCCESS) {
                            Gson gson = new Gson();
                            // The whole reply is parsed again by Gson. The field is assigned
                            // before the message is sent so the handler sees the new object.
                            tihuiClubActionDetailDao = gson.fromJson(result, TihuiClubActionDetailDao.class);
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();

    }

    /**
     * Runs on the thread that created the activity. The dialog is dismissed after every message
     * that arrives before destroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Returns before the dismiss at the end. onDestroy has already dismissed the dialog.
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // The banner is not cached in memory or on disk. The error drawable shows when
                    // the banner is missing or fails to load.
                    Glide.with(TihuiClubActionDetailActivity.this)
                            .load(tihuiClubActionDetailDao.clubActivityDetails.banner_img == null ? "sdfsdf" : tihuiClubActionDetailDao.clubActivityDetails.banner_img).skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop().error(R.drawable.replace)
                            .priority(Priority.NORMAL).crossFade()
                            .into(iv_top);
                    tv_title.setText(tihuiClubActionDetailDao.clubActivityDetails.title == null ? "" : tihuiClubActionDetailDao.clubActivityDetails.title);
                    // The double is concatenated as is, so 30.0 shows as "30.0元".
                    tv_price.setText(tihuiClubActionDetailDao.clubActivityDetails.activity_price + "元");
                    tv_time.setText(tihuiClubActionDetailDao.clubActivityDetails.sign_end);
                    tv_during.setText(tihuiClubActionDetailDao.clubActivityDetails.start_time + "至" + tihuiClubActionDetailDao.clubActivityDetails.end_time);
                    tv_address.setText(tihuiClubActionDetailDao.clubActivityDetails.club_adress);
                    tv_name.setText(tihuiClubActionDetailDao.clubActivityDetails.activity_details);
                    tv_detail.setText(tihuiClubActionDetailDao.clubActivityDetails.activity_synopsis);

                    // Nulls are replaced before parsing, so df.parse is never handed null.
                    String startstr = tihuiClubActionDetailDao.clubActivityDetails.start_time == null ? "" : tihuiClubActionDetailDao.clubActivityDetails.start_time;
                    String joinend = tihuiClubActionDetailDao.clubActivityDetails.sign_end == null ? "" : tihuiClubActionDetailDao.clubActivityDetails.sign_end;
                    String endstr = tihuiClubActionDetailDao.clubActivityDetails.end_time == null ? "" : tihuiClubActionDetailDao.clubActivityDetails.end_time;
                    // Parsing stops at the first failure. Later dates keep their earlier
                    // values.
                    now = new Date();
                    try {
                        startDate = df.parse(startstr);
                        signEndDate = df.parse(joinend);
                        endDate = df.parse(endstr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Only statuses -1, 0, 1, 2 and 10 change the button. Any other status leaves
                    // it in its layout state.
                    switch (tihuiClubActionDetailDao.status) {
                        case -1:
                        case 0:
                            // Sign-up is open only strictly before the sign-up deadline. At the
                            // exact deadline it reads "sign-up ended".
                            if (signEndDate == null || now.before(signEndDate)) {
                                bt_baoming.setText("报名");
                                bt_baoming.setEnabled(true);
                            } else {
                                bt_baoming.setText("报名已结束");
                                bt_baoming.setEnabled(false);
                                bt_baoming.setBackgroundColor(Color.GRAY);

                            }
                            break;
                        case 1:
                            // Example with start 10:00 and end 12:00: at 11:00 the button reads
                            // "in progress", at 12:00 or later "activity ended", and at 9:00
                            // "already signed up". If either date is null, the first branch runs,
                            // and it reports "ended" only when endDate is known and has passed.
                            if (startDate == null || endDate == null || now.before(startDate) || !now.before(endDate)) {
                                if (endDate != null && !now.before(endDate)) {
                                    bt_baoming.setText("活动已结束");
                                    bt_baoming.setEnabled(false);
                                } else {
                                    bt_baoming.setText("已经报名");
                                    bt_baoming.setEnabled(false);
                                }
                            } else {
                                bt_baoming.setText("活动进行中");
                                bt_baoming.setEnabled(false);
                            }
                            // All three outcomes for status 1 share the gray background.
                            bt_baoming.setBackgroundColor(Color.GRAY);
                            break;
                        case 2:
                            bt_baoming.setText("报名人数已满");
                            bt_baoming.setBackgroundColor(Color.GRAY);
                            bt_baoming.setEnabled(false);
                            break;
                        case 10:
                            bt_baoming.setText("待付款");
                            bt_baoming.setEnabled(false);
                            bt_baoming.setBackgroundColor(Color.GRAY);
                            break;

                    }
                    users = tihuiClubActionDetailDao.users;
                    // With no users the player row is hidden, so it cannot be tapped. Otherwise
                    // each load replaces the adapter.
                    if (users != null && users.size() > 0) {
                        rc_main.setAdapter(new TihuiClubActionDetailPlayerAdapter(
                                TihuiClubActionDetailActivity.this, users));
                    } else {
                        ll_join_player.setVisibility(View.GONE);
                    }
                    break;
                case -1:
                    // After a failure the button keeps its layout state and taps on it are
                    // ignored, since no details object exists.
                    ToastUtils.toast("获取数据失败");
                    break;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning screen with result code 1002 marks the user as signed up without reloading
        // the details.
        if (resultCode == 1002) {
            bt_baoming.setText("已经报名");
            bt_baoming.setEnabled(false);
            bt_baoming.setBackgroundColor(Color.GRAY);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Set before super so that messages still queued after this point are dropped by the
        // handler.
        destroyed = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
