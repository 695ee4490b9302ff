/*
 * Wraps the app's SharedPreferences files behind static helpers, so callers read and write login,
 * body, step, share and settings values without handling file names or editors. Each getter
 * supplies a default when a key was never written: an empty string, 0, false, or true for the two
 * settings flags. Some methods use the Context argument and others always use the DataApplication
 * instance, but both open the same named files. addSuZhouUserData also syncs today's step row in
 * the finalDb store and the STEP_BD counters. loginQuietly checks the session on a background
 * thread, and the instance method Share drives a share board plus a copy-to-clipboard dialog.
 */
package com.ixmevio.com179.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.widget.Toast;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.suzhou.activity.walk.db.MemberDetailDBDay;
import com.ixmevio.suzhou.service.IxmevioStepService;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LocalUtils {

	/**
	 * Name of the general profile file used by getUserData, so addUserData, addUserLogin,
	 * getUserInfo, getUserStepInfo and clearUserData all touch it.
	 */
	private static final String USER_DATA = "test";
	private static final String BODY_DATA = "body";
	private static final String SET_DATA = "set";
	private static final String CITY_DATA = "city";
	/**
	 * The SHARE file holds the share count, share URL and canopen flag, always opened through the
	 * application instance rather than a caller's Context.
	 */
	private static final String SHARE = "share";
	private static final String POSITION_DATA = "position";
	private static final String REMBER_PASS = "remberpass";

	/**
	 * Public name of the step file holding the step, last, time and id keys, so other classes can
	 * open it directly.
	 */
	public static final String  STEP_BD="step_bd";

	/**
	 * Writes only the islogin string into USER_DATA and leaves the other profile keys as they are.
	 */
	public static void addUserLogin(Context context, String isLogin) {
		SharedPreferences mySharedPreferences = getUserData(context);
		Editor editor = mySharedPreferences.edit();
		editor.putString("islogin", isLogin);
		editor.commit();
	}

	public static int getShareTime(){
		return  DataApplication.getApp().getSharedPreferences(SHARE, Context.MODE_PRIVATE).getInt("share",0);
	}

	/**
	 * Returns the counter written by addcurrentData or reset by DeleStep, or 0 when nothing was
	 * saved.
	 */
	public static int GetCurrentStep(Context context) {
		SharedPreferences Data = context.getSharedPreferences(STEP_BD, Context.MODE_PRIVATE);
		return Data.getInt("step", 0);
	}

	/**
	 * 存放时间
	 *
	 * @param context
	 * @param time
	 */
	public static void SetTime(Context context, String time) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(STEP_BD, context.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		// addSuZhouUserData calls this with the server's last upload time.
		editor.putString("time", time);
		editor.commit();
	}

	public static void setShareTime(int time){
		SharedPreferences mySharedPreferences = DataApplication.getApp().getSharedPreferences(SHARE, Context.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		editor.putInt("share", time);
		editor.commit();
	}

	public static String getTargetStep(Context context) {
		return getBodyInfo(context, "targetStep");
	}

	public static String getStepLength(Context context) {
		return getBodyInfo(context, "stepLength");
	}

	public static String getWeight(Context context) {
		return getBodyInfo(context, "weight");
	}

	public static String getShareURL() {
		// Falls back to a built-in address until SetShareURL stores one.
		return DataApplication.getApp().getSharedPreferences(SHARE, Context.MODE_PRIVATE).getString("URL","http://portal.example");
	}

	public static void SetShareURL(String url) {
		SharedPreferences mySharedPreferences = DataApplication.getApp().getSharedPreferences(SHARE, Context.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		editor.putString("URL", url);
		editor.commit();
	}

	public static boolean getCanOpen() {
		// Defaults to false; Share writes false again after any board button is tapped.
		return DataApplication.getApp().getSharedPreferences(SHARE, Context.MODE_PRIVATE).getBoolean("canopen",false);
	}

	public static void setCanOpen(boolean canOpen) {
		SharedPreferences mySharedPreferences = DataApplication.getApp().getSharedPreferences(SHARE, Context.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean("canopen", canOpen);
		editor.commit();
	}

	public static boolean getRemberPassword(Context context) {
		return context.getSharedPreferences(REMBER_PASS, Context.MODE_PRIVATE).getBoolean("rember", false);
	}

	public static String getPassword(Context context) {
		return context.getSharedPreferences(REMBER_PASS, Context.MODE_PRIVATE).getString("pass","");
	}

	public static String getName(Context context) {
		return context.getSharedPreferences(REMBER_PASS, Context.MODE_PRIVATE).getString("name","");
	}

	/**
	 * Flag, name and pass are committed together, so getName and getPassword return the last
	 * values passed even when remberPass is false.
	 */
	public static void setRemberPassword(Context context,boolean remberPass,String name,String pass){
		SharedPreferences mySharedPreferences = context.getSharedPreferences(REMBER_PASS, context.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean("rember", remberPass);
		editor.putString("name", name);
		editor.putString("pass", pass);
		editor.commit();
	}

	/**
	 * This is the file isUserLogin consults through isSuZhouUserLogin.
	 */
	private static final String SUZHOU_USERDATA = "suzhouuserdata";

	public static boolean isSuZhouUserLogin() {
		return DataApplication.getApp().getSharedPreferences(SUZHOU_USERDATA,Context.MODE_PRIVATE).getBoolean("login",false);
	}

	public static String getSuZhouUserData(String value){
		// Returns an empty string for absent keys; a key written by the boolean overload makes
		// getString throw ClassCastException.
		return DataApplication.getApp().getSharedPreferences(SUZHOU_USERDATA,Context.MODE_PRIVATE).getString(value,"");
	}

	public static void setSuZhouUserData(String key,String value){
		SharedPreferences mySharedPreferences = DataApplication.getApp().getSharedPreferences(SUZHOU_USERDATA, DataApplication.getApp().MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		editor.putString(key,value);
		editor.commit();
	}

	/**
	 * Boolean overload, used for flags such as login that isSuZhouUserLogin reads.
	 */
	public static void setSuZhouUserData(String key,boolean value){
		SharedPreferences mySharedPreferences = DataApplication.getApp().getSharedPreferences(SUZHOU_USERDATA, DataApplication.getApp().MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean(key,value);
		editor.commit();
	}

	/**
	 * Saves the profile and step totals for a signed-in user, then makes finalDb hold one
	 * MemberDetailDBDay row for today and this user, then folds the day count into the STEP_BD
	 * counter. id must parse as an int; otherwise Integer.parseInt throws after the preferences
	 * were already applied and before any database or STEP_BD change.
	 */
	public static void addSuZhouUserData(Context context,boolean login,String login_id, String id, String birthday, String sex,
								   String token,String nickname, String tel, String name, String head_img, String login_pwd,
										 String last_upload_time,int app_target_step,
										 int app_total_stepcount,int week_stepcount,int app_year_stepcount,
										 int year_stepcount,int month_stepcount,int runstep_length,int app_day_stepcount
										,int app_month_stepcount,int step_length,int app_week_stepcount
										,int day_stepcount,int total_stepcount) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(SUZHOU_USERDATA, context.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean("login", login);
		editor.putString("login_id", login_id);
		editor.putString("id", id);
		editor.putString("birthday", birthday);
		editor.putString("sex", sex);
		editor.putString("token", token);
		editor.putString("nickname", nickname);
		editor.putString("tel", tel);
		editor.putString("name", name);
		editor.putString("head_img", head_img);
		editor.putString("login_pwd", login_pwd);

		editor.putString("last_upload_time", last_upload_time);
		editor.putInt("app_target_step", app_target_step);
		editor.putInt("app_total_stepcount", app_total_stepcount);
		editor.putInt("week_stepcount", week_stepcount);
		editor.putInt("app_year_stepcount", app_year_stepcount);
		editor.putInt("year_stepcount", year_stepcount);
		editor.putInt("month_stepcount", month_stepcount);
		editor.putInt("total_stepcount", total_stepcount);
		editor.putInt("runstep_length", runstep_length);

		editor.putInt("app_day_stepcount", app_day_stepcount);
		editor.putInt("app_month_stepcount", app_month_stepcount);
		editor.putInt("step_length", step_length);
		editor.putInt("app_week_stepcount", app_week_stepcount);
		editor.putInt("day_stepcount", day_stepcount);
		// apply writes to disk asynchronously, unlike the commit used elsewhere, but the new
		// values are visible in memory to readers straight away.
		editor.apply();

		// 将今日步数写入本地数据库，只保留一条记录
		List<MemberDetailDBDay> mode = DataApplication.getApp().finalDb.findAllByWhere(MemberDetailDBDay.class,
				"uploadDate ='" +IxmevioStepService.today + "' and userId = "+Integer.parseInt(id));

		if (mode != null){
			// A single match is updated in place. An empty list or duplicates go to the else
			// branch: every match is deleted and one fresh row is saved, so two rows for today
			// become one.
			if (mode.size() == 1){
				mode.get(0).setStepCount(app_day_stepcount);
				DataApplication.getApp().finalDb.update(mode.get(0));
			}else {
				for (MemberDetailDBDay memberDetailDBDay:mode) {
					DataApplication.getApp().finalDb.delete(memberDetailDBDay) ;
				}
				MemberDetailDBDay memberDetailDBDay = new MemberDetailDBDay();
				memberDetailDBDay.setUserId(Integer.parseInt(id));
				memberDetailDBDay.setStepCount(app_day_stepcount);
				memberDetailDBDay.setUploadDate(IxmevioStepService.today);
				DataApplication.getApp().finalDb.save(memberDetailDBDay);
			}
		}else {
			MemberDetailDBDay memberDetailDBDay = new MemberDetailDBDay();
			memberDetailDBDay.setUserId(Integer.parseInt(id));
			memberDetailDBDay.setStepCount(app_day_stepcount);
			memberDetailDBDay.setUploadDate(IxmevioStepService.today);
			DataApplication.getApp().finalDb.save(memberDetailDBDay);
		}

		LocalUtils.SetTime(DataApplication.getApp(),last_upload_time);
		// Example: a server day count of 3000 and a stored step of 500 give a stored step of 3500;
		// each call adds app_day_stepcount to whatever step already holds.
		int localStep = LocalUtils.GetCurrentStep(DataApplication.getApp());
		LocalUtils.addcurrentData(DataApplication.getApp(),app_day_stepcount+localStep);
	}

	/**
	 * Overwrites the whole profile in USER_DATA in one commit; device is stored under the key
	 * deviceid.
	 */
	public static void addUserData(Context context, boolean login,String isLogin,  String id,
			String nickname, String username, String password,
			String encodePass, String headimage,String gender, String point,
			String flowers, String fans, String device) {
		SharedPreferences mySharedPreferences = getUserData(context);
		Editor editor = mySharedPreferences.edit();
		editor.putBoolean("login", login);
		editor.putString("islogin", isLogin);
		editor.putString("id", id);
		editor.putString("nickname", nickname);
		editor.putString("username", username);
		editor.putString("password", password);
		editor.putString("encodePass", encodePass);
		editor.putString("flowers", flowers);
		editor.putString("headimage", headimage);
		editor.putString("gender", gender);
		editor.putString("fans", fans);
		editor.putString("point", point);
		editor.putString("deviceid", device);
		editor.commit();
	}

	/**
	 * 存放当前系统的步数
	 *
	 * @param context
	 * @param step
	 */
	public static void addcurrentData(Context context, int step) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(STEP_BD, context.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		try {
			// step is the key GetCurrentStep reads and DeleStep resets to 0.
			editor.putInt("step", step);
		} catch (Exception e) {
			System.out.println("--LocalUtils 169");
		}
		editor.commit();
	}

	/**
	 * last is separate from step; addLastData writes it and it reads 0 until then.
	 */
	public static int getLastData(Context context) {
		SharedPreferences Data = context.getSharedPreferences(STEP_BD, Context.MODE_PRIVATE);
		return Data.getInt("last", 0);
	}

	/**
	 * 存放上一次系统的步数
	 *
	 * @param context
	 * @param step
	 */
	public static void addLastData(Context context, int step) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(STEP_BD, context.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		try {
			editor.putInt("last", step);
		} catch (Exception e) {
			System.out.println("--LocalUtils 169");
		}
		editor.commit();
	}

	public static SharedPreferences getUserData(Context context) {
		return context.getSharedPreferences(USER_DATA, Context.MODE_PRIVATE);
	}

	public static String getUserInfo(Context context, String key) {
		return getUserData(context).getString(key, "");
	}

	public static int getUserStepInfo(Context context, String key) {
		return getUserData(context).getInt(key, 0);
	}

	public static boolean isUserLogin(Context context) {
		// Login state comes only from the login boolean in SUZHOU_USERDATA, as written by
		// addSuZhouUserData or setSuZhouUserData.
		return isSuZhouUserLogin();
	}

	/**
	 * Clears only USER_DATA; SUZHOU_USERDATA, REMBER_PASS and STEP_BD keep their values, so
	 * isUserLogin still returns the same result.
	 */
	public static void clearUserData(Context context) {
		SharedPreferences settings = getUserData(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear().commit();
	}

	/**
	 * Body values are kept as strings; getHeight, getWeight, getStepLength and getTargetStep
	 * return them unparsed, or empty when absent.
	 */
	public static void addBodyData(Context context, String height,
			String weight, String targetStep, String targetWeight,
			String stepLength, String sleepTime) {
		SharedPreferences mySharedPreferences = getBodyData(context);
		Editor editor = mySharedPreferences.edit();
		editor.putString("targetStep", targetStep);
		editor.putString("targetWeight", targetWeight);
		editor.putString("height", height);
		editor.putString("weight", weight);
		editor.putString("stepLength", stepLength);
		editor.putString("sleepTime", sleepTime);
		editor.commit();
	}

	/**
	 * This id lives in STEP_BD, apart from the id keys in the profile files.
	 */
	public static void SetIsUserId(Context context, String id) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(STEP_BD, context.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		try {
			editor.putString("id", id);
		} catch (Exception e) {

		}
		editor.commit();
	}

	public static String GetIsUserId(Context context) {
		SharedPreferences Data = context.getSharedPreferences(STEP_BD, Context.MODE_PRIVATE);
		return Data.getString("id", "");
	}

	/**
	 * Resets step to 0 and records id in the same commit, so GetCurrentStep returns 0 afterwards.
	 */
	public static void DeleStep(Context context, int step, String id) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(STEP_BD, context.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		try {
			editor.putInt("step", 0);
			editor.putString("id", id);
		} catch (Exception e) {

		}
		editor.commit();
	}

	public static SharedPreferences getBodyData(Context context) {
		return context.getSharedPreferences(BODY_DATA, Context.MODE_PRIVATE);
	}

	public static String getBodyInfo(Context context, String key) {
		return getBodyData(context).getString(key, "");
	}

	public static String getHeight(Context context) {
		return getBodyInfo(context, "height");
	}

	/**
	 * Returns the raw file, so callers read and write its keys themselves.
	 */
	public static SharedPreferences getCityData(Context context) {
		return context.getSharedPreferences(CITY_DATA, Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences getSetData(Context context) {
		return context.getSharedPreferences(SET_DATA, Context.MODE_PRIVATE);
	}
	
	public static void setLocated(Context context, boolean located) {
		SharedPreferences sp = getSetData(context);
		Editor editor = sp.edit();
		editor.putBoolean("located", located);
		editor.commit();
	}
	
	public static void setReceive(Context context, boolean receive) {
		SharedPreferences sp = getSetData(context);
		Editor editor = sp.edit();
		editor.putBoolean("receive", receive);
		editor.commit();
	}
	
	public static boolean getLocated(Context context) {
		// Both settings flags default to true until explicitly set to false.
		return getSetData(context).getBoolean("located", true);
	}

	public static boolean getReceive(Context context) {
		return getSetData(context).getBoolean("receive", true);
	}
	
	public static SharedPreferences getPositionData(Context context) {
		return context.getSharedPreferences(POSITION_DATA, Context.MODE_PRIVATE);
	}
	
	/** 自动登录 */
	public static void loginQuietly() {
		// Posts an empty parameter list to the auto-login endpoint on a new thread, so the caller
		// never waits; a null response or a parse error ends quietly.
		new Thread() {
			public void run() {
				List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
				String s = HttpUtils.post("http://portal.example/user/autoLogin", params);
				if(s!=null) {
					try {
						JSONObject jo = new JSONObject(s);
						int returncode = jo.optInt(ConsCode.STATUSCODE, -1);
						// Only a status that is neither FAILED nor SUCCESS and equals
						// ERR_NOT_LOGIN reaches the logout path; a missing status becomes -1 here.
						if (returncode != ConsCode.FAILED && returncode != ConsCode.SUCCESS) {
							if(returncode == ConsCode.ERR_NOT_LOGIN) {
								// The UI work is posted to the main activity's thread because this
								// code runs on the worker thread; when that activity is null,
								// nothing happens.
								if(ActivityUtil.suZhouMainActivity!=null) {
									ActivityUtil.suZhouMainActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ActivityUtil.mineFrg.clearData();
											ActivityUtil.suZhouMainActivity.loginOrOut();
											Toast.makeText(DataApplication.getApp(),"登录已失效，请重新登录！",Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}
					}catch (Exception e) { e.printStackTrace(); }
				}
			}
		}.start();
	}

	/**
	 * Instance state: Share builds it after opening the board, and the WEIXIN click handler shows
	 * a dialog made from it.
	 */
	AlertDialog.Builder builder;
	public void Share(Activity act , final String msg){

		// Climbs to the outermost parent activity, so the board, the dialog and any started
		// activity use the top-level window.
		while (act.getParent() != null) {
			act = act.getParent();
		}
		final Activity shareActivity = act;
		// The board offers WEIXIN plus a custom other button; WEIXIN shows the copy dialog, and
		// any other choice sends msg as plain text through ACTION_SEND.
		new ShareAction(act).setDisplayList(SHARE_MEDIA.WEIXIN)
				.addButton("other", "app_name", "umeng_socialize_sms_on", "umeng_socialize_sms_off")
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform, final SHARE_MEDIA share_media) {
						if (share_media==SHARE_MEDIA.WEIXIN){
							builder.create().show();
						}else {
							Intent sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.putExtra(Intent.EXTRA_TEXT , msg);
							sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							sendIntent.setType("text/plain");
							shareActivity.startActivity(sendIntent);
						}
						// canopen is set to false after either choice.
						LocalUtils.setCanOpen(false);
					}
				}).open();

		final Activity dialogActivity = act;
		builder = new AlertDialog.Builder(act);
		builder.setMessage("由于微信官方设置,直接传入微信的内容无法复制，请点击复制进行手动粘贴操作！");
		builder.setTitle("体汇");

		builder.setIcon(R.drawable.suzhouindexlogo);

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Copies msg to the clipboard first, then tries to launch the component in cmp; if
				// starting it throws, a toast is shown and the copied text stays on the clipboard.
				ClipboardManager cmb = (ClipboardManager) dialogActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(msg);
				dialog.dismiss();
				try {
					Intent intent = new Intent();
					ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(cmp);
					dialogActivity.startActivity(intent);
				}catch (Exception err){
					ToastUtils.toast("未安装微信！");
				}
			}
		});
	}
}
