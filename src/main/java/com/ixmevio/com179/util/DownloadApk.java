/*
 * Offers a new app version in a dialog and, if the user accepts, downloads the apk and opens the
 * system installer. The download runs on a worker thread and posts each progress step, the final
 * dismissal, and the success or failure toast to a main-looper Handler. The progress dialog is
 * created and shown before the thread starts, and fetch and the completion runnables update that
 * same dialog. After a successful download the file is handed to install.
 */
package com.ixmevio.com179.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 版本更新: a dialog offering the new version; on "立即更新" the apk at apkUrl is downloaded with a
 * progress dialog into the app's download directory.
 */
public class DownloadApk {

	private final Context context;
	private final String apkUrl;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set in download before the worker starts; fetch and the completion runnables only reach it
	 * through the handler.
	 */
	private ProgressDialog progressDialog;

	/** updateFlag is the server's answer to checkUpdate, above 0 when a new version exists. */
	public DownloadApk(Context context, String apkUrl, int updateFlag) {
		this.context = context;
		this.apkUrl = apkUrl;
	}

	public void showNoticeDialog() {
		new AlertDialog.Builder(context)
				.setTitle("版本更新")
				.setMessage("发现新版本，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The notice is dismissed before the progress dialog appears.
						dialog.dismiss();
						download();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	private void download() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// The dialog cannot be dismissed with Back, so it stays until the download succeeds or
		// fails.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// Any IOException or runtime error from the request or from writing the file
					// lands in the catch, which dismisses the dialog and reports the failure.
					final File apk = fetch();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							ToastUtils.toast(context, "下载完成");
							// Runs on the main thread after the progress dialog is gone.
							install(apk);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							ToastUtils.toast(context, "下载失败");
						}
					});
				}
			}
		}.start();
	}

	private File fetch() throws IOException {
		// Uses the app's external downloads directory, or the internal files directory when
		// external storage is unavailable.
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		// The same name is used each time, so a new download overwrites the previous apk.
		File apk = new File(dir, "update.apk");
		Response response = new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build()).execute();
		try {
			ResponseBody body = response.body();
			// A non-2xx status or an empty body is turned into an IOException, which download
			// reports as a failure.
			if (!response.isSuccessful() || body == null) {
				throw new IOException("HTTP " + response.code());
			}
			// contentLength is -1 when the server sends no length; then no progress is posted and
			// the bar stays at 0.
			long total = body.contentLength();
			InputStream in = body.byteStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0) {
						// The percentage is computed in long before narrowing, so large files do
						// not overflow; 4096000 of 8192000 bytes gives 50.
						final int percent = (int) (done * 100 / total);
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(percent);
							}
						});
					}
				}
			} finally {
				out.close();
			}
		} finally {
			// Closing the response releases the connection even when writing the file fails.
			response.close();
		}
		return apk;
	}

	/**
	 * Opens the system installer. From Android 7 a file: Uri may not be handed to another app, so there the
	 * apk goes through the app's FileProvider (res/xml/file_paths.xml) with read permission granted.
	 */
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The authority must match the FileProvider declared in the manifest, which is the
			// package name plus ".fileprovider".
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		}
		// Needed because the context may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
