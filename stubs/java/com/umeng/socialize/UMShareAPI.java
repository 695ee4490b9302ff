package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for Umeng share's {@code UMShareAPI} (the Umeng SDK is not served by any registry).
 * Sign-in never succeeds: {@link #doOauthVerify} reports onError on the main thread, as the SDK
 * does when the platform's app is not installed.
 */
public class UMShareAPI {

	private static final int ACTION_AUTHORIZE = 0;
	private static UMShareAPI instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(platform, ACTION_AUTHORIZE, new Throwable("没有安装应用"));
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
