/*
 * Resets a forgotten password using a phone number. A valid number unlocks the code button, which
 * starts a 60-second countdown; the countdown's constructor sends the SMS code request. The submit
 * button checks the phone, the code and the two matching passwords, then posts an MD5-hashed
 * password with the code. Each request runs on its own thread and reports back only through the
 * handler as an integer what code. The handler turns that code into a toast and finishes the
 * screen after a successful reset.
 */
package com.ixmevio.com179.activity.system;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.RegexUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.sina.weibo.sdk.utils.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FindByCellphoneActivity extends SafeActivity implements
		View.OnClickListener{
	private ClearEditText find_phone_number;// 电话
	private EditText find_phone_code; // 验证码
	private Button find_phone_sub; // 提交
	private EditText et_pwd;// 密码
	private EditText et_repwd;// 确认密码
	private String phone = "";
	private String code = "";
	private String pwd;
	private String repwd;
	private ProgressDialog mProgressDialog;
	private Button bt_getcode;
	/**
	 * While true, the phone watcher enables or greys the code button based on the typed number.
	 * TimeCount clears this flag for the length of the countdown, so editing the number cannot
	 * re-enable the button early.
	 */
	private boolean is_jianting = true; //是否需要监听手机号
	private TimeCount time;

	private void toastMsg(String msg) {
		ToastUtils.toast(this, msg);
	}
	@Override
	public void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.find_cellphone);
		setBarTitle("密码找回");
		mProgressDialog = DrawUtils.makeProgressDialog(this);
		find_phone_sub = (Button) findViewById(R.id.find_phone_sub);
		find_phone_sub.setOnClickListener(this);
		bt_getcode = (Button) findViewById(R.id.bt_getcode);
		et_pwd = (EditText) findViewById(R.id.tv_pwd);
		et_repwd = (EditText) findViewById(R.id.tv_repwd);
		bt_getcode.setBackgroundColor(Color.GRAY);
		bt_getcode.setOnClickListener(this);
		// Starts disabled until the watcher sees a valid cell number.
		bt_getcode.setClickable(false);
		find_phone_number = (ClearEditText) findViewById(R.id.find_phone_number);
		find_phone_code = (EditText) findViewById(R.id.find_phone_code);
		find_phone_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(is_jianting) {
					String phone=s.toString().trim();
					if (RegexUtils.isCellPhone(phone)) {
						bt_getcode.setClickable(true);
						bt_getcode.setBackgroundResource(R.drawable.green_button);
					} else {
						bt_getcode.setClickable(false);
						bt_getcode.setBackgroundColor(Color.GRAY);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void dealSuccess() {
		Intent intent = new Intent(this, FindResetActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Runs on the main thread. Codes 10 to 12 and the cooldown code come from onSendSms, and codes
	 * 20 and 21 come from doSmsConfirm. The progress dialog is dismissed after every message,
	 * including SMS results for which it was never shown.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ConsCode.ERR_CAPTCHA_COLD_DOWN:
				Toast.makeText(FindByCellphoneActivity.this, "验证码冷却中。。。", Toast.LENGTH_SHORT).show();
				break;
			case 10:
				toastMsg("验证码发送成功");	
				break;
			
			case 11: // 发送失败
				toastMsg("发送失败");
				break;
			case 12:
				toastMsg("发送失败");
				break;
			case 20:
				toastMsg("修改密码成功 ^_^ ");
				finish();
				break;
			case 21:
				toastMsg("修改密码失败！！");
				break;
			}
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
		}
	};
	/**
	 * Reads the phone into the shared field, which the worker thread then posts with type "2".
	 * statusCode "0" maps to 10, "-404" to 11 and "-21" to the cooldown code; any other code, an
	 * empty response or a parse error maps to 12.
	 */
	public void onSendSms() {
		phone = find_phone_number.getText().toString().trim();
		if (!RegexUtils.isCellPhone(phone)) {
			toastMsg("请输入正确的手机号");
		} else {
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("phone", phone));
					params.add(new BasicNameValuePair("type", "2"));
					String response = HttpUtils.post(
							"http://api.example/user/getCaptcha", params);
					Message msg = new Message();
					if (!StringUtils.isEmpty(response)) {
						try {
							JSONObject resultJson = new JSONObject(response);
							String returnCode = resultJson
									.optString("statusCode");
							if("0".equals(returnCode)) {
								msg.what = 10;
							}else if ("-404".equals(returnCode)) {
								msg.what = 11;
							}else {
								// returnCode cannot be null here because optString returns an
								// empty string for a missing key.
								if(returnCode.equals("-21")) {
									msg.what = ConsCode.ERR_CAPTCHA_COLD_DOWN;
								}else  {
									msg.what = 12;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = 12;
						}
					} else {
						msg.what = 12;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	/**
	 * Validation stops at the first failure, in this order: phone format, empty code, then empty
	 * or different passwords. Only when all three pass is the dialog shown and the request sent.
	 */
	public void doSmsConfirm() {
		phone = find_phone_number.getText().toString().trim();
		code = find_phone_code.getText().toString();
		pwd = et_pwd.getText().toString().trim();
		repwd = et_repwd.getText().toString().trim();
		if (!RegexUtils.isCellPhone(phone)) {
			toastMsg("请输入正确的手机号");
		} else if (StringUtils.isEmpty(code)) {
			toastMsg("请填写验证码");
		} else if (StringUtils.isEmpty(pwd) || StringUtils.isEmpty(repwd) || !pwd.equals(repwd)) {
				toastMsg("请确认两次密码输入一致且不为空");
		} else {
			if (mProgressDialog != null)
				mProgressDialog.show();
			// The field is replaced by its lowercase MD5 hex before the thread starts, so the
			// thread posts the hash rather than the typed text.
			pwd = MD5.hexdigest(pwd).toLowerCase();
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("phone", phone));
					params.add(new BasicNameValuePair("password", pwd));
					params.add(new BasicNameValuePair("captcha", code));
					String response = HttpUtils.post(
							"http://api.example/user/resetPwd",
							params);
					Message msg = new Message();
					if (!StringUtils.isEmpty(response)) {
						try {
							JSONObject resultJson = new JSONObject(response);
							String returnCode = resultJson
									.optString("statusCode");
							// Only statusCode "0" counts as success; any other code, an empty body
							// or unparsable JSON yields 21.
							if("0".equals(returnCode)) {//修改密码成功
								msg.what = 20;
							}else {
								msg.what = 21;
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = 21;
						}
					} else {
						msg.what = 21;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_getcode:
			// The number is validated again at click time. Creating a TimeCount is what sends the
			// SMS request, because its constructor calls onSendSms.
			if(RegexUtils.isCellPhone(find_phone_number.getText().toString().trim())){
				time = new TimeCount(60000, 1000);
				time.start();
			}else{
				Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.find_phone_sub:
			doSmsConfirm();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (mProgressDialog != null) mProgressDialog.dismiss();
		// Cancelling the countdown keeps onTick and onFinish from touching the button after the
		// activity is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity directly and returns false instead of passing the key on.
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Countdown that sends the code when constructed and keeps the code button locked and grey
	 * until it finishes. The label shows whole seconds left; for example, 45500 ms remaining
	 * becomes "45秒".
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			is_jianting = false;
			onSendSms();
		}
		@Override
		public void onFinish() {
			bt_getcode.setText("重新获取");
			bt_getcode.setClickable(true);
			// Turns the watcher back on so later edits to the number again control the button.
			is_jianting = true;
			bt_getcode.setBackgroundResource(R.drawable.green_button);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			bt_getcode.setClickable(false);
			bt_getcode.setBackgroundColor(Color.GRAY);
			bt_getcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
