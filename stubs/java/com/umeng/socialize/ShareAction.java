package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Stand-in for Umeng share's {@code ShareAction} (the Umeng SDK is not served by any registry). The
 * builder calls are accepted; {@link #open()} shows no share board, so nothing is shared.
 */
public class ShareAction {

	public ShareAction(Activity activity) {
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		return this;
	}

	public ShareAction addButton(String showWord, String keyWord, String icon, String grayIcon) {
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		return this;
	}

	public void open() {
	}
}
