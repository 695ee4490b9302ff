package com.ixmevio.zhenjiang.activity.repair;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.tihui.R;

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
				// The form is complete only when all three fields are non-empty. On success the
				// screen shows a confirmation and closes. Otherwise it stays open with the entries
				// kept.
				if (StringUtils.isNotEmpty(name.getText().toString())
						&& StringUtils.isNotEmpty(location.getText().toString())
						&& StringUtils.isNotEmpty(description.getText().toString())) {
					ToastUtils.toast("报修成功!");
					finish();
				} else {
					ToastUtils.toast("数据填写不完整！");
				}

			}
		});
	}

}
