/*
 * Lets the user type a name and hand it back to the activity that started this one. The create
 * button puts the EditText text under "username" in a Bundle, sets result code 1 and finishes. The
 * cancel button finishes without setting a result.
 */
package com.ixmevio.com179.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixmevio.tihui.R;

public class Activity3Bundle extends Activity {
	private Button creatButton;
	private Button conclebutton;
	private EditText editText1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity3);
		editText1 = (EditText) findViewById(R.id.editText1);
		creatButton = (Button) findViewById(R.id.creatbutton);
		conclebutton = (Button) findViewById(R.id.conclebutton);

		creatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent zhuceIntent = new Intent();
				// 创建bundle对象
				Bundle myBundle = new Bundle();
				// 加入我们的键值对
				myBundle.putString("username", editText1.getText().toString());
				// 把bundle载入到intent里面
				zhuceIntent.putExtras(myBundle);

				// Because cancel sets no result, the caller gets Android's default RESULT_CANCELED
				// with no data, and it can tell the two exits apart by code 1.
				setResult(1, zhuceIntent);
				finish();

			}
		});

		conclebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();

			}
		});

	}

}
