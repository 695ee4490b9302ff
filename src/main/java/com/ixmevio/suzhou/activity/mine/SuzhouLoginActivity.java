/*
 * Signs a user in by one of three routes: typed account and password, QQ, or WeChat. On success it
 * stores the returned user record locally and closes the screen. Each route ends in a background
 * thread that posts a form to a login endpoint and reads a status code from the JSON reply. It
 * reports back to the main thread through mHandler by message code: 0 for success, 100 to dismiss
 * after a queued toast, and -1 for a reply that is not valid JSON. QQ goes through Tencent login
 * and then a profile request, whose result arrives as message 1. WeChat goes through Umeng OAuth
 * and then a userinfo GET, whose raw body is forwarded to the server.
 */
package com.ixmevio.suzhou.activity.mine;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevio.com179.activity.system.FindByCellphoneActivity;
import com.ixmevio.com179.activity.system.FindByQuestionActivity;
import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.common.Ixmevio;
import com.google.gson.JsonParser;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;

public class SuzhouLoginActivity extends SuZhouSafeActivity {
	/**
	 * Two %s slots, filled in order with the OAuth access token and then the openid inside
	 * umAuthListener.onComplete.
	 */
	public static final String GET_USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
	private EditText usernameEditText;
	private EditText passwordEditText;
	private TextView login_wexin;
	private TextView onlogin_qq;
	/**
	 * One progress dialog shared by every login route. It is created in onCreateSafe, shown before
	 * each network step, and dismissed by handler cases -1, 0, 2 and 100 or by the cancel and
	 * error callbacks.
	 */
	private ProgressDialog dialog;
	private TextView find_pass_tv;
	private TextView tv_back;
	private IWXAPI mWeixinAPI;
	/**
	 * Static, so the instance outlives this activity; onloginByQQ replaces it on each QQ attempt.
	 */
	private static Tencent mTencent;
	private Button photograph_pup, gallery_pup, cancel_pup;
	private String currentUsername;
	private String currentPassword;
	/**
	 * Set by initOpenidAndToken from the QQ login response, then copied into the profile payload
	 * and cleared by doLoginByQQ.
	 */
	private String openId;
	/**
	 * Taken from the launching intent's "phone" extra and prefilled into the username field.
	 */
	private String phone;
	private String nickname;
	private String headImage;

