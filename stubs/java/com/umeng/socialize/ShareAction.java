package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng share's {@code ShareAction} (the Umeng SDK is not served by any registry).
 * {@link #open()} shows a plain share board: a list dialog with one row per platform of the display
 * list and one per added button. A tap closes it and hands the row to the board listener, with the
 * platform, or null for an added button. The board itself shares nothing.
 */
public class ShareAction {

	private final Activity activity;
	private final List<String> labels = new ArrayList<String>();
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private ShareBoardlistener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		for (SHARE_MEDIA media : list) {
			labels.add(media == SHARE_MEDIA.WEIXIN ? "微信" : media.name());
			platforms.add(media);
		}
		return this;
	}

	/** showWord names the button's string resource (the name itself is shown when there is none). */
	public ShareAction addButton(String showWord, String keyWord, String icon, String grayIcon) {
		int res = activity.getResources().getIdentifier(showWord, "string", activity.getPackageName());
		labels.add(res != 0 ? activity.getString(res) : showWord);
		platforms.add(null);
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		this.listener = listener;
		return this;
	}

	public void open() {
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (listener != null) {
							listener.onclick(new SnsPlatform(), platforms.get(which));
						}
					}
				}).show();
	}
}
