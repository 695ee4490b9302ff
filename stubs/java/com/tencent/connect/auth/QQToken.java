package com.tencent.connect.auth;

/**
 * Stand-in for the Tencent QQ SDK's {@code QQToken} (the QQ SDK is not served by any registry): the
 * app id, access token and open id of a QQ session.
 */
public class QQToken {
	private final String appId;
	private String accessToken;
	private String openId;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
