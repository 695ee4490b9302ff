/*
 * Binds or changes the user's phone number through a captcha sent by SMS. Typing a number that
 * passes RegexUtils.isCellPhone turns the get-captcha view green and clickable. Tapping it builds
 * a TimeCount, which posts the captcha request on a background thread and runs a 60-second
 * countdown. The confirm button posts the captcha and phone on another thread. Both threads report
 * only through integer messages to mHandler, which runs on the main thread and shows toasts, saves
 * the number or finishes the screen.
 */
package com.ixmevio.suzhou.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.RegexUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouMainActivity;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */
public class SuzhouMyCellphoneActivity extends SafeActivity implements View.OnClickListener {
    private Button mypho_true;//确定

    private EditText yanzhengma;//验证码
    /**
     * Written by the bind thread in Contrast before it sends message 2, and read by mHandler when
     * that message arrives; the captcha request in Contrast_new uses its own local of the same
     * name and never sets this field.
     */
    String returnCode = "";
    private String code;
    private TextView phone;
    private TextView tv_info;
    private TextView huoqu;//获取验证码
    /**
     * Set by the captcha-request thread, not by the bind thread, so the number saved after a
     * successful bind is the one that last requested a captcha.
     */
    private String phoneNUm;
    private String myphone;
    private String errMsg;
    private ProgressDialog progressDialog;
    private String yanzhen;
    private Handler pic_hdl;

    /**
     * Built as a field while the activity is constructed on the main thread, so handleMessage runs
     * there and can touch views and finish the activity. Negative what values are failures; 0
     * means the captcha was sent and 2 carries the bind outcome in returnCode.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -3:
                    ToastUtils.toast("验证码冷却中。。。");
                    break;
                case -2:
                    // Only the bind path shows the dialog, so only the bind outcomes (-2 and 2)
                    // dismiss it.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.toast("手机绑定失败");
                    break;
                case -1:
                    ToastUtils.toast("验证码获取失败");
                    break;
                case 0:
                    ToastUtils.toast("发送成功");
                    break;
                case 1:
                    if (returnCode.equals("0")) {
                        ToastUtils.toast("手机绑定成功");
                        finish();
                        overridePendingTransition(R.anim.tran_previous_in, R.anim.tran_previous_out);
                    } else if (returnCode.equals("1")) {
                        ToastUtils.toast("不是正确的手机号码");
                    } else if (returnCode.equals("2")) {
                        ToastUtils.toast("验证码再次发送冷却中……");
                    } else if (returnCode.equals("3")) {
                        ToastUtils.toast("验证码错误");
                    } else if (returnCode.equals("4")) {
                        ToastUtils.toast("验证码失效");

                    }
                    break;

                // Bind outcome: "0" saves the number locally and returns result code 1002 to the
                // caller; "-32" reports the number as already bound; any other status is shown as
                // a wrong captcha.
                case 2:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (returnCode.equals("0")) {
                        ToastUtils.toast("手机绑定成功");
                        LocalUtils.setSuZhouUserData("tel", phoneNUm);
                        Intent intent = new Intent(SuzhouMyCellphoneActivity.this, SuZhouMainActivity.class);
                        setResult(1002, intent);
                        SuzhouMyCellphoneActivity.this.finish();
                    } else if(returnCode.equals("-32")){
                        ToastUtils.toast("该手机号已被绑定！！");
                    }else{
                        ToastUtils.toast("验证码错误！！");
                    }
                    break;
            }
        }
    };
    /**
     * While false, the text watcher leaves the get-captcha view alone, so editing the number
     * during the countdown cannot re-enable it; TimeCount clears the flag and sets it back in
     * onFinish.
     */
    private boolean is_jianting = true;
    private TimeCount time;

    @Override
    protected void onDestroy() {
        // Dismissing the dialog and cancelling the countdown keeps neither from working on views
        // after the activity is gone.
        if (progressDialog != null) progressDialog.dismiss();
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        // The base class routes creation through onCreateSafe, and this calls its onCreateSuper
        // rather than onCreate.
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_my_cellphone);
        progressDialog = DrawUtils.makeProgressDialog(this, "加载中");
        /**
         * 初始化控件
         */
        yanzhengma = (EditText) findViewById(R.id.my_yan_text);
        tv_info = (TextView) findViewById(R.id.tv_info);
        phone = (TextView) findViewById(R.id.m_phono_text);//手机号
        huoqu = (TextView) findViewById(R.id.mymessage_huoqu);//获取验证码
        mypho_true = (Button) findViewById(R.id.mypho_true);//确定
        mypho_true.setOnClickListener(this);//点击确定

        huoqu.setOnClickListener(this);
        // Starts disabled and grey until the watcher sees a valid number.
        huoqu.setBackgroundColor(Color.GRAY);
        huoqu.setClickable(false);

        // A missing "flag" extra becomes "" so the equals check below cannot throw; only the exact
        // text "更改手机号" selects change mode, and every other value gets the bind layout.
        String flag = getIntent().getStringExtra("flag");
        if (flag == null) {
            flag = "";
        }
        if (flag.equals("更改手机号")) {
            setBarTitle("更改手机号");
            tv_info.setVisibility(View.INVISIBLE);
            mypho_true.setText("更改手机号");
        } else {
            tv_info.setVisibility(View.VISIBLE);
            setBarTitle("绑定手机");
            mypho_true.setText("绑定手机");
        }

