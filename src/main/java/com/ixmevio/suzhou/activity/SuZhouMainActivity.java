/*
 * Runs the app's main screen, which holds five fragments in one container and switches between
 * them by hide/show transactions driven by bottom radio buttons. On creation it checks for an app
 * update and loads the sport type list on background threads; both results reach the UI thread
 * through the shared handler. It also starts the step service and a one-shot AMap location fix,
 * which it saves to PositionManager and the "weizhi" preferences. A clipboard listener watches for
 * share text; a match builds a dialog that opens the matching detail screen, and onResume decides
 * whether to show it. Pressing back twice within one second exits.
 */
package com.ixmevio.suzhou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.Base64;
import com.ixmevio.com179.util.DownloadApk;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.NetUtils;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.heathy.SuzhouNewsDetilActivity;
import com.ixmevio.suzhou.activity.index.indexFrg;
import com.ixmevio.suzhou.activity.index.train.SuZhouTrainDetailActivity;
import com.ixmevio.suzhou.activity.information.FragmentInformation;
import com.ixmevio.suzhou.activity.match.SuzhouMatchDetailActivity;
import com.ixmevio.suzhou.activity.mine.MineFrg;
import com.ixmevio.suzhou.activity.mine.PersonalFrg;
import com.ixmevio.suzhou.activity.stadium.StadiumPlaceActivity;
import com.ixmevio.suzhou.activity.ticket.SuzhouTicketDetailActivity;
import com.ixmevio.suzhou.activity.tihuiclub.page.FriendPage;
import com.ixmevio.suzhou.activity.tihuimatch.TihuiMatchDetailActivity;
import com.ixmevio.suzhou.service.IxmevioStepService;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.SportTypeBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */

public class SuZhouMainActivity extends SuZhouSafeActivity implements ClipboardManager.OnPrimaryClipChangedListener {
    RadioButton ll_index_frg;
    RadioButton ll_circle_frg;
    FriendPage friendPage;
    PersonalFrg personalFrg;
    MineFrg mineFrg;
    indexFrg indexFrg;
    private ClipboardManager clipboardManager;
    FragmentInformation fragmentInformation;
    private AlertDialog.Builder builder;
    AlertDialog alertDialog;
    RadioButton ll_mine_frg;
    /**
     * Times of the last two back presses, from SystemClock.uptimeMillis; index 0 is the older one,
     * and both start at 0.
     */
    long[] mHits = new long[2];
    /**
     * Number of items in the primary clip at the last getPrimary call, or 0 when there is no clip.
     */
    private int count = 0;
    private int last;
    /**
     * Download path from the update check. It is written on the worker thread before message 2 is
     * sent and read by the handler.
     */
    private String path;
    private Toast makeText;
    private int updateFlag;
    @Override
    protected void onResume() {
        super.onResume();
        last = LocalUtils.getShareTime();
        // The pending share dialog is shown only once per clipboard change. onPrimaryClipChanged
        // sets the can-open flag and this clears it. When the dialog is not shown here, both
        // dialog and builder are dropped, so a later share builds them again.
        if (alertDialog != null && LocalUtils.getCanOpen()) {
            alertDialog.show();
            LocalUtils.setCanOpen(false);
        }else {
            alertDialog=null;
            builder=null;
        }

    }

