/*
 * Searches fitness trails by keyword and keeps a local history of past queries in the RoadDBBean
 * table. getsearch first records the query, then fetches one page of ten results on a SafeThread.
 * handler applies the result to roadList and the pull-to-refresh list. Pull-down and pull-up go
 * through loadData and then back into handler with what 0 or 1. Those cases reset or advance
 * pagNum before searching again. The fields pagNum, needClear and myflag carry paging state
 * between these calls.
 */
package com.ixmevio.zhenjiang.activity.road;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.index.XDbUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.adapter.RoadListAdapter;
import com.ixmevio.zhenjiang.bean.RoadBean;
import com.ixmevio.zhenjiang.bean.RoadDBBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class RoadSearchActivity extends SafeActivity {

	/**
	 * RESULTCODE and DEFAULTCODE are handler message codes. NORESULTCODE is both the server's
	 * no-match statusCode and a message code. All three must differ from 0 and 1, which handler
	 * uses for refresh and load-more.
	 */
	private static final int RESULTCODE = 11;
	private static final int NORESULTCODE = -6;
	private static final int DEFAULTCODE = -1;
	ClearEditText searchCet;
	TextView sfccTvSc;
	ListView lv_history;
	PullToRefreshListView searchFccLv;

	/**
	 * The 1-based page being requested; it is read by the worker when it builds the URL and
	 * decremented again when a load-more fails.
	 */
	private int pagNum = 1;
	private LinearLayout line_empty;
	private InputMethodManager imm;
	private SharedPreferences flags;
	private double latitude;
	private double longitude;
	/**
	 * When true, the next successful result replaces roadList instead of being appended to it.
	 */
	private boolean needClear = true;
	private List<RoadBean> roadList;
	private RoadListAdapter myAdapter2;
	private ProgressDialog mypdialog;
	/**
	 * When true, the next successful result builds a new adapter and click listener; it is cleared
	 * after that first page is shown.
	 */
	private boolean myflag = true;
	private MyHistoryAdapter myHistoryAdapter;
	private DbManager db;

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.suzhou_stadium_search_activity);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		flags = getSharedPreferences("flags", MODE_PRIVATE);
		flags.edit().putBoolean("flag", false).apply();
		lv_history = (ListView) findViewById(R.id.lv_history);
		line_empty = (LinearLayout) findViewById(R.id.line_empty);
		View footView = View.inflate(this, R.layout.suzhou_search_foot_item, null);
		// The footer deletes every history row and hides the list.
		footView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					db.delete(RoadDBBean.class);
					lv_history.setVisibility(View.GONE);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		lv_history.addFooterView(footView);
		setBarTitle("搜索");
		DbManager.DaoConfig daoConfig = XDbUtils.getDaoConfig();
		db = x.getDb(daoConfig);
		init();
		mypdialog = DrawUtils.makeProgressDialog(this);
		searchCet.setHintTextColor(Color.parseColor("#808080"));
		searchCet.requestFocus();

		searchCet.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A blank box, including whitespace only, brings the history back unless it is
				// already visible, and hides the results.
				if (s.toString().trim().length() <= 0) {
					if (lv_history.getVisibility() != View.VISIBLE) {
						getHistory();
					}

					searchFccLv.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		getHistory();
	}

	public void init() {
		searchCet = (ClearEditText) findViewById(R.id.search_cet);
		sfccTvSc = (TextView) findViewById(R.id.sfcc_tv_sc);
		searchFccLv = (PullToRefreshListView) findViewById(R.id.search_fcc_lv);
		// 设置上拉加载和下拉刷新
		searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
		// 手动设置上拉标签
		searchFccLv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");

		searchFccLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both directions are routed through loadData so handler case 0 or 1 does the
				// actual reset or page step.
				loadData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(1);
			}
		});

		searchCet.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled; returning false leaves the editor's default
				// handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!StringUtils.isEmpty(searchCet.getText().toString().trim())) {
						myflag = true;
						pagNum = 1;
						needClear = true;
						getsearch();
					} else {
						ToastUtils.toast("搜索内容不能为空！！");
					}
				}
				return false;
			}
		});
		sfccTvSc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The same button either searches from page one or, with any other label, closes
				// the screen.
				if (sfccTvSc.getText().equals("搜索")) {
					pagNum = 1;
					needClear = true;
					myflag = true;
					getsearch();
				} else {
					finish();
				}

			}
		});
	}

	/**
	 * Moves the current query to the end of the table: matching rows are dropped, the rest are
	 * written back, and the query is saved last. For example, [a, b, c] searched with b becomes
	 * [a, c, b].
	 */
	private void saveHistory() {
		lv_history.setVisibility(View.GONE);
		String search = searchCet.getText().toString().trim();

		if (!StringUtils.isEmpty(search)) {
			try {
				List<RoadDBBean> findAll = db.findAll(RoadDBBean.class);
				// A CopyOnWriteArrayList lets remove run inside the for-each loop without a
				// ConcurrentModificationException.
				CopyOnWriteArrayList<RoadDBBean> list = new CopyOnWriteArrayList<RoadDBBean>();
				if (findAll != null && findAll.size() > 0) {
					for (RoadDBBean his : findAll) {
						list.add(his);
					}
					int size = list.size();
					if (size > 0) {
						for (RoadDBBean his : list) {
							if (his.name.equals(search)) {
								list.remove(his);
							}
						}
						// The table is emptied and rewritten so the removed duplicates are
						// actually gone from storage.
						db.delete(RoadDBBean.class);
						db.save(list);
					}
				}
				RoadDBBean roadDBBean = new RoadDBBean();
				roadDBBean.name=search;
				db.save(roadDBBean);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists the history in reverse of the order findAll returns it, so with the table written by
	 * saveHistory the latest query comes first. [a, c, b] shows as b, c, a.
	 */
	private void getHistory() {
		try {
			List<RoadDBBean> findAll = db.findAll(RoadDBBean.class);
			final List<String> names = new ArrayList<>();
			if (findAll != null && findAll.size() > 0) {

				int si = findAll.size();
				int j = -1;
				for (int i = si; i > 0; i--) {
					j++;

					// j counts up from 0 while i counts down, so each insert lands at the end and
					// names ends up reversed.
					names.add(j, findAll.get(i - 1).name);
				}
				lv_history.setVisibility(View.VISIBLE);
				line_empty.setVisibility(View.GONE);
				myHistoryAdapter = new MyHistoryAdapter(names);
				lv_history.setAdapter(myHistoryAdapter);
				// Picking an entry fills the box, runs page one, and hides the keyboard.
				lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						myflag = true;
						searchCet.setText(names.get(position));
						pagNum = 1;
						needClear = true;
						getsearch();
						imm.hideSoftInputFromWindow(searchCet.getWindowToken(), 0);
					}

				});

			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	// 搜索请求的方法
	public void getsearch() {
		// saveHistory runs on every call, including refresh and load-more, so each of them hides
		// the history list and re-saves the query.
		saveHistory();
		// 弹出一个dialog，
		if (mypdialog != null) {
			mypdialog.show();
		}
		new SafeThread() {
			public void runSafe() {
				// The URL carries pagNum, a page size of 10 (which the paging check in handler
				// assumes), and the encoded query; the other parameters are sent without values.
				String url = "http://tihui.com179.com/trail/getList?longitude&latitude" + "&pn=" + pagNum + "&ps="
						+ 10 + "&area_id" + "&searchKey=" + Uri.encode(searchCet.getText().toString().trim()) + "&orderBy";
				String post = HttpUtils.post(url);
				if (!StringUtils.isEmpty(post)) {
					try {
						JSONObject json = new JSONObject(post);
						// optInt returns 0 when statusCode is missing, which then falls through to
						// DEFAULTCODE unless 0 is the success code.
						int code = json.optInt("statusCode");
						if (code == ConsCode.SUCCESS) {
							Message msg = Message.obtain();
							msg.obj = post;
							msg.what = RESULTCODE;
							handler.sendMessage(msg);
						} else if (code == NORESULTCODE) {
							handler.sendEmptyMessage(NORESULTCODE);
						} else {
							handler.sendEmptyMessage(DEFAULTCODE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(DEFAULTCODE);
					}
				} else {
					handler.sendEmptyMessage(DEFAULTCODE);
				}

			};
		}.start();
	}

	/**
	 * Waits 700 ms on a plain thread, then passes what (0 for pull-down, 1 for pull-up) to
	 * handler, which starts the search itself.
	 */
	private void loadData(final int what) {

		new Thread(new Runnable() {
			public void run() {
				// 模拟加载数据要消耗的时间
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 延迟后发消息给Handler去处理
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Cases 0 and 1 return early, so the dialog is not dismissed there; getsearch shows it, and
	 * the resulting success or failure message dismisses it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				pagNum = 1;
				myflag = true;
				needClear = true;
				getsearch();
				return;
			case 1:// 上拉加载更多...
				// Load-more requests the next page and keeps the existing items.
				pagNum = pagNum + 1;
				needClear = false;
				getsearch();
				return;
			case RESULTCODE:
				if (needClear) {
					if (roadList != null) {
						roadList.clear();
					}
					// A fresh first page replaces the list object entirely.
					roadList = GsonUtil.GsonToResponseBean(RoadBean.class, (String) msg.obj).getList();
				}

				if (myflag) {
					if (roadList != null && roadList.size() > 0) {
						searchFccLv.setVisibility(View.VISIBLE);
						line_empty.setVisibility(View.GONE);
						myAdapter2 = new RoadListAdapter(RoadSearchActivity.this, roadList);
						searchFccLv.setAdapter(myAdapter2);
						searchFccLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The click position is one higher than the roadList index, so one
								// is subtracted before the lookup.
								RoadBean roadBean = roadList.get(position - 1);
								startActivity(RoadDetailActivity.generateInstance(RoadSearchActivity.this,
										roadBean.getTitle(), roadBean.getShop_head_url(),
										roadBean.getLocation(), roadBean.getLatitude(),roadBean.getLongitude(),
										roadBean.getTrail_describe()));
							}
						});
					} else {
						searchFccLv.setVisibility(View.GONE);
						line_empty.setVisibility(View.VISIBLE);
					}
					myflag = false;
				} else {
					// The append branch relies on myAdapter2 having been created by an earlier
					// first-page result.
					roadList.addAll(GsonUtil.GsonToResponseBean(RoadBean.class, (String) msg.obj).getList());
					myAdapter2.notifyDataSetChanged();
				}
				searchFccLv.onRefreshComplete();
				// Fewer items than a full set of pages means the last page was short, so pull-up
				// is turned off. For example, 17 items on page 2 is less than 20, leaving only
				// pull-down.
				if (roadList.size() < pagNum * 10) {
					searchFccLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
				}
				break;
			case NORESULTCODE:
				// 未搜索到结果
				if (needClear) {
					searchFccLv.setVisibility(View.GONE);
					line_empty.setVisibility(View.VISIBLE);
				} else {
					// An empty load-more page steps pagNum back, so the next pull-up asks for the
					// same page again.
					pagNum = pagNum - 1;
				}
				searchFccLv.onRefreshComplete();
				break;
			case DEFAULTCODE:
				ToastUtils.toast("获取数据失败！！");
				if (!needClear) {
					pagNum = pagNum - 1;
				}
				searchFccLv.onRefreshComplete();
				break;
			}
			if (mypdialog != null) {
				mypdialog.dismiss();
			}
		};
	};

	/**
	 * Shows at most 10 names. namesl is the same list object the history click listener reads, so
	 * a deletion here also shifts what each row's tap searches for.
	 */
	class MyHistoryAdapter extends BaseAdapter {

		List<String> namesl;

		public MyHistoryAdapter(List<String> names) {
			namesl = names;
		}

		@Override
		public int getCount() {

			return namesl.size() < 10 ? namesl.size() : 10;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HisViewHolder viewHodler = null;
			if (convertView == null) {

				viewHodler = new HisViewHolder();
				convertView = View.inflate(RoadSearchActivity.this, R.layout.suzhou_search_item, null);
				viewHodler.iv_dele = (ImageView) convertView.findViewById(R.id.iv_dele);
				viewHodler.tv_his = (TextView) convertView.findViewById(R.id.tv_his);
				convertView.setTag(viewHodler);
			} else {
				viewHodler = (HisViewHolder) convertView.getTag();
			}
			viewHodler.tv_his.setText(namesl.get(position));
			viewHodler.iv_dele.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Removes every stored row with this name, rewrites the table, and then drops
					// this row from the shown list, hiding the list once it is empty.
					if (myHistoryAdapter != null) {
						try {
							List<RoadDBBean> findAll = db.findAll(RoadDBBean.class);
							CopyOnWriteArrayList<RoadDBBean> list = new CopyOnWriteArrayList<RoadDBBean>();
							for (RoadDBBean his : findAll) {
								list.add(his);
							}
							int size = list.size();
							if (size > 0) {
								for (RoadDBBean his : list) {
									if (his.name.equals(namesl.get(position))) {
										list.remove(his);
									}
								}
								db.delete(RoadDBBean.class);
								db.save(list);
							}
							namesl.remove(position);
							if (namesl.size() == 0) {
								lv_history.setVisibility(View.GONE);
							}
							myHistoryAdapter.notifyDataSetChanged();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

				}
			});

			return convertView;
		}
	}

	static class HisViewHolder {
		TextView tv_his;
		ImageView iv_dele;
	}

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed before the window goes away so it is not left attached.
		if (mypdialog != null) mypdialog.dismiss();
		super.onDestroy();
	}
}