        phone.requestFocus();
        /**---------------------------------------------------------------------------
         *    * 电话验证
         *     手机号格式正确时，获取验证码按钮变为绿色可点
         *---------------------------------------------------------------------------*/
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change is checked against the trimmed text, so a number with surrounding
                // spaces still enables the button.
                if (is_jianting) {
                    if (RegexUtils.isCellPhone(s.toString().trim())) {
                        huoqu.setClickable(true);
                        huoqu.setBackgroundResource(R.drawable.green_button);
                    } else {
                        huoqu.setClickable(false);
                        huoqu.setBackgroundColor(Color.GRAY);
                    }
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.mymessage_huoqu://获取验证码点击事件
                Log.v("TAG", "huoqu");
                //判断手机号是否填写
                if ("".equals(phone.getText().toString())) {
                    ToastUtils.toast("请输入手机号码");
                    return;
                }
                if (RegexUtils.isCellPhone(phone.getText().toString().trim())) {
                    // The constructor sends the captcha request at once, and start() then begins
                    // the 60-second countdown with a tick each second.
                    time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
                    time.start();
                } else {
                    ToastUtils.toast("手机号码不正确");
                }

                break;
            //点击完成绑定手机号
            case R.id.mypho_true:

                //判断手机号是否为空
                if ("".equals(phone.getText().toString().trim())) {
                    ToastUtils.toast("请输入手机号码");
                    return;
                }
                if (StringUtils.isEmpty(yanzhengma.getText().toString().trim())) {//判断验证码是否为空
                    ToastUtils.toast("请输入验证码");
                    return;
                }
                // Both fields must be non-empty and the number must pass the same check as before;
                // only then does the network bind start.
                if (RegexUtils.isCellPhone(phone.getText().toString().trim())) {
                    Contrast();
                } else {
                    ToastUtils.toast("手机号码不正确");
                }
                break;
        }
    }

    //*-------------------------------------------------------------------------------
    //  * 该线程请求发送手机验证码
    //
    //--------------------------------------------------------------------------------/*
    public void Contrast_new() {
        // The network call runs off the main thread; each outcome reaches the UI only as a handler
        // message.
        new Thread() {
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                phoneNUm = phone.getText().toString().trim();
                params.add(new BasicNameValuePair("phone", phoneNUm));
                params.add(new BasicNameValuePair("type", "3"));

                try {
                    String loginResult = HttpUtils.post("http://app.example/user/getCaptcha", params);

                    // An empty reply and an unparseable reply both become -1, the generic failure
                    // toast.
                    if (StringUtils.isEmpty(loginResult)) {
                        mHandler.sendEmptyMessage(-1);
                    } else {
                        JSONObject loginjson = new JSONObject(loginResult);
                        if (!loginjson.isNull("statusCode")) {
                            String returnCode = loginjson.get("statusCode").toString();
                            if ("0".equals(returnCode)) {
                                mHandler.sendEmptyMessage(0);
                            } else if ("-1".equals(returnCode)) {
                                mHandler.sendEmptyMessage(-1);
                            } else if (returnCode.equals("-21")) {
                                mHandler.sendEmptyMessage(-3);
                            } else {
                                mHandler.sendEmptyMessage(-1);
                            }
                        } else {
                            mHandler.sendEmptyMessage(-1);
                        }
                    }
                } catch (JSONException e) {
                    mHandler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    //*-------------------------------------------------------------------------------
    //  * 该线程提交验证码，绑定手机号
    //
    //--------------------------------------------------------------------------------/*
    public void Contrast() {
        // The dialog is shown before the thread starts and stays up until mHandler gets -2 or 2.
        if (progressDialog != null) {
            progressDialog.show();
        }

        new Thread() {
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("captcha", yanzhengma.getText().toString().trim()));
                params.add(new BasicNameValuePair("phone", phone.getText().toString().trim()));
                String loginResult = HttpUtils.post("http://app.example/user/bindPhone", params);

                if (StringUtils.isEmpty(loginResult)) {
                    mHandler.sendEmptyMessage(-2);
                } else {
                    try {
                        JSONObject loginjson = new JSONObject(loginResult);
                        if (!loginjson.isNull("statusCode")) {
                            // returnCode has to be set before message 2 is sent, because the
                            // handler reads it when that message arrives.
                            returnCode = loginjson.get("statusCode").toString();
                            mHandler.sendEmptyMessage(2);
                        } else {
                            mHandler.sendEmptyMessage(-2);
                        }
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(-2);
                    }

                }
            }
        }.start();
    }

    /**
     * 获取短信验证码的定时器，创建时即请求发送验证码
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            //millisInFuture表示以毫秒为单位 倒计时的总数
            // 比如millisInFuture=1000表示1秒
            // countDownInterval表示 间隔 多少毫秒 调用一次 onTick()
            // 比如：countDownInterval =1000 ; 表示每1秒调用一次onTick()
            super(millisInFuture, countDownInterval);
            // Turning off the watcher here, before the first tick, stops it from re-enabling the
            // view during the countdown.
            is_jianting = false;
            Contrast_new();
        }

        @Override
        public void onFinish() {
            // At the end the view is green, clickable and relabelled, and the watcher takes over
            // again.
            huoqu.setText("重新获取");
            huoqu.setClickable(true);
            is_jianting = true;
            huoqu.setBackgroundResource(R.drawable.green_button);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            huoqu.setClickable(false);
            huoqu.setBackgroundColor(Color.GRAY);
            // Integer division drops the remainder, so 59400 ms left shows as "59秒".
            huoqu.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
