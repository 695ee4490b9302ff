package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for KJFrame's {@code KJHttp} (KJFrame is not served by any registry): {@link #get} hands
 * the request to OkHttp, which runs it on its own threads, and calls the callback on the main
 * thread.
 */
public class KJHttp {

	private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void get(String url, final HttpCallBack callBack) {
		Request request = new Request.Builder().url(url).get().build();
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliverFailure(callBack, -1, e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					final String text = response.body() != null ? response.body().string() : "";
					if (response.isSuccessful()) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(text);
							}
						});
					} else {
						deliverFailure(callBack, response.code(), text);
					}
				} catch (IOException e) {
					deliverFailure(callBack, -1, e.getMessage());
				} finally {
					response.close();
				}
			}
		});
	}

	private void deliverFailure(final HttpCallBack callBack, final int errorNo, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(errorNo, msg);
			}
		});
	}
}