    @Override
    protected void onCreateSafe(@Nullable Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_main_activity);
        updateApp();
        getSportTypes();
        // Publishes this instance through a static field so code elsewhere can reach the main
        // screen.
        ActivityUtil.suZhouMainActivity = this;
        if (LocalUtils.isSuZhouUserLogin()) {
            LocalUtils.loginQuietly();
        }
        startService(new Intent(this, IxmevioStepService.class));
        // After a restore, the fragment manager has already re-added the fragments, so they are
        // looked up by the same tags used in the add branch below. Changing a tag in one branch
        // but not the other would leave a field null and make the hide calls fail.
        if (savedInstanceState != null) {
            indexFrg = (indexFrg) getSupportFragmentManager().findFragmentByTag("indexFrg");
            friendPage = (FriendPage) getSupportFragmentManager().findFragmentByTag("friendPage");
            mineFrg = (MineFrg) getSupportFragmentManager().findFragmentByTag("mineFrg");
            personalFrg = (PersonalFrg) getSupportFragmentManager().findFragmentByTag("personalFrg");
            fragmentInformation = (FragmentInformation) getSupportFragmentManager().findFragmentByTag("fragmentInformation");
            getSupportFragmentManager().beginTransaction().hide(personalFrg).hide(friendPage)
                    .hide(mineFrg).hide(fragmentInformation).show(indexFrg).commitAllowingStateLoss();
        } else {
            // First launch adds all five fragments under fixed tags, hides them, and shows only
            // the index fragment.
            indexFrg = new indexFrg();
            friendPage = new FriendPage();
            mineFrg = new MineFrg();
            personalFrg = new PersonalFrg();
            fragmentInformation = new FragmentInformation();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.suzhou_main_frg, indexFrg, "indexFrg")
                    .add(R.id.suzhou_main_frg, friendPage, "friendPage")
                    .add(R.id.suzhou_main_frg, personalFrg, "personalFrg")
                    .add(R.id.suzhou_main_frg, mineFrg, "mineFrg")
                    .add(R.id.suzhou_main_frg, fragmentInformation, "fragmentInformation").hide(personalFrg).hide(friendPage).hide(mineFrg)
                    .hide(fragmentInformation).show(indexFrg).commitAllowingStateLoss();
        }
        // Wires the tab listeners after the fragment fields are set, since every listener hides
        // and shows those fields.
        onRBcc();
        // The dialog builder is created on the outermost parent activity, found by walking
        // getParent until it returns null.
        if (builder == null || alertDialog==null) {
            Activity activity = this;
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
            builder = new AlertDialog.Builder(activity);
        }
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(this);
        // Checks the clipboard once at startup, because the listener only fires on later changes.
        getPrimary();
        startAmap();
    }

    /**
     * Fetches the sport type list on a new thread. On a SUCCESS status it stores the parsed list
     * in DataApplication; on any other status, an empty reply or bad JSON it stores nothing.
     */
    private void getSportTypes() {
        new Thread() {
            @Override
            public void run() {
                String urlString = HttpUtils.post("http://api.sports.example/talent/getList/1-100", true);
                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        JSONObject loginjson = new JSONObject(urlString);
                        if (!loginjson.isNull("statusCode")) {
                            int returnCode = loginjson.optInt("statusCode");
                            if (returnCode == ConsCode.SUCCESS) {
                                DataApplication.setSportTypeBeans(GsonUtil.GsonToResponseBean(SportTypeBean.class, urlString).getList());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();
    }

    /**
     * Asks the server whether an update exists and does nothing without a network. A positive
     * updateFlag sends message 2 with path set. A failed status, an empty reply or bad JSON sends
     * -1, which the handler only uses to cancel the back toast.
     */
    public void updateApp() {
        if (!NetUtils.netAvailable(this)) {
            ToastUtils.toast(this, "没有网络");
            return;
        }
        new Thread() {

            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("platform", "android"));
                // The version code is sent as a fixed string, so the server compares against this
                // value and not the installed build.
                params.add(new BasicNameValuePair("versionCode", "325"));
                String urlString = HttpUtils.post("https://api.sports.example/update/checkUpdate", params);
                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        JSONObject loginjson = new JSONObject(urlString);

                        if (!loginjson.isNull("statusCode")) {
                            int returnCode = loginjson.optInt("statusCode");

                            if (returnCode == ConsCode.SUCCESS) {
                                updateFlag = loginjson.optInt("updateFlag");
                                if (updateFlag > 0) {
                                    path = loginjson.optString("path");
                                    handler.sendEmptyMessage(2);
                                }
                            } else {
                                handler.sendEmptyMessage(-1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }

            ;
        }.start();
    }
    /**
     * Runs on the thread that created the activity. Every message first cancels the "press again"
     * toast, so messages without a matching case, such as -1 or the delayed back message (what 0),
     * only hide that toast.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (makeText != null) {
                makeText.cancel();
            }
            switch (msg.what) {
                // A path that does not contain "http" in any case is treated as relative. For
                // example "/app/x.apk" gets the fixed file host prefixed, and the result is passed
                // with updateFlag to DownloadApk, which shows its own notice dialog.
                case 2:
                    // 版本更新
                    if (!(path.toLowerCase().contains("http")))
                        path = "https://www.sports.example/file" + path;
                    DownloadApk manager = new DownloadApk(SuZhouMainActivity.this, path, updateFlag);
                    manager.showNoticeDialog();
                    break;

            }
        }
    };

    /**
     * Creates a new location client each call and registers the listener before starting, so the
     * first fix is not missed. The stop before start makes a repeated call restart the request.
     */
    public void startAmap() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听

        mLocationClient.setLocationListener(mAMapLocationListener);

        mLocationClient.stopLocation();
        mLocationClient.startLocation();

    }

    private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                Double geoLat = location.getLatitude();
                Double geoLng = location.getLongitude();
                // A fix is accepted only when both latitude and longitude are non-zero; a zero
                // value means no usable location was given.
                if (geoLat != 0 && geoLng != 0) {
                    String cityCode = location.getCityCode();
                    // The district, or a fixed failure text when it is null, becomes the position
                    // description.
                    String desc = location.getDistrict() == null ? "高德定位失败" : location.getDistrict();

                    PositionManager positionManager = PositionManager.getInstance();
                    positionManager.setLongitude(geoLng);
                    positionManager.setLatitude(geoLat);
                    positionManager.setDescribe(desc);

                    String cityu = location.getCity();
                    // Latitude, longitude and city name are saved as strings in the "weizhi"
                    // preferences with a synchronous commit.
                    SharedPreferences mySharedPreferences = getSharedPreferences(
                            "weizhi", SuZhouMainActivity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("latitude", String.valueOf(geoLat));
                    editor.putString("longitude", String.valueOf(geoLng));
                    editor.putString("cityu", cityu);
                    editor.commit();
                    // The city lookup runs on its own thread because updateCity asks the server.
                    // Its results are written to the same preferences file.
                    new Thread() {
                        public void run() {
                            // updateCity stores the city code and asks the server for the city's area id and name.
                            PositionManager.getInstance().updateCity(cityCode);
                            // String concatenation turns a null current city into the text "null"
                            // rather than throwing.
                            String id = "" + PositionManager.getInstance().getCurrentCity();
                            String name = PositionManager.getInstance().getCityName();
                            SharedPreferences weizhi = getSharedPreferences("weizhi", MODE_PRIVATE);
                            // needChange becomes true only when a city name came back and the
                            // resolved area id differs from the saved "area_id". A missing saved
                            // id counts as "-1", so any real id then differs.
                            weizhi.edit().putString("location_area_id", id).putString("location_area_name", name)
                                    .putBoolean("needChange", name != null && !id.equals(weizhi.getString("area_id", "-1"))).apply();
                        }
                    }.start();
                    stopLocation();

                }
            }
        }
    };

    private AMapLocationClient mLocationClient;

    private void stopLocation() {
    }

    /**
     * Shows the index fragment. It checks ll_circle_frg, whose listener shows the same fragment,
     * so this is assumed to run after onRBcc.
     */
    public void goMain() {
        ll_circle_frg.setChecked(true);
        getSupportFragmentManager().beginTransaction().hide(personalFrg).hide(friendPage)
                .hide(mineFrg).hide(fragmentInformation).show(indexFrg).commitAllowingStateLoss();
    }

    /**
     * Checking the friend button also fires its listener, which calls back into goCircle. The
     * second call makes no change, because a button that is already checked does not fire again.
     */
    public void goCircle() {
        ((RadioButton) findViewById(R.id.ll_friend_frg)).setChecked(true);
        getSupportFragmentManager().beginTransaction().hide(personalFrg).show(friendPage)
                .hide(mineFrg).hide(indexFrg).hide(fragmentInformation).commitAllowingStateLoss();
    }

    /**
     * Opens the mine tab. A logged-in user sees MineFrg after its user info is refreshed;
     * otherwise the personal fragment is shown.
     */
    public void loginOrOut() {
        if (LocalUtils.isSuZhouUserLogin()) {
            ll_mine_frg.setChecked(true);
            mineFrg.getUserInfo();
            getSupportFragmentManager().beginTransaction().hide(personalFrg).hide(friendPage)
                    .show(mineFrg).hide(indexFrg).hide(fragmentInformation).commitAllowingStateLoss();
        } else {
            ll_mine_frg.setChecked(true);
            getSupportFragmentManager().beginTransaction().show(personalFrg).hide(friendPage)
                    .hide(mineFrg).hide(indexFrg).hide(fragmentInformation).commitAllowingStateLoss();
        }

    }

    /**
     * Binds the four tab buttons. Each listener acts only when its button becomes checked and
     * shows exactly one fragment while hiding the other four. The index button shows the
     * information fragment, and the circle button shows the index fragment.
     */
    public void onRBcc() {
        ll_index_frg = (RadioButton) findViewById(R.id.ll_index_frg);
        ll_index_frg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    getSupportFragmentManager().beginTransaction().hide(personalFrg).hide(indexFrg).hide(mineFrg)
                            .hide(friendPage).show(fragmentInformation).commitAllowingStateLoss();

                }
            }
        });
        ll_circle_frg = (RadioButton) findViewById(R.id.ll_circle_frg);
        // Checked before its listener is attached, so no transaction runs here and the fragment
        // shown by onCreateSafe stays in place.
        ll_circle_frg.setChecked(true);
        ll_circle_frg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    getSupportFragmentManager().beginTransaction().hide(personalFrg).hide(friendPage)
                            .hide(mineFrg).show(indexFrg).hide(fragmentInformation).commitAllowingStateLoss();

                }
            }
        });
        ll_mine_frg = (RadioButton) findViewById(R.id.ll_mine_frg);
        ll_mine_frg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Login is checked on every selection, so the tab shows MineFrg or the personal
                // fragment according to the login state at that moment.
                if (isChecked) {
                    if (LocalUtils.isSuZhouUserLogin()) {
                        getSupportFragmentManager().beginTransaction().hide(personalFrg)
                                .hide(friendPage).show(mineFrg).hide(indexFrg).hide(fragmentInformation)
                                .commitAllowingStateLoss();
                    } else {
                        getSupportFragmentManager().beginTransaction().show(personalFrg)
                                .hide(friendPage).hide(mineFrg).hide(indexFrg).hide(fragmentInformation)
                                .commitAllowingStateLoss();
                    }

                }
            }
        });
        ((RadioButton) findViewById(R.id.ll_friend_frg)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    goCircle();
                }
            }
        });
    }

    /**
     * Looks for share text in the first clip item. The text must contain the "→体汇←" marker and
     * split on "#" into exactly two parts with a non-empty first part. The second part is
     * Base64-decoded and split on "-" into a type and an id, for example "ticket-42" gives dialog
     * type 1 with id "42".
     */
    public void getPrimary() {
        if (clipboardManager.getPrimaryClip() != null) {
            count = clipboardManager.getPrimaryClip().getItemCount();
        } else {
            count = 0;
        }
        if (count != 0) {
            // 非文本剪贴内容没有文字
            CharSequence cpchars = clipboardManager.getPrimaryClip().getItemAt(0).getText();
            // getText returns null for non-text items, so those clips are ignored.
            String cptext = cpchars != null ? cpchars.toString() : null;
            if (cptext != null && cptext.contains("→体汇←")) {
                String[] encoding = cptext.split("#");
                if (encoding.length == 2 && !StringUtils.isEmpty(encoding[0])) {
                    String[] decodeStrong = new String(Base64.decode(encoding[1])).split("-");
                    if (decodeStrong.length >= 2) {
                        if (decodeStrong[0].equals("news")) {
                            buildDialog(decodeStrong[1], 0, "");
                            // Each recognised share stores the clip's item count in memory and
                            // through LocalUtils; onResume reloads that value into last.
                            last = count;
                            LocalUtils.setShareTime(count);
                        } else if (decodeStrong[0].equals("ticket")) {
                            buildDialog(decodeStrong[1], 1, "");
                            last = count;
                            LocalUtils.setShareTime(count);
                        } else if (decodeStrong[0].equals("field") && decodeStrong.length >= 3) {
                            buildDialog(decodeStrong[1], 2, decodeStrong[2]);
                            last = count;
                            LocalUtils.setShareTime(count);
                        } else if (decodeStrong[0].equals("train")) {
                            buildDialog(decodeStrong[1], 3, "");
                            last = count;
                            LocalUtils.setShareTime(count);
                        } else if (decodeStrong[0].equals("match")) {
                            buildDialog(decodeStrong[1], 4, "");
                            last = count;
                            LocalUtils.setShareTime(count);
                        } else if (decodeStrong[0].equals("competition")) {
                            buildDialog(decodeStrong[1], 5, "");
                            last = count;
                            LocalUtils.setShareTime(count);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the shared builder with a confirm dialog for one share. type selects the target
     * screen, using the numbering from getPrimary (0 news to 5 competition), and fildid is used
     * only for field shares. The dialog is created here but shown in onResume.
     */
    public void buildDialog(final String id, final int type, final String fildid) {
        // The builder can be null here after onResume has cleared it, so it is rebuilt on the
        // outermost parent activity.
        if (builder == null) {
            Activity activity = this;
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
            builder = new AlertDialog.Builder(activity);
        }
        builder.setMessage("打开分享？");
        builder.setTitle("体汇");
        builder.setIcon(R.drawable.suzhouindexlogo);
        // Cancel, negative and positive actions all drop alertDialog, so the next clipboard change
        // creates a fresh dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog=null;
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                alertDialog=null;
            }
        });
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent();
                        switch (type) {
                            case 0://资讯
                                intent.putExtra("id", id);
                                intent.setClass(SuZhouMainActivity.this,
                                        SuzhouNewsDetilActivity.class);
                                startActivity(intent);
                                alertDialog=null;
                                break;
                            case 1://门票
                                intent.putExtra("id", id);
                                intent.setClass(SuZhouMainActivity.this,
                                        SuzhouTicketDetailActivity.class);
                                startActivity(intent);
                                alertDialog=null;
                                break;
                            case 2://场馆
                                // The field share passes the third decoded part as "id" and the
                                // second as "stadium_id".
                                intent.putExtra("id", fildid);
                                intent.putExtra("stadium_id", id);
                                intent.setClass(SuZhouMainActivity.this,
                                        StadiumPlaceActivity.class);
                                startActivity(intent);
                                alertDialog=null;
                                break;
                            case 3://培训
                                intent.putExtra("trainId", id);
                                intent.setClass(SuZhouMainActivity.this,
                                        SuZhouTrainDetailActivity.class);
                                startActivity(intent);
                                alertDialog=null;
                                break;
                            case 4://赛事资讯
                                intent.putExtra("id", id);
                                intent.setClass(SuZhouMainActivity.this,
                                        SuzhouMatchDetailActivity.class);
                                startActivity(intent);
                                alertDialog=null;
                                break;
                            case 5://体汇赛事
                                // The competition screen takes an int id. A non-numeric id drops
                                // the dialog without starting any screen.
                                try {
                                    intent.putExtra("id", Integer.parseInt(id));
                                } catch (NumberFormatException e) {
                                    alertDialog=null;
                                    break;
                                }
                                intent.setClass(SuZhouMainActivity.this,
                                        TihuiMatchDetailActivity.class);
                                startActivity(intent);
                                alertDialog=null;
                                break;
                        }
                    }

                });
        // A dialog is created only when none exists. An existing dialog is kept and still carries
        // the listeners it was built with.
        if (alertDialog == null)

            alertDialog = builder.create();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the clipboard listener so the clipboard service stops calling this activity
        // after it is destroyed.
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPrimaryClipChanged() {
        // The flag is set before parsing, so the next onResume may show the dialog that getPrimary
        // builds.
        LocalUtils.setCanOpen(true);
        getPrimary();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwards the result to the fragments tagged mineFrg, indexFrg and personalFrg, looked up
        // by tag. The information and friend fragments do not receive it.
        getSupportFragmentManager().findFragmentByTag("mineFrg").onActivityResult(requestCode, resultCode, data);
        getSupportFragmentManager().findFragmentByTag("indexFrg").onActivityResult(requestCode, resultCode, data);
        getSupportFragmentManager().findFragmentByTag("personalFrg").onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Each press shows a toast. The delayed empty message reaches the handler after 700 ms and
        // cancels that toast.
        makeText = Toast.makeText(getApplicationContext(), "再按一次退出~", Toast.LENGTH_SHORT);
        makeText.show();
        handler.sendMessageDelayed(Message.obtain(), 700);
        // Shifts the press times left and records the newest press at the end. For example,
        // presses at 5000 and 5600 leave {5000, 5600}; the gap is 600, so the activity exits. On
        // the first press the older slot is still 0, so the gap is far over 1000 ms and the
        // activity stays.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //左移，最后一个位置记录距离开机的时间，与最早一次间隔不超过1秒则退出
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (SystemClock.uptimeMillis() - mHits[0] <= 1000) {
            super.onBackPressed();
        }
    }
}
