/*
 * Checks the two fields when the title bar's right-hand button is tapped, then posts them on a
 * worker thread and reads statusCode from the JSON reply. A progress dialog covers the request and
 * is dismissed on the UI thread when the reply is handled. After that the screen either finishes
 * or stays open so the user can retry. On success it notifies whichever of the three circle list
 * holders in ActivityUtil are set.
 */
package com.ixmevio.suzhou.activity.circle;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a circle from a name and an introduction (circle/add; the user must be logged in).
 * After success the circle lists reload, through the same OnDataChange "add" they already handle.
 */
public class SuzhouCircleAddActivity extends SafeActivity {

    private EditText et_circle_name;
    private EditText et_circle_introduce;
    private ProgressDialog mypdialog;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_circle_add);
        setBarTitle("创建圈子");
        mypdialog = DrawUtils.makeProgressDialog(this);
        et_circle_name = (EditText) findViewById(R.id.et_circle_name);
        et_circle_introduce = (EditText) findViewById(R.id.et_circle_introduce);
        mHeaderLayout.initRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input of only spaces counts as empty and is
                // rejected. The name is checked first, so each tap shows at most one toast.
                String name = et_circle_name.getText().toString().trim();
                String introduce = et_circle_introduce.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    ToastUtils.toast("请输入圈子名称");
                } else if (StringUtils.isEmpty(introduce)) {
                    ToastUtils.toast("请输入圈子简介");
                } else {
                    addCircle(name, introduce);
                }
            }
        }, 15);
    }

    private void addCircle(final String name, final String introduce) {
        // Shown on the UI thread before the worker starts. The UI-thread block below dismisses it
        // whether or not the create succeeded.
        mypdialog.show();
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("name", name));
                params.add(new BasicNameValuePair("introduce", introduce));
                String result = HttpUtils.post("http://circle-api.example/circle/add", params);
                boolean added = false;
                // An empty reply, malformed JSON or a reply without statusCode (read as -1) all
                // leave added false, so they report failure the same way as a rejected request.
                if (!StringUtils.isEmpty(result)) {
                    try {
                        added = new JSONObject(result).optInt("statusCode", -1) == ConsCode.SUCCESS;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Copied into a final local so the anonymous Runnable can read it.
                final boolean success = added;
                // The dialog, the toasts and finish run on the UI thread, not on the worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mypdialog.dismiss();
                        if (success) {
                            ToastUtils.toast("创建成功");
                            // Each static holder is checked for null before the call, so holders
                            // that are not set are skipped and the others are told to reload.
                            if (ActivityUtil.allCircleFra != null) {
                                ActivityUtil.allCircleFra.OnDataChange(0, "add", "");
                            }
                            if (ActivityUtil.myCircleFra != null) {
                                ActivityUtil.myCircleFra.OnDataChange(0, "add", "");
                            }
                            if (ActivityUtil.suzhouMyCircleActivity != null) {
                                ActivityUtil.suzhouMyCircleActivity.OnDataChange(0, "add", "");
                            }
                            // Finishing only on success keeps the entered text on screen after a
                            // failure, so the user can try again.
                            finish();
                        } else {
                            ToastUtils.toast("创建失败");
                        }
                    }
                });
            }
        }.start();
    }
}
