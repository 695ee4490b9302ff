/*
 * Edits a single text value passed in under the "aihao" extra and hands it back to the caller.
 * Leaving by a click on the header or by the back button returns result code 2 with the trimmed
 * text under the same key. The add button is registered, but its click does nothing.
 */
package com.ixmevio.suzhou.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.tihui.R;

public class SuzhouAihaoActivity extends SafeActivity implements
		View.OnClickListener {

	private Button btn_add;
	private ClearEditText editText;

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.suzhou_aihao_layout);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		editText = (ClearEditText) findViewById(R.id.nickname_et);
		String get_aihao = this.getIntent().getStringExtra("aihao");
		editText.setText(get_aihao);
		HeaderLayout headerLayout = (HeaderLayout) findViewById(R.id.default_header_realname);
		headerLayout.setBarTitle("我的姓名");
		// A click anywhere on the header acts as save-and-close, the same as back.
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent aintent = new Intent(SuzhouAihaoActivity.this,
						SuzhouPersonIntroActivity.class);
				String nick_name = editText.getText().toString().trim();

				aintent.putExtra("aihao", nick_name);
				setResult(2, aintent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_add:

			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity; set afterwards, the
		// caller would not receive the edited text.
		Intent aintent = new Intent(SuzhouAihaoActivity.this,
				SuzhouPersonIntroActivity.class);
		String nick_name = editText.getText().toString().trim();
		aintent.putExtra("aihao", nick_name);
		setResult(2, aintent);
		super.onBackPressed();
	}

}
