/*
 * Shows a paged hospital list in a pull-to-refresh list, loaded by POSTing to a list endpoint,
 * with a header action that opens the report screen. A pull down or pull up starts a worker thread
 * that waits briefly and then posts code 0 or 1 to the handler. The handler resets or advances
 * `pageNumber` and calls `getHospitals`. That worker posts the raw JSON as code 250, or posts -1
 * on failure, and the handler builds or extends the adapter on the main thread. The handler and
 * loaders share `pageNumber`, `needClear`, `myflag` and `dataitems`.
 */
package com.ixmevio.zhenjiang.activity.fitness;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.mine.MyReportActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.adapter.HospitalListAdapter;
import com.ixmevio.zhenjiang.bean.HospitalBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FitnessActivity extends SuZhouSafeActivity {
	private ProgressDialog mypdialog;
	private PullToRefreshListView train_list;
	/**
	 * Holds the rows the adapter shows: a cleared load replaces it with the parsed list, and a
	 * load-more appends to it.
	 */
	private List<HospitalBean> dataitems = new ArrayList<HospitalBean>();
	private HospitalListAdapter dAdapter;
	/**
	 * While true, the next successful response builds a new adapter instead of updating the
	 * existing one; a pull down sets it back to true.
	 */
	private boolean myflag = true;
	private static final int PAGE_SIZE = 10;
	/**
	 * A 1-based page number sent in the URL together with `PAGE_SIZE`.
	 */
	private int pageNumber = 1;
	private TextView annc;

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.activity_fitness);
	
		annc=(TextView)findViewById(R.id.annc_tv);
		train_list = (PullToRefreshListView) findViewById(R.id.autolistview);
		// Starts with both pull directions enabled; the handler drops to pull-down only once a
		// page comes back short.
		train_list.setMode(Mode.BOTH);
		train_list.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
		train_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Codes 0 and 1 are the refresh and load-more cases in the handler.
				loadData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(1);
			}
		});
		mypdialog = DrawUtils.makeProgressDialog(this);
		setBarTitle("体质监测");
		mHeaderLayout.initRightText("查看报告", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FitnessActivity.this, MyReportActivity.class);
				startActivity(intent);
			}
		}, 14, Color.parseColor("#4a4a4a"));
		// The first load runs with `pageNumber` 1 and `myflag` true, so a successful response
		// creates the adapter.
		getHospitals();
		annc.setText("镇江市第一人民医院6月30日开始体质测试了！广大朋友们快看过来！身体是革命的本钱，要时刻注意自己的身体！");
	}
	private void getAnnc(){
		new SafeThread() {

			@Override
			public void runSafe() {
				String urlString = HttpUtils.post("http://fitness.example/hospital/getAnnc", true);
				if(!StringUtils.isEmpty(urlString)){
					try {
						JSONObject jsonObj = new JSONObject(urlString);
						int statusCode = jsonObj.optInt("statusCode");
						if(statusCode==ConsCode.SUCCESS){
							Message msg = new Message();
							msg.what=250;
							msg.obj = urlString;
							annc.setText(urlString);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	public void getHospitals() {
		if (mypdialog != null) {
			mypdialog.show();
		}
		// Emptying the rows up front blanks the list while a refresh is in flight.
		if(needClear){
			dataitems.clear();
			if (dAdapter != null) dAdapter.notifyDataSetChanged();
		}
		new SafeThread() {
			public void runSafe() {
				String urlString = HttpUtils
						.post("http://fitness.example/hospital/getList/" + pageNumber + "-" + PAGE_SIZE, true);
				if (!StringUtils.isEmpty(urlString)) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(urlString);
						int statusCode = jsonObj.optInt("statusCode");
						if (statusCode == ConsCode.SUCCESS) {
							Message msg = new Message();
							msg.what = 250;
							msg.obj = urlString;
							// The raw JSON is passed on, so parsing and list changes happen on the
							// handler's thread.
							handler.sendMessage(msg);
						} else {
							// A non-success status, bad JSON and an empty reply all send -1, which
							// the `default` branch handles.
							handler.sendEmptyMessage(-1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}

				} else {
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	private void loadData(final int what) {
		new SafeThread() {

			@Override
			public void runSafe() {
				// 模拟加载过程
				try {
					// This 700 ms pause runs before the code is posted, so the pull indicator
					// stays visible.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Message msg = handler.obtainMessage();
				msg.what = what;

				handler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private SafeHandler handler = new SafeHandler() {

		@Override
		public void handleMessageSafe(Message msg) {
			switch (msg.what) {
			case 0:
				// 刷新
				train_list.onRefreshComplete();

				myflag = true;
				needClear = true;
				pageNumber = 1;
				// `case 0` and `case 1` return early and skip the dismiss at the end, so the
				// dialog shown by `getHospitals` stays up until that load's reply arrives.
				getHospitals();

				return;
			case 1:
				// 加载
				pageNumber++;
				needClear = false;
				getHospitals();
				return;
			case 250:
				// 加载完成
				if (needClear) {
					if (dataitems != null) {
						dataitems.clear();
					}
					dataitems = GsonUtil.GsonToResponseBean(HospitalBean.class, (String)msg.obj).getList();
				}

				if (myflag) {
					if (dataitems != null) {
						dAdapter = new HospitalListAdapter(FitnessActivity.this,
								dataitems);
						train_list.setAdapter(dAdapter);
					} else {
						ToastUtils.toast("无数据！!");
						dataitems = new ArrayList<HospitalBean>();
					}
					myflag = false;
				} else {
					// The load-more path: a page with no list leaves the rows unchanged but still
					// refreshes the adapter.
					List<HospitalBean> tmp = GsonUtil.GsonToResponseBean(HospitalBean.class, (String)msg.obj).getList();
					if (tmp != null) {
						dataitems.addAll(tmp);
					}
					dAdapter.setData(dataitems);
				}

				train_list.onRefreshComplete();
				// Example: on page 2 with 17 rows, 17 < 20, so pull up is turned off. With 20
				// rows, both directions stay on.
				if (dataitems == null || dataitems.size() < pageNumber * PAGE_SIZE) {
					train_list.setMode(Mode.PULL_FROM_START);
				} else {
					train_list.setMode(Mode.BOTH);
				}
				break;
			case -1000:
				ToastUtils.toast("暂无数据");
				if (train_list != null) {
					train_list.setAdapter(null);
				}
				break;

			default:
				if (!needClear) {
					// Example: a failed request for page 3 steps back to 2, so the next pull up
					// asks for page 3 again.
					pageNumber--;
				}
				train_list.onRefreshComplete();
				break;

			}
			if (mypdialog != null) {
				mypdialog.dismiss();
			}
		}

	};

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the screen and returns false; every other key goes to the superclass.
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
