/*
 * Runs phone-number registration: the user enters a phone number, requests an SMS captcha, then
 * submits the number, captcha and password. Each network call runs on a new background thread. The
 * thread stores the server status in returnCodesm or returnCode and posts a message to mHandler,
 * which shows the outcome on the main thread. The phone-number watcher enables the captcha button
 * only while is_jianting is true. TimeCount clears that flag for its 60-second countdown. On a
 * successful registration the activity returns result 101 with the phone number and closes.
 */
package com.ixmevio.suzhou.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.RegexUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuZhouRegisterActivity extends SuZhouSafeActivity implements
		View.OnClickListener {
	private ClearEditText reg_phonenumber, cet_password_rga,
			cet_repassword_rga;

	private Button bt_register, tbt_register;
	private TextView reg_xieyi;
	private TextView tv_register_back;

	private EditText et_yanzhengma;
	/**
	 * While true, the phone-number watcher decides whether the captcha button is clickable;
	 * TimeCount sets it false when constructed and back to true in onFinish.
	 */
	private boolean is_jianting = true;
	private TimeCount time;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back is handled here so the close uses the same exit animation as the back link; the
		// method then returns false instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 是手机回退键
			finish();
			overridePendingTransition(R.anim.login_out, R.anim.login_in2);
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) progressDialog.dismiss();
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.register_activitynew);
		progressDialog = DrawUtils.makeProgressDialog(this, "正在注册，请稍候...");
		bt_register = (Button) findViewById(R.id.bt_register);
		bt_register.setOnClickListener(this);

		reg_phonenumber = (ClearEditText) findViewById(R.id.reg_phonenumber);
		cet_password_rga = (ClearEditText) findViewById(R.id.cet_password_rga);
		cet_repassword_rga = (ClearEditText) findViewById(R.id.cet_repassword_rga);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		reg_xieyi = (TextView) findViewById(R.id.reg_xieyi);
		tv_register_back = (TextView) findViewById(R.id.tv_register_back);
		tv_register_back.setOnClickListener(this);
		reg_xieyi.setOnClickListener(this);
		tbt_register = (Button) findViewById(R.id.tbt_code);
		tbt_register.setOnClickListener(this);
		// The captcha button starts disabled and grey until the watcher sees a valid phone number.
		tbt_register.setClickable(false);
		tbt_register.setBackgroundColor(Color.GRAY);
		reg_phonenumber.requestFocus();

		// 密码1的准确操作
		cet_password_rga.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cet_repassword_rga.setFocusable(true);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 手机号码的准确操作
		reg_phonenumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Skipped during the countdown, so a valid number cannot make the button clickable
				// before TimeCount finishes.
				if (is_jianting) {
					boolean p = RegexUtils.isCellPhone(s.toString().trim());
					if (p) {
						tbt_register.setClickable(true);
						tbt_register.setBackgroundResource(R.drawable.green_button);
					} else {
						tbt_register.setClickable(false);
						tbt_register.setBackgroundColor(Color.GRAY);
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
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register_back:
			finish();
			overridePendingTransition(R.anim.login_out, R.anim.login_in2);
			break;
		case R.id.tbt_code:
			boolean p = RegexUtils.isCellPhone(reg_phonenumber.getText()
					.toString().trim());
			if (p) {
				// 60000 ms total with 1000 ms ticks; building TimeCount already sends the captcha
				// request and locks the watcher before start() begins ticking.
				time = new TimeCount(60000, 1000);
				time.start();
			} else {
				Toast.makeText(DataApplication.getApp(), "手机号码不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_register:
			registerOnServer();
			break;

		case R.id.reg_xieyi:
			Intent i_xieyi = new Intent(this, SuzhouProtocolActivity.class);
			startActivity(i_xieyi);
			break;
		default:
			break;
		}
	}

	// 提交手机号、验证码和密码进行注册
	public void registerOnServer() {
		// Checks run in order: phone, then captcha, then password match. The first failure shows a
		// toast and nothing is sent. The two password fields are compared as typed, and an empty
		// confirmation field counts as a mismatch.
		if (!RegexUtils.isCellPhone(reg_phonenumber.getText().toString().trim())) {
			Toast.makeText(DataApplication.getApp(), "手机号码不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(et_yanzhengma.getText().toString())) {
			Toast.makeText(DataApplication.getApp(), "验证码为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(cet_repassword_rga.getText().toString())
				|| !cet_password_rga.getText().toString()
						.equals(cet_repassword_rga.getText().toString())) {
			Toast.makeText(DataApplication.getApp(), "密码两次不为相同！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The HTTP post runs on a new thread; its outcome reaches the UI only as a message to
		// mHandler.
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phone", reg_phonenumber
						.getText().toString().trim()));
				params.add(new BasicNameValuePair("captcha",
						et_yanzhengma.getText().toString().trim()));
				params.add(new BasicNameValuePair("login_pwd",
						cet_password_rga.getText().toString().trim()));

				String urlString = HttpUtils.post(
						"http://api.example/user/registerByPhone", params);
				// An empty response or one that fails to parse as JSON is reported as
				// CAN_NOT_CONNECT_CODE.
				if (!StringUtils.isEmpty(urlString)) {
					if (urlString.trim().equals("")) {
						mHandler.sendEmptyMessage(CAN_NOT_CONNECT_CODE);
						return;
					}
					try {
						JSONObject loginjson = new JSONObject(urlString);
						if (loginjson != null) {
							// The status is kept in a field rather than in the message, and the
							// handler reads it on GET_ENCRYPT_STRING_CODE. optInt yields 0 when
							// the key is missing, which matches SUCCESS.
							returnCode = loginjson.optInt(ConsCode.STATUSCODE);
							mHandler.sendEmptyMessage(GET_ENCRYPT_STRING_CODE);// 转到下一步
						} else {
							mHandler.sendEmptyMessage(CAN_NOT_CONNECT_CODE);
						}
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(CAN_NOT_CONNECT_CODE);
					}
				} else {
					mHandler.sendEmptyMessage(CAN_NOT_CONNECT_CODE);
				}
			};
		}.start();
	}

	public static final int SUCCESS = 0;
	ProgressDialog progressDialog;
	private static final int GET_ENCRYPT_STRING_CODE = 0x0d;
	private static final int CAN_NOT_CONNECT_CODE = 0x0c;
	private static final int TWITTER_CODE = 0x20;

	/**
	 * Created as a field while the activity is constructed on the main thread, so it is bound to
	 * the main looper and its toasts and navigation run there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CAN_NOT_CONNECT_CODE:
				Toast.makeText(SuZhouRegisterActivity.this,
						"网络错误", Toast.LENGTH_SHORT).show();
				break;
			case TWITTER_CODE:
				// Captcha request outcome, read from returnCodesm set by the getValiCode thread;
				// codes not listed show nothing.
				switch (returnCodesm) {
				case ConsCode.FAILED:
					Toast.makeText(SuZhouRegisterActivity.this,
							"获取验证码失败", Toast.LENGTH_SHORT).show();
					break;
				case ConsCode.ERR_INVALID_PHONE_NUMBER:
					Toast.makeText(SuZhouRegisterActivity.this,
							"不是正确的手机号码", Toast.LENGTH_SHORT).show();
					break;
				case ConsCode.ERR_CAPTCHA_COLD_DOWN:
					Toast.makeText(SuZhouRegisterActivity.this,
							"60秒钟倒计时没到", Toast.LENGTH_SHORT).show();
					break;
				case SUCCESS:
					Toast.makeText(DataApplication.getApp(),
							"发送成功", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				break;
			case GET_ENCRYPT_STRING_CODE:
				// Registration outcome from returnCode; unlisted codes show no message.
				switch (returnCode) {
				case ConsCode.ERR_INVALID_PHONE_NUMBER:
					Toast.makeText(SuZhouRegisterActivity.this,
							"不是正确的手机号码", Toast.LENGTH_SHORT).show();
					break;
				case ConsCode.ERR_INVALID_CAPTCHA:
					Toast.makeText(SuZhouRegisterActivity.this,
							"输入的验证码出错", Toast.LENGTH_SHORT).show();
					break;
				case ConsCode.ERR_CAPTCHA_TIMEOUT:
					Toast.makeText(SuZhouRegisterActivity.this,
							"验证码失效", Toast.LENGTH_SHORT).show();
					break;
				case ConsCode.PHONE_EXIST:
					Toast.makeText(SuZhouRegisterActivity.this,
							"手机号已注册", Toast.LENGTH_SHORT).show();
					break;
				case ConsCode.FAILED:
					Toast.makeText(SuZhouRegisterActivity.this,
							"注册失败", Toast.LENGTH_SHORT).show();

					break;
				case SUCCESS:
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(SuZhouRegisterActivity.this,
							"注册成功", Toast.LENGTH_SHORT).show();
					// The phone number goes back to the caller under "phone" with result code 101,
					// before finish closes the screen.
					Intent aintent = new Intent(SuZhouRegisterActivity.this,
							SuzhouLoginActivity.class);
					aintent.putExtra("phone",
							reg_phonenumber.getText().toString().trim());
					setResult(101, aintent);
					finish();
					overridePendingTransition(R.anim.login_out,
							R.anim.login_in2);
					break;
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			// Whatever message arrived, the progress dialog is dismissed at the end.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		};
	};
	/**
	 * Written by the registration thread and read in mHandler.
	 */
	int returnCode;
	/**
	 * Written by the captcha thread and read in mHandler.
	 */
	int returnCodesm;

	// 获取验证码
	public void getValiCode() {
		// An invalid number resets the button label and sends no request.
		if (!RegexUtils.isCellPhone(reg_phonenumber.getText().toString().trim())) {
			tbt_register.setText("获取验证码");
			Toast.makeText(DataApplication.getApp(), "手机号码不正确",
					Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("phone", reg_phonenumber
						.getText().toString().trim()));
				params.add(new BasicNameValuePair("type", "1"));
				try {
					String urlString = HttpUtils.post(
							"http://api.example/user/getCaptcha", params);
					if (!StringUtils.isEmpty(urlString)) {
						JSONObject loginjson = new JSONObject(urlString);
						// A reply without the status key posts no message, so the user sees no
						// result for it.
						if (!loginjson.isNull(ConsCode.STATUSCODE)) {
							returnCodesm = loginjson.optInt(ConsCode.STATUSCODE);
							mHandler.sendEmptyMessage(TWITTER_CODE);
						}
					} else {
						mHandler.sendEmptyMessage(CAN_NOT_CONNECT_CODE);
					}
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(CAN_NOT_CONNECT_CODE);
				}
			};
		}.start();
	}

	// 获取验证码倒计时
	class TimeCount extends CountDownTimer {
		/**
		 * Calling getValiCode here means each new countdown sends one captcha request; clearing
		 * is_jianting leaves the button to the timer until onFinish.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			getValiCode();
			is_jianting = false;
		}

		@Override
		public void onFinish() {
			// After the countdown the button is relabelled and enabled again, and the phone
			// watcher resumes control.
			tbt_register.setText("重新验证");
			is_jianting = true;
			tbt_register.setClickable(true);
			tbt_register.setBackgroundDrawable(getDrawable(R.drawable.green_button));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tbt_register.setClickable(false);
			tbt_register.setBackgroundColor(Color.GRAY);
			// Shows whole seconds left, truncated: with 59500 ms remaining the label shows 59.
			tbt_register.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
