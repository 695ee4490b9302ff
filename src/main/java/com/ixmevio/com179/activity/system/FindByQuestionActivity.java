/*
 * Recovers a password through security questions. getQuestion posts the username and, when the
 * reply is a JSON array, shows up to three questions and remembers their ids. submitAnswer then
 * posts, with the same username, a JSON object that maps each question id to its answer. Worker
 * threads hand their results to the handler as what codes, and a verified answer set opens
 * FindResetActivity and closes this screen. submitAnswer depends on getQuestion having stored the
 * username and a non-zero question count.
 */
package com.ixmevio.com179.activity.system;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.NetUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FindByQuestionActivity extends SafeActivity implements
		View.OnClickListener {
	private EditText usernameEdit;
	/**
	 * The question views, answer inputs and ids share indexes, so ids[i] is the key sent for
	 * answers[i].
	 */
	private TextView[] questions = new TextView[3];
	private EditText[] answers = new EditText[3];
	private LinearLayout find_pass_ll;
	/**
	 * Stays 0 until a question array arrives, and submitAnswer refuses to run while it is 0.
	 */
	private int questionCnt = 0;
	private String[] ids = new String[3];
	private String username;

	private void toastMsg(String msg) {
		ToastUtils.toast(this, msg);
	}

	@Override
	public void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.find_question);
		usernameEdit = (EditText) findViewById(R.id.find_question_username);
		find_pass_ll = (LinearLayout) findViewById(R.id.find_pass_ll);
		questions[0] = (TextView) findViewById(R.id.find_question1);
		questions[1] = (TextView) findViewById(R.id.find_question2);
		questions[2] = (TextView) findViewById(R.id.find_question3);
		answers[0] = (EditText) findViewById(R.id.find_answer1);
		answers[1] = (EditText) findViewById(R.id.find_answer2);
		answers[2] = (EditText) findViewById(R.id.find_answer3);
		setBarTitle("密保问题找回密码");
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10: // 获取问题成功
				JSONArray ja = (JSONArray) msg.obj;
				// The container is made visible once a question is processed. A question missing
				// its id or question text is skipped silently.
				questionCnt = ja.length();
				for (int i = 0; i < ja.length() && i < 3; i++) {
					JSONObject jo;
					try {
						find_pass_ll.setVisibility(View.VISIBLE);
						jo = ja.getJSONObject(i);
						ids[i] = jo.getString("id");
						questions[i].setText(jo.getString("question"));
					} catch (Exception e) {
					}
				}
				break;

			case 11: // 获取问题不成功
				toastMsg("该账户没有设置密保问题");
				break;

			case 20: // 提交答案成功
				dealSuccess();
				break;

			case 21: // 提交答案失败
				toastMsg("验证失败");
				break;
			}
		}
	};

	private void dealSuccess() {
		Intent intent = new Intent(this, FindResetActivity.class);

		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.login_in, R.anim.login_out);
	}

	/**
	 * Copies the username into the shared field before the thread starts, since the thread posts
	 * that field rather than reading the input.
	 */
	public void getQuestion(View view) {

		username = usernameEdit.getText().toString().trim();

		if (StringUtils.isEmpty(username)) {
			toastMsg("请输入用户名");

		} else {

			if (!NetUtils.netAvailable(this)) {
				toastMsg("请检查网络设置");

			} else {
				new Thread() {
					@Override
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("username",
								FindByQuestionActivity.this.username));
						String response = HttpUtils
								.post("http://api.example/mine/find/getQuestionList",
										params);
						Message msg = new Message();
						if (!StringUtils.isEmpty(response)) {
							try {
								// Checks the reply type first. A JSON object with returnCode -404
								// shows a server error toast on the UI thread and leaves what at
								// 0, which the handler ignores. Anything else is parsed as the
								// question array.
								Object result = new JSONTokener(response).nextValue();
								if (result instanceof JSONObject
										&& ((JSONObject) result).optInt("returnCode") == -404) {
									FindByQuestionActivity.this
											.runOnUiThread(new Runnable() {
												public void run() {
													ToastUtils.toast("服务器异常");
												}
											});
								} else {
									JSONArray ja = new JSONArray(response);
									msg.what = 10;
									msg.obj = ja;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Only an empty response is reported as the account having no
							// questions.
							msg.what = 11;
						}
						handler.sendMessage(msg);
					}
				}.start();
			}
		}
	}

	/**
	 * Requires a username and loaded questions. The answer object is built on the main thread
	 * before the request thread starts.
	 */
	public void submitAnswer(View view) {

		if (StringUtils.isEmpty(username)) {
			toastMsg("请输入用户名");
		} else if (questionCnt == 0) {
			toastMsg("没有密保问题");

		} else {

			if (!NetUtils.netAvailable(this)) {
				toastMsg("请检查网络设置");
			} else {
				final JSONObject jo = new JSONObject();
				// Any blank answer aborts with a toast and nothing is sent. For example, ids "7"
				// and "9" with answers "a" and "b" give {"7":"a","9":"b"}.
				for (int i = 0; i < questionCnt; i++) {
					String answer = answers[i].getText().toString();
					if (StringUtils.isEmpty(answer)) {
						toastMsg("请填写所有答案");
						return;
					} else {
						try {
							jo.put(ids[i], answer);
						} catch (Exception e) {
						}
					}
				}

				new Thread() {
					@Override
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("username",
								FindByQuestionActivity.this.username));
						params.add(new BasicNameValuePair("qas", jo.toString()));
						String response = HttpUtils.post(
								"https://api.example/mine/find/submitAnswer", params);
						Message msg = new Message();
						if (!StringUtils.isEmpty(response)) {
							try {
								JSONObject result = new JSONObject(response);
								String returnCode = result
										.optString("returnCode");
								// Only returnCode "0" counts as verified; other codes, empty
								// replies or unparsable replies give 21.
								if ("0".equals(returnCode)) {
									msg.what = 20;
								} else {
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_pass_ll:
			break;
		case R.id.find_question_username:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity directly and returns false instead of passing the key on.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
