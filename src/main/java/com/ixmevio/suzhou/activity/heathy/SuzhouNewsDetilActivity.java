/*
 * Shows one news item fetched by id and lets the user favorite, unfavorite or share it.
 * onCreateSafe binds the views and reads the id extra, then initData posts that id on a background
 * SafeThread, maps the reply with Gson into suzhouHeathyDetailDao and signals the handler with 100
 * or -1. The handler fills the title, date, text content and WebView, then installs two header
 * buttons whose favorite state lives in the shared field left. Favorite requests run on another
 * thread and update left, the DAO flag and the header icon back on the UI thread.
 */
package com.ixmevio.suzhou.activity.heathy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuzhouNewsDetilActivity extends SafeActivity{
    private WebView wv_main;
    private TextView tv_title;
    private TextView tv_data;
    private ImageView iv_top;
    private TextView tv_content;
    private ProgressDialog progressDialog;
    private String id;
    private SuzhouHeathyDetailDao suzhouHeathyDetailDao;
    private AlertDialog.Builder builder;
    private String post_date;
    private String title;
    private String content;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_news_detil);
        wv_main = (WebView) findViewById(R.id.wv_main);
        WebSettings webSettings = wv_main.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");//设置字符编码
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_data = (TextView) findViewById(R.id.tv_data);
        iv_top = (ImageView) findViewById(R.id.iv_top);
        tv_content = (TextView) findViewById(R.id.tv_content);
        // 创建一个ProgressDialog
        progressDialog = DrawUtils.makeProgressDialog(this, "加载中");
        setBarTitle("资讯详情");

        // A missing or empty id extra falls back to "1", so the detail request is always sent with
        // some id.
        id = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            id = "1";
        }

        initData();

    }

    private void initData() {
        // 显示ProgressDialog
        if (progressDialog != null) {
            // Shown before the thread starts and dismissed at the end of handleMessage for either
            // outcome, 100 or -1.
            progressDialog.show();
        }
        new SafeThread() {
            @Override
            public void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", id));
                String urlString = HttpUtils.post("http://app.example/news/getDetail", params,true);
                // A null or empty reply goes straight to message -1 without parsing.
                if (!StringUtils.isEmpty(urlString)){
                    try {
                        JSONObject loginjson = new JSONObject(urlString);
                        // statusCode is read as any JSON type and turned into a string, so both a
                        // numeric 0 and the string "0" count as success; a missing key makes get
                        // throw JSONException, which ends in -1.
                        if ("0".equals(loginjson.get("statusCode") + "".toString())) {
                            Gson gso = new Gson();
                            // The whole reply is mapped onto SuzhouHeathyDetailDao; its fields are
                            // written here on the worker thread and read by the handler only after
                            // message 100.
                            suzhouHeathyDetailDao = gso.fromJson(urlString, SuzhouHeathyDetailDao.class);
                            handler.sendEmptyMessage(100);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                }else {
                    handler.sendEmptyMessage(-1);
                }

            }

        }.start();
    }

    /**
     * Runs on the thread that created the activity, so every view update happens here rather than
     * in the SafeThread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 100:
                    tv_title.setText(suzhouHeathyDetailDao.newsDetail.title);
                    // The same content goes both to this TextView with a three-space indent and,
                    // as HTML, to the WebView below.
                    tv_content.setText("   "+suzhouHeathyDetailDao.newsDetail.content);
                    tv_data.setText(suzhouHeathyDetailDao.newsDetail.post_date );
                    // With a null base URL the page loads as about:blank, so relative links inside
                    // the content have nothing to resolve against.
                    wv_main.loadDataWithBaseURL(null, suzhouHeathyDetailDao.newsDetail.content, "text/html", "UTF-8", null);
                    // left records the current favorite icon and doubles as the favorite state:
                    // coll_pr means favorited, coll_nor means not.
                    left = suzhouHeathyDetailDao.collection ? R.drawable.coll_pr : R.drawable.coll_nor;
                    mHeaderLayout.initRightdoubleImage(left, R.drawable.shar_nor
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Users who are not logged in get a toast and are sent to the
                                    // login screen with a WhereToLogin marker instead of any
                                    // request.
                                    if (!LocalUtils.isSuZhouUserLogin()) {
                                        ToastUtils.toast(getApplicationContext(), getApplicationContext().getString(R.string.need_login_tip));
                                        Intent intent = new Intent(SuzhouNewsDetilActivity.this, SuzhouLoginActivity.class);
                                        intent.putExtra("WhereToLogin","topicmain");
                                        startActivity(intent);
                                    } else {
                                        // The icon is captured before the thread starts, so the
                                        // endpoint, toast and state change below all follow the
                                        // action actually requested even if left changes
                                        // meanwhile.
                                        final int requested = left;
                                        new SafeThread() {
                                            @Override
                                            public void runSafe() {
                                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                                params.add(new BasicNameValuePair("id", id));
                                                try {
                                                    String urlString;
                                                    // coll_nor means not yet favorited, so the tap adds;
                                                    // any other value removes.
                                                    if (requested == R.drawable.coll_nor){
                                                        urlString = HttpUtils.post("http://app.example/news/addCollection", params);
                                                    }else {
                                                        urlString = HttpUtils.post("http://app.example/news/removeCollection", params);
                                                    }
                                                    if (!StringUtils.isEmpty(urlString)) {
                                                        JSONObject resultjsonss = new JSONObject(urlString);
                                                        int code = resultjsonss.optInt(ConsCode.STATUSCODE);
                                                        if (code == ConsCode.SUCCESS) {
                                                            // Views and left are changed only on the UI thread,
                                                            // and the DAO flag is set alongside left so both
                                                            // describe the same state.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (requested == R.drawable.coll_nor){
                                                                        ToastUtils.toast("收藏成功");
                                                                        suzhouHeathyDetailDao.collection = true;
                                                                        left = R.drawable.coll_pr;
                                                                        mHeaderLayout.initRightdoubleImage(R.drawable.coll_pr);
                                                                    }else {
                                                                        ToastUtils.toast("取消收藏成功");
                                                                        suzhouHeathyDetailDao.collection = false;
                                                                        left = R.drawable.coll_nor;
                                                                        mHeaderLayout.initRightdoubleImage(R.drawable.coll_nor);
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            // A non-success status leaves left and the icon
                                                            // unchanged; only the toast differs between add and
                                                            // remove.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (requested == R.drawable.coll_nor){
                                                                        ToastUtils.toast("收藏失败");
                                                                    }else {
                                                                        ToastUtils.toast("取消收藏失败");
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }else {
                                                        // An empty reply or bad JSON reuses message -1, so
                                                        // the user sees the generic load-failure toast and
                                                        // the progress dialog is dismissed again.
                                                        handler.sendEmptyMessage(-1);
                                                    }
                                                } catch (JSONException e) {
                                                    handler.sendEmptyMessage(-1);
                                                }

                                            }
                                        }.start();

                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // For id "42" the payload is the bytes of "news-42",
                                    // Base64-encoded and wrapped in # marks inside the share text.
                                    String tobat= "news-" + id;
                                    String encodingJson = Base64.encode(tobat.getBytes());
                                    String shareText = "复制这条信息，打开→体汇← 即可看到【资讯详情】#" + encodingJson + "#";
                                    new LocalUtils().Share(SuzhouNewsDetilActivity.this,shareText);
                                }
                            }
                    );
                    break;
                case -1:
                    ToastUtils.toast(getApplicationContext(), "获取数据失败！");
                    break;

                default:
                    break;
            }
            // Runs after every message, so the dialog closes on success, failure and unknown codes
            // alike.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        ;
    };

    /**
     * Shared by the handler, the favorite click listener and the worker's UI callbacks; it stays
     * zero until the first message 100.
     */
    int left;

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity if it is destroyed while a
        // request is still pending.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
