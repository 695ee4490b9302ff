/*
 * Checks the trimmed text when the submit button is tapped, posts it as the content parameter on a
 * worker thread, and reads statusCode from the JSON reply. A progress dialog covers the request.
 * Afterwards the screen closes on success, or stays open with the text for another try.
 */
package com.ixmevio.suzhou.activity.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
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
 * "意见建议": the logged-in user writes feedback and sends it (suggestion/add).
 */
public class SuzhouSuggestionActivity extends SafeActivity {

    private EditText et_suggestion;
    private ProgressDialog mypdialog;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_suggestion);
        setBarTitle("意见建议");
        mypdialog = DrawUtils.makeProgressDialog(this);
        et_suggestion = (EditText) findViewById(R.id.et_suggestion);
        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes text of only spaces or line breaks count as empty, so nothing is
                // sent for it.
                String content = et_suggestion.getText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    ToastUtils.toast("请输入您的意见或建议");
                } else {
                    submit(content);
                }
            }
        });
    }

    private void submit(final String content) {
        // Shown on the UI thread before the worker starts, and dismissed in the UI-thread block
        // below on both success and failure.
        mypdialog.show();
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("content", content));
                String result = HttpUtils.post("http://api.sports.example/suggestion/add", params);
                boolean sent = false;
                // An empty reply, malformed JSON or a missing statusCode (read as -1) all leave
                // sent false and show the same failure toast as a rejected request.
                if (!StringUtils.isEmpty(result)) {
                    try {
                        sent = new JSONObject(result).optInt("statusCode", -1) == ConsCode.SUCCESS;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A final copy for the Runnable. The dialog, the toast and finish then run on the
                // UI thread.
                final boolean success = sent;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mypdialog.dismiss();
                        if (success) {
                            ToastUtils.toast("提交成功，感谢您的反馈");
                            finish();
                        } else {
                            ToastUtils.toast("提交失败");
                        }
                    }
                });
            }
        }.start();
    }
}
