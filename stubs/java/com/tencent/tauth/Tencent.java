package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the Tencent QQ SDK's {@code Tencent} (the QQ SDK is not served by any registry).
 * Sign-in never succeeds: {@link #login} reports onError on the main thread, as when QQ is not
 * installed, and no session becomes valid.
 */
public class Tencent {

	private final QQToken qqToken;

	private Tencent(String appId) {
		qqToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(new UiError(-1, "QQ未安装", null));
				}
			}
		});
		return 0;
	}

	public boolean isSessionValid() {
		return false;
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		qqToken.setAccessToken(accessToken);
	}

	public void setOpenId(String openId) {
		qqToken.setOpenId(openId);
	}
}
