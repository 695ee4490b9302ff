/*
 * Checks for a newer app version on a background thread and, when one exists, shows the update
 * dialog from DownloadApk on the main thread. The reply is JSON: statusCode must equal
 * ConsCode.SUCCESS, updateFlag above zero means a new version, and path gives the apk location. A
 * failed check or an up-to-date reply is shown as a toast only when isSetting is true. Every toast
 * and dialog goes through a main-looper Handler because the check runs off the UI thread.
 */
package com.ixmevio.com179.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixmevio.suzhou.util.ConsCode;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测更新: asks the server whether a newer version exists and, if so, offers it through
 * {@link DownloadApk}.
 */
public class AppUpdateManager {

	private static final String CHECK_UPDATE_URL = "https://api.sports.example/update/checkUpdate";
	private static final String FILE_URL = "https://www.sports.example/file";

	/** True when the user asked from the settings, who is then also told when there is no update. */
	public boolean isSetting;

	private final Context context;
	/**
	 * Bound to the main looper so runnables posted from the worker thread can touch dialogs and
	 * toasts.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AppUpdateManager(Context context) {
		this.context = context;
	}

	public void checkAppUpdate() {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("platform", "android"));
				params.add(new BasicNameValuePair("versionCode", "325"));
				// Runs on the worker thread; a reply that cannot be parsed as JSON throws below
				// and is reported as a failed check.
				String result = HttpUtils.post(CHECK_UPDATE_URL, params);
				try {
					JSONObject json = new JSONObject(result);
					// A reply without statusCode reads as -1 and counts as a failure.
					if (json.optInt("statusCode", -1) != ConsCode.SUCCESS) {
						notice("检查更新失败");
						return;
					}
					final int updateFlag = json.optInt("updateFlag");
					// A missing updateFlag reads as 0, which means no update.
					if (updateFlag <= 0) {
						notice("当前已是最新版本");
						return;
					}
					String path = json.optString("path");
					// A path containing "http" in any case is used as a full URL; anything else is
					// appended to FILE_URL, so "/app/x.apk" becomes FILE_URL + "/app/x.apk".
					final String url = path.toLowerCase().contains("http") ? path : FILE_URL + path;
					handler.post(new Runnable() {
						@Override
						public void run() {
							new DownloadApk(context, url, updateFlag).showNoticeDialog();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					notice("检查更新失败");
				}
			}
		}.start();
	}

	private void notice(final String message) {
		// Checks not started from the settings stay silent when they fail or find nothing new.
		if (!isSetting) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.toast(context, message);
			}
		});
	}
}
