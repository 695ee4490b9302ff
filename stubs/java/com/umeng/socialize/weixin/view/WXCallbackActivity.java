package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Umeng share's {@code WXCallbackActivity} (the Umeng SDK is not served by any
 * registry), the screen WeChat opens to hand back a result. No WeChat sign-in or share is ever
 * started here, so it has nothing to deliver and closes at once.
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
