/*
 * Sends a new password to the reset endpoint and closes the screen when the server accepts it. The
 * button reads the field, rejects an empty value, then posts the value on a worker thread. The
 * result reaches the main thread as what 10 for returnCode "0", or 11 for any other code, an empty
 * reply or bad JSON. The request carries only the "pass" parameter.
 */
package com.ixmevio.com179.activity.system;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FindResetActivity extends SafeActivity implements View.OnClickListener {
	private ClearEditText newPassEdit;
	private Button reset_password;

	private void toastMsg(String msg) {
		ToastUtils.toast(this, msg);
	}

	@Override
	public void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.find_reset);
		setBarTitle("重置密码");
		newPassEdit = (ClearEditText) findViewById(R.id.find_new_pass);
		reset_password = (Button) findViewById(R.id.reset_password);
		// The button has its own listener that calls onSetPass, so the activity's onClick does not
		// handle it.
		reset_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSetPass();
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				toastMsg("重置密码成功");
				dealSuccess();
				break;
			case 11:
				toastMsg("重置密码失败");
				break;
			}
		}
	};

	private void dealSuccess() {
		this.finish();
	}

	public void onSetPass() {

		// Declared final so the worker thread can read it. Unlike the other screens, the value is
		// not trimmed.
		final String pass = newPassEdit.getText().toString();

		if (StringUtils.isEmpty(pass)) {
			toastMsg("请填写新密码");

		} else {
			new Thread() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("pass", pass));
					String response = HttpUtils
							.post("http://api.example/mine/find/resetPass",
									params);
					Message msg = new Message();
					if (!StringUtils.isEmpty(response)) {
						try {
							JSONObject result = new JSONObject(response);
							String returnCode = result.optString("returnCode");
							if ("0".equals(returnCode)) {
								msg.what = 10;
							} else {
								msg.what = 11;
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = 11;
						}
					} else {
						msg.what = 11;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_password:
			break;
		case R.id.find_new_pass:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back runs onBackPressed and then finish, and returns false so the key is not passed
			// on.
			onBackPressed();
			this.finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
