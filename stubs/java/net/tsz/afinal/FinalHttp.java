package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for afinal's {@code FinalHttp} (the afinal library is not served by any registry).
 * {@link #post} sends the params as a multipart/form-data POST through OkHttp on OkHttp's own
 * threads and calls the callback on the main thread: onSuccess with the body text for a 2xx
 * response, otherwise onFailure.
 */
public class FinalHttp {

	private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS)
			.writeTimeout(60, TimeUnit.SECONDS)
			.build();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@SuppressWarnings("unchecked")
	public <T> void post(String url, AjaxParams params, final AjaxCallBack<T> callBack) {
		RequestBody requestBody = params != null ? params.getEntity() : RequestBody.create(null, new byte[0]);
		Request request = new Request.Builder().url(url).post(requestBody).build();
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				deliverFailure(callBack, e, e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					final String text = response.body() != null ? response.body().string() : "";
					if (response.isSuccessful()) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (callBack != null) {
									callBack.onSuccess((T) text);
								}
							}
						});
					} else {
						deliverFailure(callBack, new IOException("HTTP " + response.code()), text);
					}
				} catch (IOException e) {
					deliverFailure(callBack, e, e.getMessage());
				} finally {
					response.close();
				}
			}
		});
	}

	private void deliverFailure(final AjaxCallBack<?> callBack, final Throwable t, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onFailure(t, msg);
				}
			}
		});
	}
}
