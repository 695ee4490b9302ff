/*
 * Shows a paged list of morning and evening exercise spots near the device's stored position, both
 * in a pull-to-refresh list and as map markers. getExercisePlaces posts the position and page
 * number to the server on a background SafeThread and forwards the JSON reply to handler as
 * message 250, or as -1 on failure. Pulling down or up goes through loadData, which after a short
 * delay sends 0 or 1 so the handler resets or advances pageNumber and needClear before fetching
 * again. pageNumber, needClear, myflag and dataitems carry the paging state between these steps.
 */
package com.ixmevio.zhenjiang.activity.exercise;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.suzhou.util.MyLocation;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.activity.map.MapFragment;
import com.ixmevio.zhenjiang.adapter.ExercisePlaceListAdapter;
import com.ixmevio.zhenjiang.bean.ExercisePlaceBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhenJiangExerciseActivity extends SuZhouSafeActivity {
	/**
	 * Page length sent as ps, and also the unit for deciding whether the last page has been
	 * reached.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * 1-based page sent as pn: pull-up raises it, pull-down resets it to 1, and a failed pull-up
	 * lowers it again.
	 */
	private int pageNumber = 1;

	private PullToRefreshListView train_list;

	private MapFragment mapFragment;
	private ExercisePlaceListAdapter dAdapter;
	private List<ExercisePlaceBean> dataitems = new ArrayList<>();
	private ProgressDialog mypdialog;
	/**
	 * True when the next successful reply should build a new adapter and item click listener;
	 * false means the reply is appended to dataitems.
	 */
	private boolean myflag = true;
	private double latitude;
	private double longitude;

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.activity_exercise);

		// The position is read only here, so later refreshes still query around where the device
		// was when the screen opened.
		latitude = PositionManager.getInstance().getLatitude();
		longitude = PositionManager.getInstance().getLongitude();

		mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);

		train_list = (PullToRefreshListView) findViewById(R.id.autolistview);
		// BOTH allows pull-down refresh and pull-up paging; the handler narrows this to
		// PULL_FROM_START when a page comes back short.
		train_list.setMode(PullToRefreshBase.Mode.BOTH);
		train_list.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
		train_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(1);
			}
		});
		mypdialog = DrawUtils.makeProgressDialog(this);

		setBarTitle("晨晚练点");
		mHeaderLayout.initRightImage(R.drawable.searchfriend, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhenJiangExerciseActivity.this, ExerciseSearchActivity.class);
				startActivity(intent);
			}
		});
		getExercisePlaces();
	}

	/**
	 * Shows the progress dialog, empties the list first when needClear is set, then requests page
	 * pageNumber off the UI thread; the handler dismisses the dialog when the 250 or -1 reply
	 * arrives.
	 */
	public void getExercisePlaces() {
		if (mypdialog != null) {
			mypdialog.show();
		}

		if (needClear) {
			dataitems.clear();
			if (dAdapter != null) dAdapter.notifyDataSetChanged();
		}

		new SafeThread() {
			@Override
			public void runSafe() {
				String url = "http://fitness.example/practicePoint/getList?longitude=" + longitude + "&latitude=" +
						latitude + "&pn=" + pageNumber + "&ps=" + PAGE_SIZE + "&area_id&searchKey&orderBy";
				String res = HttpUtils.post(url, true);
				// An empty response, a non-success statusCode and unparsable JSON each end as
				// message -1, so the handler gets a reply for each of these outcomes.
				if (!StringUtils.isEmpty(res)) {
					try {
						JSONObject obj = new JSONObject(res);
						int code = obj.optInt("statusCode");
						if (code == ConsCode.SUCCESS) {
							Message msg = new Message();
							msg.what = 250;
							msg.obj = res;
							handler.sendMessage(msg);
						} else {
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

	/**
	 * Waits 700 ms (4 × 175) and then posts what to the handler: 0 for a pull-down refresh, 1 for
	 * a pull-up load.
	 */
	private void loadData(final int what) {
		new SafeThread() {
			@Override
			public void runSafe() {
				try {
					Thread.sleep(4 * 175);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private SafeHandler handler = new SafeHandler() {
		@Override
		public void handleMessageSafe(Message msg) {
			switch (msg.what) {
				case -1000:
					ToastUtils.toast("暂无数据");
					if (train_list != null) {
						train_list.setAdapter(null);
					}
					break;
				case 250:
					if (needClear) {
						if (dataitems != null) {
							dataitems.clear();
						}
						// On a fresh load, the parsed page replaces dataitems instead of being
						// appended to it.
						dataitems = GsonUtil.GsonToResponseBean(ExercisePlaceBean.class, (String) msg.obj).getList();
					}
					if (myflag) {
						if (dataitems != null) {
							List<MyLocation> list = new ArrayList<>();
							for (int i = 0; i < dataitems.size(); i++) {
								ExercisePlaceBean item = dataitems.get(i);
								list.add(new MyLocation(item.getLongitude(), item.getLatitude(),
										item.getTitle(), item.getLocation()));
							}
							// One marker per item, each built from its longitude, latitude, title
							// and location.
							mapFragment.addMarkers(list);

							dAdapter = new ExercisePlaceListAdapter(getApplicationContext(), dataitems);
							train_list.setAdapter(dAdapter);
							ListView mListView = train_list.getRefreshableView();
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
									try {
										// Subtracts one because the pull-to-refresh list puts a
										// header row ahead of the data rows; an out-of-range
										// position is caught and only logged.
										ExercisePlaceBean item = dataitems.get(position - 1);
										Intent intent = ExerciseDetailActivity.generateIntent(ZhenJiangExerciseActivity.this, item);
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} else {
							ToastUtils.toast("无数据！!");
							// An empty list replaces null so that a later append in the else
							// branch can call addAll on it.
							dataitems = new ArrayList<>();
						}
						myflag = false;
					} else {
						// Load-more path: the new page is appended, the existing adapter is given
						// the full list, and markers are rebuilt for every item loaded so far.
						dataitems.addAll(GsonUtil.GsonToResponseBean(ExercisePlaceBean.class, (String) msg.obj).getList());
						dAdapter.setData(dataitems);

						List<MyLocation> list = new ArrayList<>();
						for (int i = 0; i < dataitems.size(); i++) {
							ExercisePlaceBean item = dataitems.get(i);
							list.add(new MyLocation(item.getLongitude(), item.getLatitude(),
									item.getTitle(), item.getLocation()));
						}
						mapFragment.addMarkers(list);
					}
					train_list.onRefreshComplete();
					// Fewer items than pageNumber × PAGE_SIZE means the last page was short. For
					// example, with pageNumber 2 and 15 items, 15 < 20, so pull-up is switched
					// off.
					if (dataitems == null || dataitems.size() < pageNumber * PAGE_SIZE) {
						train_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						train_list.setMode(PullToRefreshBase.Mode.BOTH);
					}
					break;
				case 0:
					// Pull-down restarts from page 1, with clearing and a new adapter, before
					// fetching.
					train_list.onRefreshComplete();
					myflag = true;
					needClear = true;
					pageNumber = 1;
					getExercisePlaces();
					return;
				case 1:
					pageNumber++;
					needClear = false;
					getExercisePlaces();
					return;
				case -1:
					train_list.onRefreshComplete();
					// Undoes the increment from a failed pull-up so that the next pull-up requests
					// the same page again; a failed refresh leaves page 1 unchanged.
					if (!needClear && pageNumber > 1) {
						pageNumber--;
					}
					break;
			}

			// Runs after every message except 0 and 1, which start a fetch that shows the dialog.
			if (mypdialog != null) {
				mypdialog.dismiss();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back closes the screen directly and reports the key as unhandled; any other key goes to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = false;
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
