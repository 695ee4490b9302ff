/*
 * Lists the user's reports in a pull-to-refresh list and fetches them from the server on a worker
 * thread, one page of ten at a time. A pull gesture goes through loadData, which waits briefly and
 * then posts 0 (reload from page 1) or 1 (next page) to the handler. The handler sets pageNumber
 * and needClear and calls getReportList, whose thread posts 250, -1 or -1000 back to the same
 * handler. These steps share pageNumber, needClear, myflag and the reports list, and myflag
 * decides whether a result rebuilds the adapter or is appended to it. An app-indexing client is
 * connected in onStart and disconnected in onStop.
 */
package com.ixmevio.suzhou.activity.mine;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.adapter.ReportListAdapter;
import com.ixmevio.zhenjiang.bean.ReportBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReportActivity extends SuZhouSafeActivity {

	/** 刷新listview */
	private PullToRefreshListView train_list;

	/**
	 * Holds every report shown. A first load or pull-down replaces it with the parsed page, a
	 * pull-up appends the page, and both the adapter and item clicks read it.
	 */
	private List<ReportBean> reports = new ArrayList<ReportBean>();
	private ReportListAdapter dAdapter;
	/** 获取数据页码 */
	private int pageNumber = 1;
	// 判断是否第一次显示
	private boolean first = true;
	/** 每页最多展示数据的条数 */
	private static final int PAGE_SIZE = 10;


	private ProgressDialog mypdialog;
	private SharedPreferences flags;
	/** 没有数据提示框 */
	private TextView noContent;

	/*****
	 * 添加请求标记，判断请求的是否是最新数据
	 */
	private boolean myflag = true;

	private GoogleApiClient client;

	public void init(){
	}

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.activity_report);
		init();
		flags = getSharedPreferences("flags", 0);
		// Reset on each creation, so only a true value written after this point triggers the
		// one-time redraw in onRestart.
		flags.edit().putBoolean("flag", false).apply();

		train_list = (PullToRefreshListView) findViewById(R.id.autolistview);
		noContent = (TextView) findViewById(R.id.no_content);
		train_list.setMode(PullToRefreshBase.Mode.BOTH);
		// The arguments (false, true) select only the end loading layout, so this label shows on
		// pull-up alone.
		train_list.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多...");
		train_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData(1);
					}

				});
		mypdialog = DrawUtils.makeProgressDialog(this);
		setBarTitle("我的报告");
		// Fetches the first page at once; pageNumber starts at 1 and myflag at true, so this
		// result builds the adapter.
		getReportList();
	}
	@Override
	protected void onRestart() {

		super.onRestart();
		// A true value asks for one redraw of the list; writing it back to false makes later
		// restarts skip the redraw until it is set again.
		boolean flag = flags.getBoolean("flag", false);
		if (flag) {
			// The adapter is built only after the first successful load, so this redraw is skipped
			// until that load has run.
			if (dAdapter != null) {
				dAdapter.notifyDataSetChanged();
			}
			flags.edit().putBoolean("flag", false).apply();
		}

	}

	private void InitFrg() {

	}

	/**
	 * 请求服务器报告数据
	 **/

	public void getReportList() {
		// 数据请求开始
		if (mypdialog != null) {
			mypdialog.show();
		}
		// On a reload the old rows are emptied and drawn empty while the new page is fetched; a
		// pull-up keeps them.
		if (needClear) {
			reports.clear();
			if (dAdapter != null) dAdapter.notifyDataSetChanged();
		}

		new SafeThread() {
			@Override
			public void runSafe() {
				// Blocking request run off the UI thread; the path ends in page and size, so page
				// 3 gives 3-10.
				String urlString = HttpUtils.get("http://reports.example/appComprehensiveScore/getList/" + pageNumber + "-" + PAGE_SIZE, true);
				if (!StringUtils.isEmpty(urlString)) {
					try {
						JSONObject jsonObject = new JSONObject(urlString);
						int responseCode = jsonObject.optInt("statusCode");
						// Status 0, or -19 with a "stadium" object, counts as success (250).
						// Status -19 without it gives -1000. Any other status, an empty body or
						// bad JSON gives -1, which ends the refresh and steps a pull-up page back.
						if (ConsCode.SUCCESS == responseCode) {
							Message msg = new Message();
							msg.what = 250;
							msg.obj = urlString;
							handler.sendMessage(msg);
						} else if (jsonObject.optInt(ConsCode.STATUSCODE, -1)==-19) {
							JSONObject commincationJsonObject = jsonObject.optJSONObject("stadium");
							if (commincationJsonObject == null) {
								handler.sendEmptyMessage(-1000);

							} else {

								Message msg = new Message();
								msg.what = 250;
								msg.obj = urlString;
								handler.sendMessage(msg);
							}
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

	/** 处理数据请求结果 */
	@SuppressLint("HandlerLeak")
	private SafeHandler handler = new SafeHandler() {
		public void handleMessageSafe(Message msg) {
			switch (msg.what) {
			case -1000:
				ToastUtils.toast("暂无数据");
				if (train_list != null) {
					train_list.setAdapter(null);
				}
				break;
			// A failed pull-up undoes its increment so the next pull-up asks for the same page:
			// page 3 fails, pageNumber returns to 2, and the next pull-up retries 3. A failed
			// reload stays at 1.
			case -1:
				if (!needClear && pageNumber > 1) {
					pageNumber--;
				}
				train_list.onRefreshComplete();
				break;
			// These cases return instead of break because getReportList has just shown the
			// progress dialog, and the dismiss at the end would close it at once; the later result
			// message dismisses it.
			case 0:// 下拉刷新
				myflag = true;
				needClear = true;
				pageNumber = 1;
				getReportList();
				return;
			case 1:// 上拉加载
				pageNumber ++;
				needClear = false;
				getReportList();
				return;
			case 250:
				if (needClear) {
					if (reports != null) {
						reports.clear();
					}
					// A new list object replaces the old one, so the myflag branch below, which
					// the same reload set, must build a fresh adapter on it.
					reports = GsonUtil.GsonToResponseBean(ReportBean.class,(String)msg.obj).getList();
				}

				// myflag is true for the first load and after each pull-down, and false after
				// that, so later pages take the append branch and reuse the adapter.
				if (myflag) {
					if (first) {
						first = false;
						InitFrg();
					}
					if (reports != null) {

						//创建适配器并添加数据
						dAdapter = new ReportListAdapter(getApplicationContext(), reports);
						train_list.setAdapter(dAdapter);
						ListView listView = train_list.getRefreshableView();
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								try {
									// position - 1 maps clicked position 1 to the first report;
									// any exception from the lookup or launch is dropped and
									// nothing opens.
									startActivity(ReportDetailActivity.generateIntent(MyReportActivity.this, reports.get(position - 1)));
								} catch (Exception e) {

								}
							}
						});
					} else {
						ToastUtils.toast("无数据！!");
					}
					myflag = false;
				} else {
					// Appends to the same list the adapter was given and passes it back through
					// setData so the new rows appear.
					reports.addAll(GsonUtil.GsonToResponseBean(ReportBean.class,(String)msg.obj).getList());
					dAdapter.setData(reports);
				}

				train_list.onRefreshComplete();

				if (reports.size() == 0) {
					noContent.setVisibility(View.VISIBLE);
					train_list.setVisibility(View.GONE);
				} else {
					noContent.setVisibility(View.GONE);
					train_list.setVisibility(View.VISIBLE);
				}
				// A short page ends paging: at page 2 with 17 reports, 17 < 20, so only pull-down
				// stays; exactly 20 keeps pull-up on.
				if (reports.size() < pageNumber * PAGE_SIZE) {
					train_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					train_list.setMode(PullToRefreshBase.Mode.BOTH);
				}
				break;
			}
			// 数据请求完成
			if (mypdialog != null) {
				mypdialog.dismiss();
			}
		}

	};

	/**
	 * Waits 700 ms on a worker thread, then posts what (0 reload, 1 next page) to the handler; an
	 * interrupted sleep is logged and the message is still sent.
	 */
	private void loadData(final int what) {

		new SafeThread() {
			@Override
			public void runSafe() {
				try {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here so onStart and onStop find a client to connect and disconnect.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("ZhenJiangFitnessEquipment Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();
		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();
		// The view action is ended before the client disconnects, the reverse of the
		// connect-then-start order in onStart.
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}
}
