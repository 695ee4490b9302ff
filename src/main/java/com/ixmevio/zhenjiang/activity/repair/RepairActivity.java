/*
 * Collects a repair report from three text fields and posts it to the server on a background
 * SafeThread. The worker reduces the reply to 0 or -1 and sends that to handler, which shows the
 * outcome on screen. The views are bound in onCreateSafe before the click listener is attached,
 * and the listener reads them.
 */
package com.ixmevio.zhenjiang.activity.repair;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairActivity extends SuZhouSafeActivity {

	private Button submit;
	private EditText name;
	private EditText location;
	private EditText description;

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.activity_repair);
		setBarTitle("网络报修");
		bindComponents();
		bindListener();
	}

	private void bindComponents() {
		submit = (Button) findViewById(R.id.submit);
		name = (EditText) findViewById(R.id.name);
		location = (EditText) findViewById(R.id.location);
		description = (EditText) findViewById(R.id.description);
	}

	private void bindListener() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The form is complete only when all three fields are non-empty. The report is sent;
				// once the server holds it the screen shows a confirmation and closes. Otherwise it
				// stays open with the entries kept.
				if (StringUtils.isNotEmpty(name.getText().toString())
						&& StringUtils.isNotEmpty(location.getText().toString())
						&& StringUtils.isNotEmpty(description.getText().toString())) {
					// The field values are read here on the click and captured in valuePairs
					// before the worker starts, so the worker never touches the views.
					final List<NameValuePair> valuePairs = new ArrayList<>();
					valuePairs.add(new BasicNameValuePair("name", name.getText().toString()));
					valuePairs.add(new BasicNameValuePair("location", location.getText().toString()));
					valuePairs.add(new BasicNameValuePair("description", description.getText().toString()));
					new SafeThread() {
						@Override
						public void runSafe() {
							String res = HttpUtils.post("http://fitness.example/repair/newRepair", valuePairs, true);
							int code = -1;
							try {
								// An empty reply or one without statusCode yields -1, and a
								// JSONException leaves code at its initial -1, so each of these
								// ends as a failure.
								code = StringUtils.isEmpty(res) ? -1 : new JSONObject(res).optInt("statusCode", -1);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Only ConsCode.SUCCESS maps to 0; every other outcome becomes -1.
							// These are the only two cases handleMessageSafe handles.
							handler.sendEmptyMessage(code == ConsCode.SUCCESS ? 0 : -1);
						}
					}.start();
				} else {
					ToastUtils.toast("数据填写不完整！");
				}

			}
		});
	}

	/**
	 * Case 0 confirms the report and finishes the activity; case -1 only shows a toast, so the
	 * user can retry with the same entries.
	 */
	private SafeHandler handler = new SafeHandler() {
		@Override
		protected void handleMessageSafe(Message msg) {
			switch (msg.what) {
				case 0:
					ToastUtils.toast("报修成功!");
					finish();
					break;
				case -1:
					ToastUtils.toast("报修失败!");
					break;
			}
		}
	};

}
