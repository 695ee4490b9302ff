/*
 * Shows one club's detail page: its banner, name, member count, address, creation time, an HTML
 * introduction, a horizontal strip of members and a podium of up to three daily step leaders. It
 * also lets the user apply to join, leave, or open the sub-club, activity, member, ranking and
 * topic screens. Intent extras choose between a top-level club and a sub-club, and that choice
 * sets which endpoints and parameters each request uses. Each network call runs on a SafeThread,
 * stores its parsed result in a field and posts a code to the UI-thread handler, which fills the
 * views and dismisses the progress dialog.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.activity.tihuiclub.adapter.TihuiClubDetailPlayerAdapter;
import com.ixmevio.suzhou.autolayout.AutoLinearLayout;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick switch serves every tappable row and the apply
 * button; the exit action in the header has its own listener.
 */
public class TihuiClubDetailActivity extends SafeActivity implements View.OnClickListener {

    /**
     * Club id from the "id" extra, or -1 if absent. For a sub-club it is the sub-club's own id,
     * and its parent comes from parent_id.
     */
    private int id;
    private ImageView iv_top;
    private RecyclerView rc_main;
    private TextView tv_name,tv_add,tv_num,tv_time;
    private CircularImage circularImage1,circularImage2,circularImage3;
    private TextView tv_name1,tv_name2,tv_name3,tv_score1,tv_score2,tv_score3;
    /**
     * 1 marks a sub-club and any other value a top-level club. It decides which detail endpoint is
     * called and how club_id and son_id are filled in getRank, joinClub and exitClub.
     */
    private int is_son;
    /**
     * 0 means the user is not a member, so the apply row stays and the topic row is hidden. Any
     * other value, including the -1 default, is treated as a member: the apply row is hidden and
     * an exit action is added.
     */
    private int is_member;
    private AutoLinearLayout ll_child_club,ll_club_rank,ll_second,ll_first,ll_third,ll_club_topic;
    private HeaderLayout default_header;
    private AutoLinearLayout ll_club_player,ll_yincang,ll_commit;
    /**
     * Daily ranking written by the getRank worker thread before it posts 100. It stays null until
     * that succeeds, and the ranking click handler reads it without a null check.
     */
    private TihuiClubDetailRank tihuiClubDetailRank;
    private WebView wv_content;
    /**
     * Club detail written by getDetail or getSonDetail before posting 1. joinClub, the child-club
     * and topic clicks and the dialog-dismiss rule all test it for null.
     */
    private TihuiClubDetailDao tihuiClubDetailDao;
    private ProgressDialog progressDialog;
    private Button bt_requset;
    /**
     * Parent club id for a sub-club. It is sent as father_id, as club_id when joining or leaving,
     * and forwarded to the topic list. It is -1 when the extra is missing.
     */
    private int parent_id;
    /**
     * Members from the last loaded detail. onClick hands them to the member list screen through a
     * static field, so it is null if tapped before the detail arrives.
     */
    private List<TihuiClubDetailDao.UsersBean> users;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        // Lollipop and newer get one layout and older releases another. Both must declare every id
        // looked up below, or the casts and listener calls will fail.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.tihui_club_detail_layout);
        } else {
            setContentView(R.layout.tihui_club_detail_dibanben_layout);
        }
        rc_main = (RecyclerView)findViewById(R.id.rc_main);
        progressDialog = DrawUtils.makeProgressDialog(this,"加载中...");
        ll_child_club = (AutoLinearLayout)findViewById(R.id.ll_child_club);
        AutoLinearLayout ll_club_action = (AutoLinearLayout)findViewById(R.id.ll_club_action);
        default_header = (HeaderLayout)findViewById(R.id.default_header);
        ll_club_rank = (AutoLinearLayout)findViewById(R.id.ll_club_rank);
        ll_club_topic = (AutoLinearLayout)findViewById(R.id.ll_club_topic);
        ll_second = (AutoLinearLayout)findViewById(R.id.ll_second);
        ll_first = (AutoLinearLayout)findViewById(R.id.ll_first);
        ll_third = (AutoLinearLayout)findViewById(R.id.ll_third);
        ll_yincang = (AutoLinearLayout)findViewById(R.id.ll_yincang);
        ll_commit = (AutoLinearLayout)findViewById(R.id.ll_commit);
        ll_club_player = (AutoLinearLayout)findViewById(R.id.ll_club_player);
        bt_requset = (Button)findViewById(R.id.bt_requset);
        iv_top = (ImageView)findViewById(R.id.iv_top);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_add = (TextView)findViewById(R.id.tv_add);
        tv_num = (TextView)findViewById(R.id.tv_num);
        tv_time = (TextView)findViewById(R.id.tv_time);
        wv_content = (WebView)findViewById(R.id.wv_content);
        circularImage1 = (CircularImage)findViewById(R.id.circularImage1);
        circularImage2 = (CircularImage)findViewById(R.id.circularImage2);
        circularImage3 = (CircularImage)findViewById(R.id.circularImage3);
        tv_name1 = (TextView)findViewById(R.id.tv_name1);
        tv_name2= (TextView)findViewById(R.id.tv_name2);
        tv_name3= (TextView)findViewById(R.id.tv_name3);
        tv_score1= (TextView)findViewById(R.id.tv_score1);
        tv_score2= (TextView)findViewById(R.id.tv_score2);
        tv_score3= (TextView)findViewById(R.id.tv_score3);

        ll_child_club.setOnClickListener(this);
        ll_club_action.setOnClickListener(this);
        bt_requset.setOnClickListener(this);
        ll_club_rank.setOnClickListener(this);
        ll_club_player.setOnClickListener(this);
        ll_club_topic.setOnClickListener(this);
        // Turns off nested scrolling for the member strip so its scroll events are not passed up
        // to the enclosing scrolling parent.
        rc_main.setNestedScrollingEnabled(false);

        // Lays the member avatars out horizontally, left to right (reverseLayout false).
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        rc_main.setLayoutManager(linearLayoutManager);
        Intent intent = getIntent();
        // Each extra defaults to -1 when the caller leaves it out. A -1 is_son means top level and
        // a -1 is_member means member, following the checks below.
        id = intent.getIntExtra("id", -1);
        is_son = intent.getIntExtra("is_son",-1);
        is_member = intent.getIntExtra("is_member",-1);
        parent_id = intent.getIntExtra("parent_id",-1);
        default_header.setBarTitle("俱乐部");

        // Chooses between visitor and member controls before any data loads. Members get a
        // 15-point "exit" text in the header that calls exitClub directly.
        if(is_member == 0){
            ll_club_topic.setVisibility(View.GONE);
        }else {
            ll_yincang.setVisibility(View.GONE);
            ll_commit.setVisibility(View.GONE);
            default_header.initRightText("退出", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitClub();
                }
            },15.0F);
        }

        // A sub-club hides the sub-club row, because it has no children of its own, and fetches
        // through getSonDetail. A top-level club uses getDetail. Either way the ranking is
        // requested in parallel, so the handler may get 1 and 100 in either order.
        if(is_son == 1){
            ll_child_club.setVisibility(View.GONE);
            getSonDetail();
        }else{
            getDetail();
        }
        getRank();
    }

    /**
     * Requests the daily ranking with rankType 0. On a success status code it parses the whole
     * response into tihuiClubDetailRank and posts 100. A null response, any other status or a JSON
     * error posts -100, which hides the ranking row.
     */
    private void getRank() {
        // Shows the shared dialog only if the activity is alive and the dialog is not already up,
        // so the parallel detail and rank calls don't show it twice.
        if(!isFinishing()&&progressDialog!=null&&!progressDialog.isShowing()){
            progressDialog.show();
        }
        new SafeThread(){
            @Override
            protected void runSafe() {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("rankType", "0"));
                pairs.add(new BasicNameValuePair("clubId",id+""));
                // The ranking endpoint takes the club id in both fields for a sub-club and "-1" as
                // son_id for a top-level club. For example, sub-club 42 sends clubId=42 and
                // son_id=42, while top-level club 7 sends clubId=7 and son_id=-1.
                pairs.add(new BasicNameValuePair("son_id",is_son == 1?id+"":"-1"));
                String result = HttpUtils.post("http://api.club-service.example/walk/getClubDayRank", pairs);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing statusCode reads as -1, so it counts as a failure unless
                        // ConsCode.SUCCESS is itself -1.
                        int statusCode = jsonObject.optInt("statusCode", -1);
                        if (statusCode == ConsCode.SUCCESS) {
                            Gson gson = new Gson();
                            tihuiClubDetailRank = gson.fromJson(result, TihuiClubDetailRank.class);
                            handler.sendEmptyMessage(100);
                        } else {
                            handler.sendEmptyMessage(-100);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-100);
                    }

                } else {
                    handler.sendEmptyMessage(-100);
                }
            }
        }.start();
    }

    /**
     * Loads a top-level club's detail by id. Either accepted status parses into tihuiClubDetailDao
     * and posts 1. Anything else, including a JSON error or any other exception, posts -1, so the
     * handler always gets exactly one message from this thread.
     */
    private void getDetail() {
        if(!isFinishing()&&progressDialog!=null&&!progressDialog.isShowing()){
            progressDialog.show();
        }
        new SafeThread(){
            @Override
            public void runSafe() {
                try {
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("id",id+""));
                    String responseStr = HttpUtils.post("http://api.club-service.example/club/details", pairs, true);
                    if (responseStr != null) {
                        try {
                            JSONObject jo = new JSONObject(responseStr);
                            // status 0 and -4 both carry club details
                            if (jo.optInt(ConsCode.STATUSCODE, -1) == ConsCode.SUCCESS
                                    || jo.optInt(ConsCode.STATUSCODE, -1) == ConsCode.ERR_INVALID_USER) {
                                Gson gson = new Gson();
                                tihuiClubDetailDao = gson.fromJson(responseStr, TihuiClubDetailDao.class);
                                // Message 1 must be sent after the field is assigned, because the
                                // handler reads tihuiClubDetailDao.clubDetails at once.
                                handler.sendEmptyMessage(1);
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
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * Loads a sub-club's detail with father_id set to parent_id and son_id set to the sub-club id.
     * Unlike getDetail, only ConsCode.SUCCESS counts as success. It posts the same 1 and -1 codes,
     * so the handler draws both kinds of club the same way.
     */
    private void getSonDetail() {
        if(!isFinishing()&&progressDialog!=null&&!progressDialog.isShowing()){
            progressDialog.show();
        }
        new SafeThread(){
            @Override
            public void runSafe() {
                try {
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("father_id",parent_id+""));
                    pairs.add(new BasicNameValuePair("son_id",id+""));
                    String responseStr = HttpUtils.post("http://api.club-service.example/club/sonClubDetails", pairs, true);
                    if (responseStr != null) {
                        try {
                            JSONObject jo = new JSONObject(responseStr);
                            if (jo.optInt(ConsCode.STATUSCODE, -1) == ConsCode.SUCCESS) {
                                Gson gson = new Gson();
                                tihuiClubDetailDao = gson.fromJson(responseStr, TihuiClubDetailDao.class);
                                handler.sendEmptyMessage(1);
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
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }


    /**
     * Sends each tapped row to its screen. The sub-club and topic rows do nothing until the detail
     * has loaded, while the member and ranking rows do not check first.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_child_club://子俱乐部
                // The break only leaves the switch, so a tap before the detail arrives is ignored
                // instead of opening an empty list.
                if(tihuiClubDetailDao == null) break;
            Intent intent = new Intent(this,TihuiChildListActivity.class);
                intent.putExtra("id",tihuiClubDetailDao.clubDetails.id);
                startActivity(intent);
                break;
            case R.id.ll_club_action://俱乐部活动
                Intent intent1 = new Intent(this,TihuiActionListActivity.class);
                intent1.putExtra("club_id",id);
                intent1.putExtra("is_member",is_member);
                startActivity(intent1);

                break;

            case R.id.ll_club_player://成员列表
                Intent intent3 = new Intent(this,TihuiClubPlayerListActivity.class);
                // The member list is passed through a static field on ActivityUtil, not as an
                // intent extra. The next screen sees whatever was stored last, which is null if no
                // detail has loaded.
                ActivityUtil.users = users;
                startActivity(intent3);
                break;


            case R.id.ll_club_rank://排行榜
                // The full ranking opens only if there are at least two entries. With one or none,
                // the row is disabled and later taps do nothing. For example, a single-entry list
                // disables the row on the first tap.
                if(tihuiClubDetailRank.list.list.size() > 1){
                    Intent intent2 = new Intent(this,TihuiClubRankListActivity.class);
                    intent2.putExtra("clubId", tihuiClubDetailDao.clubDetails.id+"");
                    // A parent_id of 0 in the loaded detail marks a top-level club, which gets
                    // son_id "-1". Otherwise the club's own id is sent, matching the convention in
                    // getRank.
                    intent2.putExtra("son_id",tihuiClubDetailDao.clubDetails.parent_id==0?"-1":tihuiClubDetailDao.clubDetails.id+"");
                    startActivity(intent2);
                }else{
                    ll_club_rank.setEnabled(false);
                }
                break;
            case R.id.bt_requset://申请
                // Users who are not logged in are sent to the login screen, tagged with a
                // "WhereToLogin" extra, and no request is made.
                boolean userLogin = LocalUtils.isUserLogin(this);
                if(!userLogin){
                    ToastUtils.toast(this,getString(R.string.need_login_tip));
                    Intent intent5 = new Intent(this, SuzhouLoginActivity.class);
                    intent5.putExtra("WhereToLogin", "topicmain");
                    startActivity(intent5);
                }else{
                    // Disabled to block repeat applications while the request runs. The handler
                    // re-enables it after every message, not just join results.
                    bt_requset.setEnabled(false);
                    joinClub();
                }
                break;
            case R.id.ll_club_topic://俱乐部话题
                if(tihuiClubDetailDao == null) break;
                Intent intent4 = new Intent(this,TihuiClubTopicListActivity.class);
                 // Top-level clubs pass only their id. Sub-clubs also pass father_id so the topic
                 // list can find the sub-club under its parent.
                 if(is_son == 0){
                     intent4.putExtra("id",tihuiClubDetailDao.clubDetails.id);
                 }else {
                     intent4.putExtra("father_id",parent_id);
                     intent4.putExtra("id",tihuiClubDetailDao.clubDetails.id);
                 }
                startActivity(intent4);
                break;
        }
    }

    /**
     * Applies to join the club. On success it posts 3, for an earlier application (status -16) it
     * posts -16, and for any other failure, including a detail not yet loaded, it posts -3.
     */
    private void joinClub() {
        new SafeThread(){
            @Override
            protected void runSafe() {
                // The request needs clubDetails.id, so it fails with -3 right away if the detail
                // has not loaded. That message still re-enables the apply button.
                if(tihuiClubDetailDao == null){
                    handler.sendEmptyMessage(-3);
                    return;
                }
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                // For a sub-club, son_id is the sub-club's id from the loaded detail and club_id
                // is the parent. For a top-level club, son_id is "-1" and club_id is the club's
                // own id.
                if(is_son == 1){
                    pairs.add(new BasicNameValuePair("son_id",tihuiClubDetailDao.clubDetails.id+""));
                    pairs.add(new BasicNameValuePair("club_id",parent_id+""));
                }else{
                    pairs.add(new BasicNameValuePair("son_id","-1"));
                    pairs.add(new BasicNameValuePair("club_id",tihuiClubDetailDao.clubDetails.id+""));
                }
                String result = HttpUtils.post("http://api.club-service.example/club/joinClub", pairs,false);
                if (result != null) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (jo.optInt("statusCode", -1) == ConsCode.SUCCESS) {
                            handler.sendEmptyMessage(3);
                        }else if(jo.optInt("statusCode", -1) == -16) {
                            handler.sendEmptyMessage(-16);
                        }else{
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
     * Leaves the club, with ids built only from the intent extras, so it works before the detail
     * loads. Success posts 200 and any failure posts -200.
     */
    public void exitClub() {
        new SafeThread(){
            @Override
            protected void runSafe() {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                // For sub-club 42 under parent 7, this sends club_id=7 and son_id=42. For
                // top-level club 7 it sends club_id=7 and son_id=-1.
                pairs.add(new BasicNameValuePair("club_id",is_son==1?parent_id+"":id+""));
                pairs.add(new BasicNameValuePair("son_id",is_son==1?id+"":"-1"));
                String result = HttpUtils.post("http://api.club-service.example/club/quitClub", pairs, false);
                if (result != null) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (jo.optInt("statusCode", -1) == ConsCode.SUCCESS) {
                            handler.sendEmptyMessage(200);
                        } else{
                            handler.sendEmptyMessage(-200);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-200);
                    }
                } else {
                    handler.sendEmptyMessage(-200);
                }
            }
        }.start();
    }




    /**
     * A Handler built with no looper while the activity is constructed, so it runs on the main
     * thread. Every view update and dialog dismissal goes through here. Worker threads only post
     * message codes after writing the shared result fields.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:

                    // Loads the banner with both memory and disk caching off, so it is fetched
                    // fresh each time the detail loads, with R.drawable.replace shown if loading
                    // fails.
                    Glide.with(DataApplication.getApp())
                            .load(tihuiClubDetailDao.clubDetails.banner_img==null? "sdfsdf":tihuiClubDetailDao.clubDetails.banner_img)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .error(R.drawable.replace)
                            .priority(Priority.NORMAL)
                            .crossFade().into(iv_top);
                    tv_name.setText(tihuiClubDetailDao.clubDetails.title);
                    tv_num.setText("成员人数："+tihuiClubDetailDao.clubDetails.sign_num);
                    tv_add.setText(tihuiClubDetailDao.clubDetails.club_adress);
                    tv_time.setText(tihuiClubDetailDao.clubDetails.create_time+"创建");
                    setBarTitle(tihuiClubDetailDao.clubDetails.title==null?"俱乐部": tihuiClubDetailDao.clubDetails.title);
                    // The introduction is HTML from the server, loaded with no base URL as UTF-8
                    // text/html.
                    wv_content.loadDataWithBaseURL(null,tihuiClubDetailDao.clubDetails.club_synopsis,"text/html","UTF-8",null);
                    // Keeps the members for the member-list click. With no members the whole
                    // member row is hidden. Otherwise a new adapter is set each time, so a reload
                    // after leaving replaces the strip.
                    users = tihuiClubDetailDao.users;
                    if(users == null || users.size() <=0){
                        ll_club_player.setVisibility(View.GONE);
                    }else{
                        TihuiClubDetailPlayerAdapter tihuiClubDetailPlayerAdapter = new TihuiClubDetailPlayerAdapter(TihuiClubDetailActivity.this,users);
                        rc_main.setAdapter(tihuiClubDetailPlayerAdapter);
                    }

                    break;
                case 100:
                    // A null or empty list hides the ranking row. Otherwise the row is shown,
                    // which matters if an earlier -100 had hidden it.
                    if(tihuiClubDetailRank.list.list == null || tihuiClubDetailRank.list.list.size() <=0){
                        ll_club_rank.setVisibility(View.GONE);
                    }else{
                        ll_club_rank.setVisibility(View.VISIBLE);
                        int size = tihuiClubDetailRank.list.list.size();
                        // Fills the podium by size. With 1 entry, the second and third slots go
                        // invisible. With 2, only the third does. Any size of 3 or more shows the
                        // first three and ignores the rest.
                        switch (size){
                            case 1:
                                // INVISIBLE, not GONE, so the empty podium slots keep their space
                                // and the first-place slot stays in its layout position.
                                ll_second.setVisibility(View.INVISIBLE);
                                ll_third.setVisibility(View.INVISIBLE);
                                TihuiClubDetailRank.ListBean.ListBeans listBeans = tihuiClubDetailRank.list.list.get(0);
                                tv_name1.setText(""+listBeans.nickname);
                                tv_score1.setText(listBeans.step + "步");
                                Glide.with(DataApplication.getApp())
                                        .load(listBeans.head_img==null? "sdfsdf":listBeans.head_img)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade().into(circularImage1);
                                break;
                            // Two entries fill slots one and two from indexes 0 and 1. The second
                            // slot is not touched, so it keeps the visibility set in the layout.
                            case 2:
                                ll_third.setVisibility(View.INVISIBLE);
                                TihuiClubDetailRank.ListBean.ListBeans listBeans1 = tihuiClubDetailRank.list.list.get(0);
                                tv_name1.setText(""+listBeans1.nickname);
                                tv_score1.setText(listBeans1.step + "步");
                                Glide.with(DataApplication.getApp())
                                        .load(listBeans1.head_img==null? "sdfsdf":listBeans1.head_img)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade().into(circularImage1);
                                TihuiClubDetailRank.ListBean.ListBeans listBeans2 = tihuiClubDetailRank.list.list.get(1);
                                tv_name2.setText(""+listBeans2.nickname);
                                tv_score2.setText(listBeans2.step + "步");
                                Glide.with(DataApplication.getApp())
                                        .load(listBeans2.head_img==null? "sdfsdf":listBeans2.head_img)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade().into(circularImage2);

                                break;
                            // Any size of 3 or more reaches here, including a list of 10, and only
                            // indexes 0 to 2 are read.
                            default:
                                TihuiClubDetailRank.ListBean.ListBeans listBeans3 = tihuiClubDetailRank.list.list.get(0);
                                tv_name1.setText(""+listBeans3.nickname);
                                tv_score1.setText(listBeans3.step + "步");
                                Glide.with(DataApplication.getApp())
                                        .load(listBeans3.head_img==null? "sdfsdf":listBeans3.head_img)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade().into(circularImage1);
                                TihuiClubDetailRank.ListBean.ListBeans listBeans4 = tihuiClubDetailRank.list.list.get(1);
                                tv_name2.setText(""+listBeans4.nickname);
                                tv_score2.setText(listBeans4.step + "步");
                                Glide.with(DataApplication.getApp())
                                        .load(listBeans4.head_img==null? "sdfsdf":listBeans4.head_img)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade().into(circularImage2);
                                TihuiClubDetailRank.ListBean.ListBeans listBeans5 = tihuiClubDetailRank.list.list.get(2);
                                tv_name3.setText(""+listBeans5.nickname);
                                tv_score3.setText(listBeans5.step + "步");
                                Glide.with(DataApplication.getApp())
                                        .load(listBeans5.head_img==null? "sdfsdf":listBeans5.head_img)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .centerCrop()
                                        .error(R.drawable.replace)
                                        .priority(Priority.NORMAL)
                                        .crossFade().into(circularImage3);

                                break;
                        }

                    }
                    break;
                // A failed ranking request only hides the row and shows no toast.
                case -100:
                    ll_club_rank.setVisibility(View.GONE);
                    break;
                case -1:
                    ToastUtils.toast("数据获取失败！");
                    break;
                case 3:
                    ToastUtils.toast("请求发送成功,请耐心等待审核");
                    break;
                case -3:
                    ToastUtils.toast("请求发送失败");
                    break;
                // After leaving, the result code 200 tells the calling screen the user left. The
                // page switches back to visitor controls and then reloads the detail, so the
                // member count and list update.
                case 200:
                    Intent intent = new Intent(TihuiClubDetailActivity.this, TihuiMyClubListActivity.class);
                    // The intent passed as result data names TihuiMyClubListActivity as its
                    // component. setResult only hands it back to the caller as data; it does not
                    // open that screen.
                    setResult(200,intent);
                    ToastUtils.toast("俱乐部退出成功");
                    ll_yincang.setVisibility(View.INVISIBLE);
                    ll_commit.setVisibility(View.VISIBLE);
                    // Hides the header's exit text when the header has one, so the user cannot
                    // leave twice.
                    TextView tv = default_header.getTv();
                    if(tv != null){
                        tv.setVisibility(View.INVISIBLE);
                    }
                    // Reloading reuses the same detail path chosen in onCreateSafe. It posts 1 or
                    // -1, which dismisses the dialog again.
                    if(is_son == 1){
                        getSonDetail();
                    }else{
                        getDetail();
                    }

                    break;
                case -200:
                    ToastUtils.toast("俱乐部退出失败");
                    break;
                case -16:
                    ToastUtils.toast("您已申请,请耐心等待审核");
                    break;

            }

            // The dialog is dismissed once any message arrives after the detail has loaded, or
            // when the detail fails. For example, if the ranking result (100) arrives first while
            // the detail is still null, the dialog stays up until message 1 or -1 comes.
            if(progressDialog!= null&&(tihuiClubDetailDao !=null||msg.what==-1)){
                progressDialog.dismiss();
            }
            // Runs for every message, so the apply button is re-enabled even by ranking or detail
            // results that arrive while a join request is still running.
            bt_requset.setEnabled(true);

        }
    };
    /**
     * Dismisses the dialog before the activity is torn down, so its window is not left attached to
     * a destroyed activity when a request is still running.
     */
    @Override
    protected void onDestroy() {
        if(progressDialog!= null){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
