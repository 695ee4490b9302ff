/*
 * Builds the account screen: it inflates a layout of menu rows and wires the rows and the logout
 * button to one click handler, which opens the matching screen or runs an action. It also shows
 * the profile fetched from the server. Network calls in getUserInfo and logout run on background
 * threads; they store parsed results in fields and post an integer code to the shared handler,
 * which updates the views and then stops the pull-to-refresh spinner. Logging out clears stored
 * credentials whatever the server answers, then notifies the main activity through ActivityUtil.
 */
package com.ixmevio.suzhou.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.AppUpdateManager;
import com.ixmevio.com179.util.DataCleanManager;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.RegexUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.com179.widget.DampScrollView;
import com.ixmevio.suzhou.activity.match.SuzhouMyMatchListActivity;
import com.ixmevio.suzhou.activity.mine.myorder.SuzhouMyOrderActivity;
import com.ixmevio.suzhou.activity.tihuimatch.TihuiMyMatchActivity;
import com.ixmevio.suzhou.activity.walk.WalkMainActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFrg extends Fragment implements View.OnClickListener {


    private SharedPreferences sharedPreferences;
    private CircularImage ri_headimage;
    private LinearLayout suzhou_myvip;
    private LinearLayout suzhou_youhuijuan;
    private LinearLayout suzhou_myjifen;
    private LinearLayout suzhou_my_order;
    private LinearLayout suzhou_my_match;
    private LinearLayout shzhou_about179;
    private LinearLayout shzhou_update;
    private LinearLayout suzhou_my_collection;
    private LinearLayout suzhou_youjiang_center;
    private LinearLayout suzhou_username;
    private LinearLayout suzhou_devicebind_center;
    private LinearLayout tihui_my_report;
    private LinearLayout tihui_my_match;
    private LinearLayout ll_delete_cache;

    private TextView tv_bind;
    private TextView tv_main_name;
    private TextView tv_jifen;
    private TextView tv_vip;
    private TextView tv_youhui;
    private TextView tv_curr_version;
    private TextView tv_cache;
    private Button suzhou_btn_logout;
    /**
     * Written on the background thread in getUserInfo just before message 100 is posted, and read
     * only in the handler's case 100; because the message is sent after the assignment, the
     * handler sees the parsed profile.
     */
    private SuzhouMyInfoDao suzhouMyInfoDao;
    /**
     * These values match the logout result codes 0 and -1 that the handler switches on, though
     * logout and the handler use the literal numbers.
     */
    private static final int LOGIN_SUCCESS = 0;
    private static final int LOGIN_FAIL = -1;
    /**
     * Created in logout and dismissed by handler cases 0 and -1, so those codes must only be
     * posted after logout has assigned it.
     */
    ProgressDialog pd;
    /**
     * Read by handler case 101 for the points, card and coupon counts; it must be set before code
     * 101 is posted.
     */
    private SuzhouNumDao suzhouNumDao;
    private SwipeRefreshLayout srl_index_refresh;
    private AppUpdateManager appUpdateManager;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.suzhou_mine_newlayout, null);
        // Stores this instance in a static field of ActivityUtil; the handler uses the same
        // class's fields to reach the circle fragment and the main activity.
        ActivityUtil.mineFrg = this;
        DampScrollView scrollView = (DampScrollView) view.findViewById(R.id.dampScrollView);
        srl_index_refresh = (SwipeRefreshLayout) view.findViewById(R.id.swp_layout);
        srl_index_refresh.setSize(SwipeRefreshLayout.DEFAULT);//风火轮大小
        srl_index_refresh.setProgressBackgroundColor(R.color.white);
        // true scales the spinner while it is pulled, and 200 is the pixel offset where it comes
        // to rest.
        srl_index_refresh.setProgressViewEndTarget(true, 200);
        srl_index_refresh.setColorSchemeResources(R.color.round_corner_filter_green, R.color.btn_login_normal, R.color.btn_green_noraml, R.color.btn_answer_pressed);
        srl_index_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only re-fetches the profile; the handler's final step turns the spinner
                // off once a result code arrives.
                getUserInfo();
            }
        });
        // The swipe layout stays enabled only while the scroll view sits at scrollY 0. Without
        // this, pulling down in the middle of the content would start a refresh instead of
        // scrolling back up.
        if (scrollView != null) {
            // 仅在滚动到顶部时允许下拉刷新
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (srl_index_refresh != null) {
                        srl_index_refresh.setEnabled(scrollView.getScrollY() == 0);
                    }
                }
            });
        }
        suzhou_username = (LinearLayout) view.findViewById(R.id.suzhou_username);
        suzhou_my_match = (LinearLayout) view.findViewById(R.id.suzhou_my_match);
        ll_delete_cache = (LinearLayout) view.findViewById(R.id.ll_delete_cache);
        suzhou_devicebind_center = (LinearLayout) view.findViewById(R.id.suzhou_devicebind_center);
        suzhou_btn_logout = (Button) view.findViewById(R.id.suzhou_btn_logout);
        ri_headimage = (CircularImage) view.findViewById(R.id.ri_headimage);
        tv_bind = (TextView) view.findViewById(R.id.tv_bind);
        tv_main_name = (TextView) view.findViewById(R.id.tv_main_name);
        suzhou_youhuijuan = (LinearLayout) view.findViewById(R.id.suzhou_youhuijuan);
        suzhou_myvip = (LinearLayout) view.findViewById(R.id.suzhou_myvip);
        suzhou_myjifen = (LinearLayout) view.findViewById(R.id.suzhou_myjifen);
        shzhou_about179 = (LinearLayout) view.findViewById(R.id.shzhou_about179);
        shzhou_update = (LinearLayout) view.findViewById(R.id.shzhou_update);
        suzhou_my_collection = (LinearLayout) view.findViewById(R.id.suzhou_my_collection);
        suzhou_youjiang_center = (LinearLayout) view.findViewById(R.id.suzhou_youjiang_center);
        suzhou_my_order = (LinearLayout) view.findViewById(R.id.suzhou_my_order);
        tihui_my_report = (LinearLayout) view.findViewById(R.id.tihui_my_report);
        tihui_my_match = (LinearLayout) view.findViewById(R.id.tihui_my_match);
        tv_jifen = (TextView) view.findViewById(R.id.tv_jifen);
        tv_curr_version = (TextView) view.findViewById(R.id.tv_curr_version);
        tv_vip = (TextView) view.findViewById(R.id.tv_vip);
        tv_youhui = (TextView) view.findViewById(R.id.tv_youhui);
        tv_cache = (TextView) view.findViewById(R.id.tv_cache);
        suzhou_devicebind_center.setOnClickListener(this);
        suzhou_myvip.setOnClickListener(this);
        suzhou_my_order.setOnClickListener(this);
        ll_delete_cache.setOnClickListener(this);
        tihui_my_match.setOnClickListener(this);
        tihui_my_report.setOnClickListener(this);
        shzhou_update.setOnClickListener(this);
        suzhou_my_collection.setOnClickListener(this);
        suzhou_youhuijuan.setOnClickListener(this);
        suzhou_myjifen.setOnClickListener(this);
        shzhou_about179.setOnClickListener(this);
        suzhou_youjiang_center.setOnClickListener(this);
        suzhou_btn_logout.setOnClickListener(this);
        suzhou_username.setOnClickListener(this);
        suzhou_my_match.setOnClickListener(this);
        view.findViewById(R.id.suzhou_my_walk).setOnClickListener(this);
        tv_curr_version.setText("当前版本：" + "1.1.0");

        // If measuring the cache throws, the label falls back to "0.0KB", so the row never shows
        // an empty size.
        try {
            String totalCacheSize = DataCleanManager.getTotalCacheSize(getActivity());
            tv_cache.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
            tv_cache.setText("0.0KB");
        }

        // The first load happens with the view; later loads come from pull-to-refresh or from the
        // result code 2016 in onActivityResult.
        getUserInfo();

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    //获取客户信息
    public void getUserInfo() {
        // When the user is not logged in, no thread starts and no message is posted, so the views
        // keep their layout defaults.
        if (LocalUtils.isSuZhouUserLogin()) {
            new SafeThread() {
                @Override
                protected void runSafe() {
                    List<NameValuePair> params = new ArrayList<>();
                    String url = "http://app.example/user/getMyInfo";
                    // The request sends an empty parameter list; an empty or missing response body
                    // is treated the same as a failed status and yields code -2.
                    String urlString = HttpUtils.post(url, params, true);

                    if (!StringUtils.isEmpty(urlString)) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(urlString);
                            // optInt returns 0 when the key is absent, so a response without
                            // "statusCode" is judged only by whether 0 equals ConsCode.SUCCESS.
                            int statusCode = json.optInt("statusCode");
                            if (statusCode == ConsCode.SUCCESS) {
                                Gson gson = new Gson();
                                // Gson maps the whole response body, not just a nested object,
                                // onto SuzhouMyInfoDao, so the response's user fields must sit
                                // where that class expects them.
                                suzhouMyInfoDao = gson.fromJson(urlString, SuzhouMyInfoDao.class);
                                handler.sendEmptyMessage(100);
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
    }

    /**
     * The no-argument constructor binds this handler to the looper of the thread that creates the
     * fragment. That binding lets the background threads in getUserInfo and logout hand their
     * results over for view updates. Codes: 100 profile loaded, 101 counts loaded, 0 and -1 logout
     * finished, -2 fetch failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // A null nickname becomes "", so the name label is cleared rather than showing
                    // "null".
                    String nicknames = suzhouMyInfoDao.user.nickname == null ? "" : suzhouMyInfoDao.user.nickname;
                    if (suzhouMyInfoDao.user.head_img != null) {
                        String head_img = suzhouMyInfoDao.user.head_img;
                        if (!head_img.toLowerCase().contains("http")) {
                            head_img = "http://www.example/file" + head_img;
                        }
                        ImageLoader.getInstance().displayImage(head_img, ri_headimage, DataApplication.getApp().options);
                        ri_headimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    // The label chosen here is later sent as the "flag" extra when the
                    // device-binding row opens the phone screen.
                    if (RegexUtils.isCellPhone(suzhouMyInfoDao.user.tel)) {
                        tv_bind.setText("更改手机号");
                    } else {
                        tv_bind.setText("未绑定");
                    }
                    tv_main_name.setText(StringUtils.isEmpty(nicknames) ? "" : nicknames);
                    break;
                // Logout success and failure run the same steps: local data is cleared and the
                // main activity switches state even when the server call failed.
                case 0:
                    clearData();
                    if (ActivityUtil.allCircleFra != null) {
                        ActivityUtil.allCircleFra.OnDataChange(0, "out", "ss");
                    }
                    ActivityUtil.suZhouMainActivity.loginOrOut();
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    break;
                case -1:
                    clearData();
                    if (ActivityUtil.allCircleFra != null) {
                        ActivityUtil.allCircleFra.OnDataChange(0, "out", "ss");
                    }
                    ActivityUtil.suZhouMainActivity.loginOrOut();
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    break;
                case 101:
                    //积分、VIP 优惠卷  的加载
                    tv_jifen.setText("" + suzhouNumDao.points);
                    tv_vip.setText("" + suzhouNumDao.cardNum);
                    tv_youhui.setText("" + suzhouNumDao.coupon);
                    break;
                case -2://获取数据失败！！
                    ToastUtils.toast(DataApplication.getApp(), "获取数据失败！！");
                    break;
            }
            // Runs after every code, including -2, so a failed pull still stops the spinner.
            if (srl_index_refresh.isRefreshing()) {
                srl_index_refresh.setRefreshing(false);
            }
        }
    };

    //跳转
    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; every registered row, plus the walk row looked up
        // inline, has a case here.
        switch (v.getId()) {
            case R.id.suzhou_username://个人信息
                Intent intentone = new Intent(getActivity(), SuzhouPersonIntroActivity.class);
                // Request code 1050 is not checked on return; onActivityResult reacts only to the
                // result code, so a 2016 result from this screen reloads the profile.
                startActivityForResult(intentone, 1050);
                break;
            case R.id.suzhou_myvip://我的vip
                Intent intent = new Intent(getActivity(), SuzhouMyVipActivity.class);
                startActivity(intent);
                break;
            case R.id.suzhou_youhuijuan://优惠劵
                Intent intent2 = new Intent(getActivity(), SuzhouMyCouponsActivity.class);
                startActivity(intent2);
                break;
            case R.id.suzhou_my_order://我的订单
                Intent intent3 = new Intent(getActivity(), SuzhouMyOrderActivity.class);
                startActivity(intent3);
                break;
            case R.id.tihui_my_report://我的档案
                startActivity(new Intent(getContext(), MyReportActivity.class));
                break;
            case R.id.tihui_my_match://现场赛
                startActivity(new Intent(getActivity(), TihuiMyMatchActivity.class));
                break;
            case R.id.suzhou_my_match://我的赛事
                Intent intentmatch = new Intent(getActivity(), SuzhouMyMatchListActivity.class);
                startActivity(intentmatch);
                break;
            case R.id.suzhou_my_collection://我的收藏
                Intent intent4 = new Intent(getActivity(), SuzhouMyCollectionActivity.class);
                startActivity(intent4);
                break;
            case R.id.suzhou_youjiang_center://意见建议
                Intent intentjiayi = new Intent(getActivity(), SuzhouSuggestionActivity.class);
                startActivity(intentjiayi);
                break;
            case R.id.suzhou_devicebind_center://设备绑定
                Intent intentbang = new Intent(getActivity(), SuzhouMyCellphoneActivity.class);
                // Passes the current label text, either the change-phone text or the unbound text,
                // so the next screen knows whether a phone is already bound.
                intentbang.putExtra("flag", tv_bind.getText().toString().trim());
                startActivityForResult(intentbang, 1001);
                break;
            case R.id.ll_delete_cache://清除缓存
                DataCleanManager.clearAllCache(getActivity());
                // The label is set to the fixed zero text instead of being measured again after
                // clearing.
                tv_cache.setText("0.0KB");
                ToastUtils.toast(getActivity(), "缓存清除完毕");
                break;
            case R.id.shzhou_about179://关于
                Intent intentabout = new Intent(getActivity(), SuzhouAboutActivity.class);
                startActivity(intentabout);
                break;
            case R.id.suzhou_my_walk://健步走
                startActivity(new Intent(getActivity(), WalkMainActivity.class));
                break;
            case R.id.shzhou_update://检测更新
                // Each tap builds a new manager and replaces the one stored in the field, with
                // isSetting set before the check starts.
                appUpdateManager = new AppUpdateManager(getActivity());
                appUpdateManager.isSetting = true;
                appUpdateManager.checkAppUpdate();
                break;
            case R.id.suzhou_btn_logout:
                logout();
                break;
            default:
                break;
        }
    }

    //清空数据
    public void clearData() {
        // Erases the signed-in state from several stores: local user data, the cached "userdetail"
        // entry, the session cookie and token in "CookiePrefsFile", the current-data value (set to
        // 0), and the login flag.
        LocalUtils.clearUserData(getActivity());
        DataApplication.getApp().aCache.put("userdetail", "");
        SharedPreferences myPreferences = DataApplication.getApp().getSharedPreferences("CookiePrefsFile", 0);
        SharedPreferences.Editor myEditor = myPreferences.edit();
        // The null values take effect only when commit runs below; commit writes synchronously, so
        // the cookie and token are cleared before the login flag is reset.
        myEditor.putString("JSESSIONID", null);
        LocalUtils.addcurrentData(DataApplication.getApp(), 0);
        myEditor.putString("token", null);
        myEditor.commit();
        LocalUtils.setSuZhouUserData("login", false);
    }

    //注销
    public void logout() {
        // The dialog is shown and cannot be dismissed by touching outside it, so it blocks the
        // screen until handler case 0 or -1 dismisses it.
        String st = getResources().getString(R.string.Are_logged_out);
        pd = new ProgressDialog(getActivity());
        pd.setMessage(st);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // A plain Thread is used here, unlike the SafeThread in getUserInfo; every path through
        // run posts exactly one of 0 or -1, so the dialog is always dismissed.
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                String url = "http://app.example/user/logout";
                // Called with the two-argument post, unlike the profile request, which passes an
                // extra true.
                String urlString = HttpUtils.post(url, params);
                if (!StringUtils.isEmpty(urlString)){
                    try {
                        JSONObject jsonObject = new JSONObject(urlString);
                        // Only a status equal to ConsCode.SUCCESS gives code 0; any other status,
                        // an unparsable body or an empty response gives -1.
                        if (jsonObject.optInt(ConsCode.STATUSCODE) == ConsCode.SUCCESS){
                            handler.sendEmptyMessage(0);
                        }else {
                            handler.sendEmptyMessage(-1);
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(-1);
                    }
                }else {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is inspected: 1002 marks the phone as bound without a network call,
        // and 2016 triggers a full profile reload. Other codes change nothing here.
        if (resultCode == 1002) {
            tv_bind.setText("更改手机号");
        } else if (resultCode == 2016) {
            getUserInfo();
        }
        // The call to super comes after the local handling, so any nested fragments still receive
        // the result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
