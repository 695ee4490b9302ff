/*
 * Shows the user agreement screen by inflating its layout and setting the bar title.
 */
package com.ixmevio.com179.activity.system;

import android.os.Bundle;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.tihui.R;

/**
 * 用户协议
 *
 */
public class ProtocolActivity extends SafeActivity {

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.protocol_activity);
		setBarTitle("EXAMPLE用户协议");
	}

}
