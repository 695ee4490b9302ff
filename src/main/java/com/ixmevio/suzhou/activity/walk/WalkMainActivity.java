/*
 * Shows today's walking progress on a circle bar that can display steps, calories or fat, with the
 * same three values as text underneath. onCreateSafe reads the stored target, step length and
 * weight, and derives calorie and fat targets from them. It then starts a ticker thread that posts
 * a message to the handler once a second. The handler rebuilds every displayed value on each
 * message. Tapping the bar changes Type and posts an extra message so the redraw happens at once.
 * getInfo_yibubao fetches server totals on its own thread and hands them to the handler as message
 * 4.
 */
package com.ixmevio.suzhou.activity.walk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.Utils;
import com.ixmevio.suzhou.service.IxmevioStepDcretor;
import com.ixmevio.tihui.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step screen: a circle bar shows steps, calories or fat, and tapping it cycles between them. A
 * background ticker refreshes the values once a second until finish() or onDestroy().
 */
public class WalkMainActivity extends SafeActivity implements View.OnClickListener {
	CircleBar circleBar;
	private Button mapchange; // 地图icon
	private TextView tv_currentStep,tv_calorie,tv_fat;
	/**
	 * Type picks the bar's value: 1 is steps, 2 is calories and 3 is fat. onClick cycles through
	 * it, and onActivityResult and the handler read it to choose the bar's max and progress.
	 */
	private int Type = 1;
	public int total_step = 0;
	private Thread thread;
	private int step_length = 70; // 步长默认70厘米
	private int weight = 60;// 体重默认60公斤
	/**
	 * These defaults hold only when no target step is stored; otherwise onCreateSafe replaces all
	 * three targets from the stored target.
	 */
	private int target_step = 5000, target_calorie = 1000, target_fat = 100;
	/**
	 * calorie, fat and stepcount are written by getInfo_yibubao's background thread and read by
	 * the handler on the UI thread.
	 */
	private String calorie="0.0",fat="0.0";
	/**
	 * Chooses the title and the handler branch: local step counts when true, the fetched stepcount
	 * string when false.
	 */
	private boolean isApp = true;
	private String stepcount ="0";
	private boolean finished=false;
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.walk_main);
		mapchange = (Button) findViewById(R.id.mapchange);
		tv_currentStep = (TextView) findViewById(R.id.pedometer_main_sum_step);
		tv_calorie=(TextView)findViewById(R.id.pedometer_main_calorie);
		tv_fat=(TextView)findViewById(R.id.pwdometer_main_fat);
		// The stored values come back as strings, and Integer.parseInt throws on any non-numeric
		// text that is not empty.
		String ts = LocalUtils.getTargetStep(this);
		String sl = LocalUtils.getStepLength(this);
		String weight = LocalUtils.getWeight(this);
		if (!StringUtils.isEmpty(sl)) {
			step_length = Integer.parseInt(sl);
		}
		if (!StringUtils.isEmpty(weight)) {
			this.weight = Integer.parseInt(weight);
		}
		if (!StringUtils.isEmpty(ts)) {
			target_step = Integer.parseInt(ts);
			// Example: if the derived calorie is 450.0, the calorie target is 450 and the fat
			// target is 50, because getFat divides by 9 and intValue truncates.
			Double cal=getCalorie(target_step);
			target_calorie=cal.intValue();
			target_fat=getFat(cal).intValue();
		}
		// total_step is still 0 here, so "0" is stored under the user id followed by "mygo".
		if (!"".equals(DataApplication.getStringValue("myuserid")) && DataApplication.getStringValue("myuserid")!=null)
					DataApplication.setStringValue(DataApplication.getStringValue("myuserid")+"mygo", total_step+"");
		// intview must run before mThread, because the first tick reaches circleBar within about a
		// second.
		intview();
		mThread();
		initPopupWindow();
		checkAndInitHead();
	    refreshTitle();
	}
	

	@Override
	protected int getBarHead() {
		return R.id.walk_header;
	}

	protected void refreshTitle(){
		mHeaderLayout.setBarTitle(isApp?"健步走":"易步宝");
	}
	
	private int mWidth ,mHeaderHeight;
	protected void initPopupWindow() {
		
		// Converts 130 dp and 48 dp into pixels for the screen density; at density 2.0 this gives
		// 260 and 96.
		mWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
		mHeaderHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode rather than requestCode; a result of 1 means a new target step
		// was saved.
		switch (resultCode) {
		case 1:
			// 重新设定目标步数
			target_step = Integer.parseInt(LocalUtils.getTargetStep(this));
			Double cal = getCalorie(target_step);
			target_calorie = cal.intValue();
			target_fat = getFat(cal).intValue();
			// The max follows the current Type, so the bar keeps showing the same kind of value
			// against its new target.
			circleBar.setMax(Type == 1 ? target_step : (Type == 2 ? target_calorie : target_fat));
			break;

		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press finishes; repeats from a held key fall through
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Double getCalorie(int step) {
		return Utils.getCalorie(step, step_length, weight);
	}
	private Double getFat(Double calorie) {
		return calorie/9;
	}

	@SuppressLint("SimpleDateFormat")
	private void intview() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Seeds the detector's static step counter from the stored step count before the bar
		// animates.
		IxmevioStepDcretor.CURRENT_SETP = LocalUtils.GetCurrentStep(this);
		String ts = LocalUtils.getBodyInfo(this, "targetStep");
		circleBar = (CircleBar) this.findViewById(R.id.progress_pedometer);
		// With no stored target, the bar's maximum falls back to the current step target.
		circleBar.setMax(StringUtils.isEmpty(ts) ? target_step : Integer.parseInt(ts));
		circleBar.startCustomAnimation();
		circleBar.setOnClickListener(this);
		mapchange.setOnClickListener(this);
	}

	/**
	 * Only one ticker is started. It posts an empty message every second, and its loop ends once
	 * finish() or onDestroy() sets finished.
	 */
	private void mThread() {
		if (thread == null) {
			thread = new SafeThread() {
				@Override
				public void runSafe() {
					while (!finished) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// A new Message has what 0, so the switch falls to case 0 and does
						// nothing; the shared refresh after the switch does the update.
						Message msg = new Message();
						handler.sendMessage(msg);
					}
				}
			};
			thread.start();
		}
	}

	@SuppressLint("HandlerLeak")
	SafeHandler handler = new SafeHandler() {
		@Override
		public void handleMessageSafe(android.os.Message msg) {

			
			switch (msg.what) {
			case -1:
				break;
			case 0:
				break;
			case 1:
				Toast.makeText(WalkMainActivity.this, msg.what + "", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(WalkMainActivity.this, msg.what + "", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				break;
			case 4:
				circleBar.setLeixing("易步宝");
				tv_currentStep.setText(stepcount);
				tv_calorie.setText(calorie);
				tv_fat.setText(fat);				
				break;
			case -99:
				DrawUtils.toastNotLogin(WalkMainActivity.this);
				break;
			default:
				tv_currentStep.setText(IxmevioStepDcretor.CURRENT_SETP+"");
				break;
			}
			// The code below runs for every message after the switch, so when isApp is true it
			// overwrites the texts that case 4 just set.
			float result = 0;
			float resultD = 0,resultF=0;
			if (isApp) {
				circleBar.setLeixing("健步走");
				total_step = LocalUtils.GetCurrentStep(WalkMainActivity.this);
				tv_currentStep.setText(total_step+"");
				Double calorie = getCalorie(total_step);
				// Rounds half up to two decimals; for example, 12.3456 kcal is shown as 12.35.
				BigDecimal b2 = new BigDecimal(calorie);
				resultD = b2.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				Double fat=getFat(calorie);
				BigDecimal b3 = new BigDecimal(fat);
				resultF = b3.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				tv_calorie.setText(resultD+"");
				tv_fat.setText(resultF+"");				
			} else {
				circleBar.setLeixing("易步宝");
				circleBar.setYibu_num(stepcount);
				tv_currentStep.setText(stepcount);
			}
			// The progress value is taken from the same source as the text, chosen by Type, and
			// handed to the bar together with Type.
			if (Type == 1) {
				if (isApp) {
					result = LocalUtils.GetCurrentStep(WalkMainActivity.this);
				} else {
					result = Float.parseFloat(stepcount);
				}
			} else if (Type == 2) {
				result = resultD;
			} else if (Type == 3) {
				result = resultF;
			}
			circleBar.setProgress(result, Type);

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.progress_pedometer:
			// 再按一次切换对应的值
			if (Type == 1) {
				Type = 2;
				circleBar.setMax(target_calorie);
			} else if (Type == 2) {
				Type = 3;
				circleBar.setMax(target_fat);
			} else if (Type == 3) {
				Type = 1;
				circleBar.setMax(target_step);
			}
			// Posting at once redraws with the new max instead of waiting up to a second for the
			// next tick.
			Message msg = new Message();
			handler.sendMessage(msg);
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The ticker may be mid-sleep, so it can still post one more message before it reads
		// finished and exits.
		finished=true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finished=true;
	}

	public void getInfo_yibubao(){//跑步详情，并且显示总步数
		new Thread(){
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The request is posted with an empty parameter list.
				String url = "http://api.example/walk/dailyDevice/getRecentHistory";
				String result = HttpUtils.post(url, params);
				if(result!=null){
					try {
						JSONObject loginjson = new JSONObject(result);
						if (!loginjson.isNull("calorie"))
							calorie=loginjson.get("calorie").toString();//卡路里
						if (!loginjson.isNull("fat"))
							fat=loginjson.get("fat").toString();//脂肪
						if (!loginjson.isNull("stepcount")){
							stepcount=loginjson.get("stepcount").toString();//总步数
							System.out.println("--stepcount1="+stepcount);
						}
					// Message 4 goes out even when some fields are missing; those fields keep
					// their earlier values.
					handler.sendEmptyMessage(4);
					} catch (JSONException e) {
						e.printStackTrace();
						calorie="0.0";
						fat="0.0";
						stepcount="0";
						handler.sendEmptyMessage(4);
					}
				}else{
					// A null response resets all three strings to zero before notifying, so the
					// screen shows zeros.
					calorie="0.0";
					fat="0.0";
					stepcount="0";
					handler.sendEmptyMessage(4);
				}

			}}.start();
	}
}
