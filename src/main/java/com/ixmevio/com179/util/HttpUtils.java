/*
 * Sends blocking GET and POST requests through OkHttp and returns the response body as a string.
 * Each call reloads a token from private preferences into two request headers and builds a new
 * client that shares cookies through a static per-host map. A successful login response stores the
 * new token. A not-logged-in status sends the user to the login screen on the UI thread. When
 * caching is requested, successful bodies are saved to ACache, and on an exception the saved copy
 * is returned instead.
 */
package com.ixmevio.com179.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixmevio.com179.activity.finalbean.ACache;
import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.util.ConsCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class HttpUtils {
	
	private static final String JSESSIONID = null;
    /**
     * Name of the private preferences file; these methods store only its "token" entry.
     */
    public static final String COOKIE_PREFS = "CookiePrefsFile";
    /**
     * Shared across calls: reloaded at the start of each request, overwritten after a successful
     * login reply, and read again later on the UI thread when a not-logged-in reply is handled.
     */
    public static String token = null;

	/**
	 * Cookies keyed by host and shared by every client built here; each response replaces the
	 * host's whole list instead of merging into it.
	 */
	static HashMap<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();

	/**
	 * a default time out in milliseconds
	 * 
	 */
	public static final int DEFAULT_TIME_OUT = 10000;

	/**
	 * Assigned only when a call asks for caching; the catch blocks read it under the same
	 * needCache check.
	 */
	private static ACache aCache;
	private static String cache_string;

	/**
	 * The overloads fill in an empty parameter list, DEFAULT_TIME_OUT and, unless told otherwise,
	 * no caching.
	 */
	public static String post(String urlstr) {
		return post(urlstr, new ArrayList<NameValuePair>());
	}
	
	public static String post(String urlstr,boolean needCache) {
		return post(urlstr, new ArrayList<NameValuePair>(),needCache);
	}

	public static String post(String urlstr, List<NameValuePair> list) {
		return post(urlstr, list, DEFAULT_TIME_OUT,false);
	}
	
	public static String post(String urlstr, List<NameValuePair> list,boolean needCache) {
		return post(urlstr, list, DEFAULT_TIME_OUT,needCache);
	}

	public static String get(String urlstr) {
		return get(urlstr, DEFAULT_TIME_OUT,false);
	}
	
	public static String get(String urlstr,boolean needCache) {
		return get(urlstr, DEFAULT_TIME_OUT,needCache);
	}

	/**
	 * execute() blocks the calling thread, so this must not run on Android's main thread. timeOut
	 * applies only to establishing the connection.
	 */
	public static String post(String urlstr, List<NameValuePair> list, int timeOut,boolean needCache) {
		final SharedPreferences myPreferences =
				DataApplication.getApp().getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
		final SharedPreferences.Editor myEditor = myPreferences.edit();
		token = myPreferences.getString("token", null);
		FormBody.Builder builder = new FormBody.Builder();
		// Parameters whose values StringUtils.isEmpty rejects are left out of the form body.
		for (NameValuePair h : list) {
			String val = h.getValue();
			if (!StringUtils.isEmpty(val)) {
				builder.add(h.getName(), val);
			}
		}
		
		String result = null;
		
		if(needCache){
			aCache = ACache.get(DataApplication.getApp());
		}
		// The token, possibly null, is appended to both the BdAgent and User-Agent headers; with
		// no stored token the header text ends in "Token/null".
		Request request = new Request.Builder()
				.url(urlstr)
				.post(builder.build())
				.header("Cookie", "11111")
				.addHeader("BdAgent", "Platform/android VersionName/1.1.0 VersionCode/325 CustomId/1 Token/"+token)
				.header("User-Agent", "Platform/android VersionName/1.1.0 VersionCode/325 CustomId/1 Token/"+token)
				.build();
		// 超时时间和之前cookie保持
		OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(timeOut, TimeUnit.MILLISECONDS).cookieJar(new CookieJar() {
			@Override
			public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
				cookieStore.put(url.host(), cookies);
			}

			@Override
			public List<Cookie> loadForRequest(HttpUrl url) {
				List<Cookie> cookies = cookieStore.get(url.host());
				return cookies != null ? cookies : new ArrayList<Cookie>();
			}
		}).build();
		try {
			Response response= okHttpClient.newCall(request).execute();

			// A non-success HTTP status leaves result null and skips the cache fallback, which
			// runs only on exceptions.
			if (response.isSuccessful()) {
				result = response.body().string();
				// Any URL containing "login", in any case, counts as a login call. The token is
				// saved only when the status equals ConsCode.SUCCESS (a missing status reads as
				// -1) and the returned token is non-empty.
				if(urlstr.toLowerCase().contains("login")){
					JSONObject jsonObject1 = new JSONObject(result);
					if(jsonObject1.optInt(ConsCode.STATUSCODE,-1)==ConsCode.SUCCESS){
						token = jsonObject1.optString("token");
						if(!StringUtils.isEmpty(token)){
							myEditor.putString("token", token);
							myEditor.apply();
						}
					}
				}
				if(!StringUtils.isEmpty(result)){
					// Every non-empty successful body is parsed as a JSON object. A body that
					// isn't one throws, which lands in the catch and returns null or the cached
					// text.
					JSONObject jsonObject1 = new JSONObject(result);
					if(jsonObject1.optInt(ConsCode.STATUSCODE,0)==ConsCode.ERR_NOT_LOGIN){
						// The UI work is posted to the main activity's thread because this method
						// runs on a background thread.
						ActivityUtil.suZhouMainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// token is read when the Runnable runs, so a value written by a
								// later request counts. A known token means the session was
								// displaced: the handler clears data, refreshes the circle list,
								// logs out and opens login. Otherwise the user is only asked to
								// log in.
								if(token != null) {
									ToastUtils.toast("帐号已在其他设备登录，请重新登录");
									ActivityUtil.mineFrg.clearData();
									if (ActivityUtil.allCircleFra != null) {
										ActivityUtil.allCircleFra.OnDataChange(0, "out", "ss");
									}
									ActivityUtil.suZhouMainActivity.loginOrOut();
									ActivityUtil.suZhouMainActivity.startActivity(new Intent(DataApplication.getApp(), SuzhouLoginActivity.class));
								} else {
									ToastUtils.toast(DataApplication.getApp(), "请登录");
									ActivityUtil.suZhouMainActivity.startActivity(new Intent(DataApplication.getApp(), SuzhouLoginActivity.class));
								}
							}
						});
					}
				}
				// The cache key is the URL plus the parameter list's toString, so the same URL
				// with different parameters is cached separately.
				if(needCache && !StringUtils.isEmpty(result))
				aCache.put(urlstr + list.toString(),
						result, 604800);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether network, JSON or another error, returns null unless caching was
			// requested and a non-empty cached copy exists.
			result = null;
			if(needCache){
				cache_string = aCache.getAsString(urlstr + list.toString());
			if (StringUtils.isEmpty(cache_string))
				result = null;
			else
				result = cache_string;
			}
		}
		return result;

	}

	/**
	 * Same flow as post but without a body; here the cache key is the URL alone.
	 */
	public static String get(String urlstr, int timeOut,boolean needCache) {

		final SharedPreferences myPreferences =
				DataApplication.getApp().getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
		final SharedPreferences.Editor myEditor = myPreferences.edit();
		token = myPreferences.getString("token", null);

		String result = null;
		if(needCache)
		aCache = ACache.get(DataApplication.getApp());
		Request request = new Request.Builder()
				.url(urlstr)
				.get()
				.header("Cookie", "11111")
				.addHeader("BdAgent", "Platform/android VersionName/1.1.0 VersionCode/325 CustomId/1 Token/"+token)
				.header("User-Agent", "Platform/android VersionName/1.1.0 VersionCode/325 CustomId/1 Token/"+token)
				.build();
		// 超时时间和之前cookie保持
		OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(timeOut, TimeUnit.MILLISECONDS).cookieJar(new CookieJar() {
			@Override
			public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
				cookieStore.put(url.host(), cookies);
			}

			@Override
			public List<Cookie> loadForRequest(HttpUrl url) {
				List<Cookie> cookies = cookieStore.get(url.host());
				return cookies != null ? cookies : new ArrayList<Cookie>();
			}
		}).build();
		try {
			Response response= okHttpClient.newCall(request).execute();
			if (response.isSuccessful()) {
				result = response.body().string();
				if(urlstr.toLowerCase().contains("login")){
					JSONObject jsonObject1 = new JSONObject(result);
					if(jsonObject1.optInt(ConsCode.STATUSCODE,-1)==ConsCode.SUCCESS){
						token = jsonObject1.optString("token");
						if(!StringUtils.isEmpty(token)){
							myEditor.putString("token", token);
							myEditor.apply();
						}
					}
				}
				if(!StringUtils.isEmpty(result)){
					JSONObject jsonObject1 = new JSONObject(result);
					if(jsonObject1.optInt(ConsCode.STATUSCODE,0)==ConsCode.ERR_NOT_LOGIN){
						ActivityUtil.suZhouMainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(token != null) {
									ToastUtils.toast("帐号已在其他设备登录，请重新登录");
									ActivityUtil.mineFrg.clearData();
									if (ActivityUtil.allCircleFra != null) {
										ActivityUtil.allCircleFra.OnDataChange(0, "out", "ss");
									}
									ActivityUtil.suZhouMainActivity.loginOrOut();
									ActivityUtil.suZhouMainActivity.startActivity(new Intent(DataApplication.getApp(), SuzhouLoginActivity.class));
								} else {
									ToastUtils.toast(DataApplication.getApp(), "请登录");
									ActivityUtil.suZhouMainActivity.startActivity(new Intent(DataApplication.getApp(), SuzhouLoginActivity.class));
								}
							}
						});
					}
				}
				if(needCache && !StringUtils.isEmpty(result))
				aCache.put(urlstr, result, 604800);
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
			if(needCache)
				{
			// Falls back to the copy saved under the bare URL; an empty copy leaves the result
			// null.
			cache_string = aCache.getAsString(urlstr);
			if (!StringUtils.isEmpty(cache_string))
				result = cache_string;
				}
		}
		return result;
		
	}
	/**
	 * Only prints the stack trace.
	 */
	public static void reportException(Throwable e) {
		e.printStackTrace();
	}
}