	/**
	 * Built with the no-argument constructor on the main thread, so handleMessage runs on the UI
	 * thread and worker threads can close the dialog and finish the activity through it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent when the server replied with text that JSONObject could not parse.
			case -1:
				dialog.dismiss();
				Toast.makeText(SuzhouLoginActivity.this, "登录失败",
						Toast.LENGTH_SHORT).show();
				break;

			// Success. This refreshes the main activity's login state, which expects
			// ActivityUtil.suZhouMainActivity to be set since only allCircleFra is null-checked.
			// It then notifies the circle fragment if present and closes with the same animation
			// as the back button.
			case 0:
				ActivityUtil.suZhouMainActivity.loginOrOut();
				if (ActivityUtil.allCircleFra != null) {
					ActivityUtil.allCircleFra.OnDataChange(0, "out", "ss");
				}
				dialog.dismiss();
				finish();
				overridePendingTransition(R.anim.login_out, R.anim.login_in2);
				break;

			// Carries the QQ profile JSON from the UserInfo callback. doLoginByQQ then shows the
			// dialog again and sends it to the server.
			case 1:
				JSONObject userInfo = (JSONObject) msg.obj;
				if (userInfo != null) {
					nickname = userInfo.optString("nickname");
					headImage = userInfo.optString("figureurl_qq_2");
					doLoginByQQ(userInfo);
				}
				break;
			case 2:
				dialog.dismiss();
				Toast.makeText(SuzhouLoginActivity.this, "登录名或者密码错误请重新登录",
						Toast.LENGTH_SHORT).show();
				break;
			// Only dismisses the dialog, because the worker thread queues its own specific toast
			// with toastOnUI right after sending this.
			case 100:
				dialog.dismiss();
				break;
			}
		}
	};
	/**
	 * BaseUiListener.onComplete first rejects null or empty responses. doComplete then stores the
	 * token and openid and requests the QQ profile.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		public void onError(UiError e) {
			super.onError(e);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			ToastUtils.toast("获取qq信息失败");
		}

		@Override
		public void onCancel() {
			super.onCancel();
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void doComplete(JSONObject values) {
			Log.d("SDKQQAgentPref",
					"AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
			initOpenidAndToken(values);
			// The session is valid only after initOpenidAndToken set a non-empty token and openid;
			// otherwise the flow stops here with no profile request.
			if (mTencent != null && mTencent.isSessionValid()) {
				IUiListener listener = new IUiListener() {
					@Override
					public void onError(UiError e) {
						Log.v("TAG", "error");
					}

					@Override
					public void onComplete(Object response) {
						// Routes the profile through the handler as message 1, so the login post
						// starts from the main thread where the dialog can be touched.
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onCancel() {
						Log.v("TAG", "cancel");
					}
				};
				UserInfo info = new UserInfo(SuzhouLoginActivity.this,
						mTencent.getQQToken());
				info.getUserInfo(listener);

			}
		}
	};
	private UMShareAPI mShareAPI = null;

	/**
	 * Receives the WeChat OAuth result, whose data map supplies the access_token and openid used
	 * to build the profile URL.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			String accessToken = data.get("access_token");
			String getUserInfoUrl = String.format(GET_USER_INFO_URL, accessToken,
					data.get("openid"));

			Ixmevio.instance().getKJHttp()
					.get(getUserInfoUrl, new HttpCallBack() {

						@Override
						public void onFailure(int errorNo, String strMsg) {
							super.onFailure(errorNo, strMsg);
							ToastUtils.toast(getApplicationContext(),
									"登陆失败！微信Token数据解析异常！");
						}

						@Override
						public void onSuccess(String t) {
							Ixmevio.log("token success!");
							// A WeChat error reply carries an errcode field. Only a body without
							// it is treated as the profile and posted unchanged as the userInfo
							// form value.
							if (new JsonParser().parse(t).getAsJsonObject()
									.has("errcode")) {
								ToastUtils
										.toast(getApplicationContext(),
												"登陆失败！微信Token数据解析异常！");
							} else {
								_loginWithUPWX(t);
							}
						}
					});
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.login_activitynew);
		// Publishes this instance globally; onDestroy clears it only if it still points here, so a
		// newer instance's registration is kept.
		ActivityUtil.suzhouLoginActivity = this;
		phone = getIntent().getStringExtra("phone");
		mShareAPI = UMShareAPI.get(this);
		usernameEditText = (EditText) findViewById(R.id.login_username);
		// With no "phone" extra, setText(null) leaves the field empty. It runs before the text
		// watcher is added, so the prefill does not clear the password.
		usernameEditText.setText(phone);
		passwordEditText = (EditText) findViewById(R.id.login_password);
		find_pass_tv = (TextView) findViewById(R.id.find_pass_tv);
		find_pass_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SuzhouLoginActivity.this,
						FindByCellphoneActivity.class);
				startActivity(intent);
			}
		});
		login_wexin = (TextView) findViewById(R.id.login_wexin);
		onlogin_qq = (TextView) findViewById(R.id.onlogin_qq);
		onlogin_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onloginByQQ();
			}
		});
		dialog = new ProgressDialog(this);

		usernameEditText.requestFocus();
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.login_out, R.anim.login_in2);
			}
		});
		// Any edit to the username clears the password field, so a password typed for one account
		// is not submitted for another.
		usernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				passwordEditText.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		login_wexin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Shown before OAuth starts; umAuthListener.onError and onCancel dismiss it if the
				// user backs out.
				showWXProgressDlg();
				
				SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
				mShareAPI.doOauthVerify(SuzhouLoginActivity.this, platform,
						umAuthListener);
			}
		});
	}

	/**
	 * Click handler for the login button; the View is only used for its window token to hide the
	 * keyboard. Both fields are trimmed before the empty check, so an input of "   " is rejected
	 * like an empty one.
	 */
	public void dologinlogin(View view) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		currentUsername = usernameEditText.getText().toString().trim();
		currentPassword = passwordEditText.getText().toString().trim();
		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		dialog.setMessage("正在登录……");
		// Non-cancelable, so the user cannot dismiss the dialog while the worker thread runs; only
		// handler messages close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		_loginWithUP(currentUsername, currentPassword);
	}

	/*
	 * 登陆web
	 */
	public void _loginWithUP(final String _name, final String _pass) {

		// HttpUtils.post returns the reply body as a String, so the request runs on its own thread
		// instead of the UI thread.
		new Thread() {
			public void run() {
				Log.v("TAG", "login:开始登陆");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("login_id", _name));
				params.add(new BasicNameValuePair("login_pwd", _pass));
				String urlString = HttpUtils.post(
						"https://server.example/user/login", params);
				// A null or empty reply is treated as a server error, with no JSON parsing.
				if (!StringUtils.isEmpty(urlString)) {
					try {
						JSONObject jsonObject = new JSONObject(urlString);
						// A reply without the status field gets -1 and falls to the generic "login
						// failed" branch, unless -1 equals one of the ConsCode constants.
						int STATUSCODE = jsonObject.optInt(
								ConsCode.STATUSCODE, -1);
						if (STATUSCODE == ConsCode.SUCCESS) {
							JSONObject userJson = jsonObject
									.optJSONObject("user");
							if (userJson != null) {
								// Stores the user record. optString yields "" for missing text
								// fields and optInt yields 0 for missing counts, so a sparse
								// "user" object is still saved.
								LocalUtils
										.addSuZhouUserData(
												SuzhouLoginActivity.this,
												true,
												userJson.optString("login_id"),
												userJson.optString("id"),
												userJson.optString("birthday"),
												userJson.optString("sex"),
												userJson.optString("token"),
												userJson.optString("nickname"),
												userJson.optString("tel"),
												userJson.optString("name"),
												userJson.optString("head_img"),
												userJson.optString("login_pwd"),
												userJson.optString("last_upload_time"),
												userJson.optInt("app_target_step", 0),
												userJson.optInt("app_total_stepcount", 0),
												userJson.optInt("week_stepcount", 0),
												userJson.optInt("app_year_stepcount", 0),
												userJson.optInt("year_stepcount", 0),
												userJson.optInt("month_stepcount", 0),
												userJson.optInt("runstep_length", 0),
												userJson.optInt("app_day_stepcount", 0),
												userJson.optInt("app_month_stepcount", 0),
												userJson.optInt("step_length", 0),
												userJson.optInt("app_week_stepcount", 0),
												userJson.optInt("day_stepcount", 0),
												userJson.optInt("total_stepcount", 0));
								// Sent only after the record is saved, so handler case 0 runs with
								// the local user data already in place.
								mHandler.sendEmptyMessage(0);
							} else {
								mHandler.sendEmptyMessage(100);
								ToastUtils.toastOnUI(SuzhouLoginActivity.this,
										"服务器异常");
							}
						} else if (STATUSCODE == ConsCode.ERR_INVALID_USER) {
							mHandler.sendEmptyMessage(100);
							ToastUtils.toastOnUI(SuzhouLoginActivity.this,
									"无效的用户");
						} else if (STATUSCODE == ConsCode.ERR_INVALID_PASSWORD) {
							mHandler.sendEmptyMessage(100);
							ToastUtils.toastOnUI(SuzhouLoginActivity.this,
									"无效的密码");
						} else {
							mHandler.sendEmptyMessage(100);
							ToastUtils.toastOnUI(SuzhouLoginActivity.this,
									"登录失败");
						}
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(-1);
					}
				} else {
					mHandler.sendEmptyMessage(100);
					ToastUtils.toastOnUI(SuzhouLoginActivity.this, "服务器异常");
				}
			}
		}.start();
	}

	/**
	 * The WeChat counterpart of _loginWithUP. It posts the raw profile JSON text as the single
	 * userInfo field, and its reply is handled with the same status codes and handler messages.
	 */
	public void _loginWithUPWX(final String userInfoJson) {
		new Thread() {
			public void run() {
				List<NameValuePair> l = new ArrayList<NameValuePair>();
				l.add(new BasicNameValuePair("userInfo", userInfoJson
						.toString()));
				String urlString = HttpUtils.post(
						"https://server.example/user/wxLogin", l);
				if (!StringUtils.isEmpty(urlString)) {
					try {
						JSONObject responseJson = new JSONObject(urlString);
						int STATUSCODE = responseJson.optInt(
								ConsCode.STATUSCODE, -1);
						if (STATUSCODE == ConsCode.SUCCESS) {
							JSONObject userJson = responseJson
									.optJSONObject("user");
							if (userJson != null) {
								LocalUtils
										.addSuZhouUserData(
												SuzhouLoginActivity.this,
												true,
												userJson.optString("login_id"),
												userJson.optString("id"),
												userJson.optString("birthday"),
												userJson.optString("sex"),
												userJson.optString("token"),
												userJson.optString("nickname"),
												userJson.optString("tel"),
												userJson.optString("name"),
												userJson.optString("head_img"),
												userJson.optString("login_pwd"),
												userJson.optString("last_upload_time"),
												userJson.optInt("app_target_step", 0),
												userJson.optInt("app_total_stepcount", 0),
												userJson.optInt("week_stepcount", 0),
												userJson.optInt("app_year_stepcount", 0),
												userJson.optInt("year_stepcount", 0),
												userJson.optInt("month_stepcount", 0),
												userJson.optInt("runstep_length", 0),
												userJson.optInt("app_day_stepcount", 0),
												userJson.optInt("app_month_stepcount", 0),
												userJson.optInt("step_length", 0),
												userJson.optInt("app_week_stepcount", 0),
												userJson.optInt("day_stepcount", 0),
												userJson.optInt("total_stepcount", 0));
								mHandler.sendEmptyMessage(0);
							} else {
								mHandler.sendEmptyMessage(100);
								ToastUtils.toastOnUI(SuzhouLoginActivity.this,
										"服务器异常");
							}
						} else if (STATUSCODE == ConsCode.ERR_INVALID_USER) {
							mHandler.sendEmptyMessage(100);
							ToastUtils.toastOnUI(SuzhouLoginActivity.this,
									"无效的用户");
						} else if (STATUSCODE == ConsCode.ERR_INVALID_PASSWORD) {
							mHandler.sendEmptyMessage(100);
							ToastUtils.toastOnUI(SuzhouLoginActivity.this,
									"无效的密码");
						} else {
							mHandler.sendEmptyMessage(100);
							ToastUtils.toastOnUI(SuzhouLoginActivity.this,
									"登录失败");
						}
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(-1);
					}
				} else {
					mHandler.sendEmptyMessage(100);
					ToastUtils.toastOnUI(SuzhouLoginActivity.this, "服务器异常");
				}
			}
		}.start();
	}

	/**
	 * The QQ counterpart of _loginWithUP. It adds the saved openid to the QQ profile before
	 * posting it, and reads the reply with the same status branches.
	 */
	private void doLoginByQQ(final JSONObject userinfo) {
		dialog.setMessage("正在登录……");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		new Thread() {
			public void run() {
				List<NameValuePair> l = new ArrayList<NameValuePair>();
				try {
					// The openid is cleared right after being copied, so a later QQ attempt relies
					// on a fresh initOpenidAndToken. If put throws, openId is left unchanged.
					userinfo.put("openid", openId);
					openId = null;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				l.add(new BasicNameValuePair("userInfo", userinfo.toString()));
				String urlString = HttpUtils.post(
						"https://server.example/user/qqLogin", l);

				if (!StringUtils.isEmpty(urlString)) {
					try {
						JSONObject jsonObject = new JSONObject(urlString);
						int STATUSCODE = jsonObject.optInt(
								ConsCode.STATUSCODE, -1);
						if (STATUSCODE == ConsCode.SUCCESS) {
							JSONObject userJson = jsonObject
									.optJSONObject("user");
							if (userJson != null) {
								LocalUtils
										.addSuZhouUserData(
												SuzhouLoginActivity.this,
												true,
												userJson.optString("login_id"),
												userJson.optString("id"),
												userJson.optString("birthday"),
												userJson.optString("sex"),
												userJson.optString("token"),
												userJson.optString("nickname"),
												userJson.optString("tel"),
												userJson.optString("name"),
												userJson.optString("head_img"),
												userJson.optString("login_pwd"),
												userJson.optString("last_upload_time"),
												userJson.optInt("app_target_step", 0),
												userJson.optInt("app_total_stepcount", 0),
												userJson.optInt("week_stepcount", 0),
												userJson.optInt("app_year_stepcount", 0),
												userJson.optInt("year_stepcount", 0),
												userJson.optInt("month_stepcount", 0),
												userJson.optInt("runstep_length", 0),
												userJson.optInt("app_day_stepcount", 0),
												userJson.optInt("app_month_stepcount", 0),
												userJson.optInt("step_length", 0),
												userJson.optInt("app_week_stepcount", 0),
												userJson.optInt("day_stepcount", 0),
												userJson.optInt("total_stepcount", 0));
								mHandler.sendEmptyMessage(0);
							} else {
								mHandler.sendEmptyMessage(100);
								ToastUtils.toastOnUI(SuzhouLoginActivity.this,
										"服务器异常");
							}
						} else if (STATUSCODE == ConsCode.ERR_INVALID_USER) {
							mHandler.sendEmptyMessage(100);
							ToastUtils.toastOnUI(SuzhouLoginActivity.this,
									"无效的用户");
						} else if (STATUSCODE == ConsCode.ERR_INVALID_PASSWORD) {
							mHandler.sendEmptyMessage(100);
							ToastUtils.toastOnUI(SuzhouLoginActivity.this,
									"无效的密码");
						} else {
							mHandler.sendEmptyMessage(100);
							ToastUtils.toastOnUI(SuzhouLoginActivity.this,
									"登录失败");
						}
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(-1);
					}
				} else {
					mHandler.sendEmptyMessage(100);
					ToastUtils.toastOnUI(SuzhouLoginActivity.this, "服务器异常");
				}
			}
		}.start();
	}

	/**
	 * Creates a fresh Tencent instance on every tap and asks for the "all" scope; the result
	 * arrives at loginListener.
	 */
	public void onloginByQQ() {
		dialog.setMessage("正在通过QQ登录……");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", DataApplication.getApp());
		mTencent.login(this, "all", loginListener);
	}

	/**
	 * Builds a full-width bottom sheet of password-recovery choices. photograph_pup is hidden, so
	 * only the SMS option and cancel are visible.
	 */
	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
				null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Placing y at the display height pushes the window to the bottom edge, and the width set
		// below makes it span the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		gallery_pup = (Button) view.findViewById(R.id.gallery_pup);
		gallery_pup.setText("通过短信验证找回");
		photograph_pup = (Button) view.findViewById(R.id.photograph_pup);
		photograph_pup.setVisibility(View.GONE);
		cancel_pup = (Button) view.findViewById(R.id.cancel_pup);
		cancel_pup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		photograph_pup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent(SuzhouLoginActivity.this,
						FindByQuestionActivity.class);
				startActivity(intent);
			}
		});
		gallery_pup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent(SuzhouLoginActivity.this,
						FindByCellphoneActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Base QQ callback. It rejects a null response and an empty JSON object, casts everything else
	 * to JSONObject, and hands it to the doComplete hook, which is empty here and overridden by
	 * loginListener.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				Toast.makeText(SuzhouLoginActivity.this, "返回为空登录失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			// An empty object such as {} counts as a failed login, just like a null response.
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast.makeText(SuzhouLoginActivity.this, "返回为空登录失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Log.v("TAG", "error");
		}

		@Override
		public void onCancel() {
			Log.v("TAG", "cancel");
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * Each getString throws when its key is missing and the catch swallows it. For example, if
	 * expires_in is absent, openId is not reassigned and keeps any earlier value. The token and
	 * openid reach mTencent only when all three are non-empty.
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding the result to mShareAPI is what lets the WeChat OAuth flow reach
		// umAuthListener after the external sign-in screen returns.
		Log.d("SDKQQAgentPref", "-->onActivityResult " + requestCode
				+ " resultCode=" + resultCode);
		/** 使用SSO授权必须添加如下代码 */
		mShareAPI.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示微信登陆进度框
	 */
	public void showWXProgressDlg() {
		// Skips reconfiguring when the dialog is already up, for example after a second tap on the
		// WeChat button.
		if (dialog.isShowing() == false) {
			dialog.setMessage("正在通过微信登录……");
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.login_out, R.anim.login_in2);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog so it is not left attached to a destroyed activity's window.
		if (dialog != null) dialog.dismiss();
		if (ActivityUtil.suzhouLoginActivity == this) {
			ActivityUtil.suzhouLoginActivity = null;
		}
		super.onDestroy();
	}
}
