/*
 * Coach search screen. A query entered through the keyboard search action, the search button or a
 * history entry runs getsearch. It records the term in the local history table, shows a progress
 * dialog and fetches one page of ten results on a SafeThread. The worker posts a result code to
 * SearchHandler, which replaces or extends dataList depending on needClear and rebuilds the
 * results adapter. Pull gestures go through loadData, whose delayed message 0 or 1 makes the
 * handler restart at page 1 or advance pageNum before searching again. pageNum and the search text
 * are read on the worker thread when the request is built.
 */
package com.ixmevio.zhenjiang.activity.coach;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.ixmevio.zhenjiang.bean.CoachListItemBean;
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

public class ZhenJiangCoachSearchActivity extends SafeActivity {

	/**
	 * True means the next successful reply replaces dataList (new search or pull-down). False
	 * means it is appended (pull-up), and a failed append rolls pageNum back.
	 */
	private boolean needClear = true;
	private boolean myflag = true;
	ClearEditText searchCet;
	private LinearLayout emptyLine;
	private InputMethodManager inputMethodManager;
	ListView searchResultList;
	PullToRefreshListView searchFccLv;
	private ProgressDialog progressDialog;
	private List<CoachListItemBean> dataList;
	TextView sfccTvSc;
	/**
	 * 1-based page number placed in the request URL. The page size is fixed at 10 there and in the
	 * last-page check.
	 */
	private int pageNum = 1;      //页数
	/**
	 * Result codes sent by the worker to the handler. They are kept apart from 0 and 1, which
	 * loadData uses for pull-down and pull-up.
	 */
	private static final int RESULTCODE = 11;
	private static final int NORESULTCODE = -6;
	private static final int DEFAULTCODE = -1;
	private ZhenjiangCoachListAdapter searchResultAdapter;
	/**
	 * xUtils database holding the search history as CoachListItemBean rows, of which only the name
	 * is filled in.
	 */
	private DbManager db;
	private SharedPreferences flags;
	private double longitude;
	private double latitude;
	private MyHistoryAdapter myHistoryAdapter;
	Handler handler = new SearchHandler();

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.activity_zhen_jiang_coach_search);
		inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		flags = getSharedPreferences("flags", Context.MODE_PRIVATE);
		flags.edit().putBoolean("flag", false).apply();
		searchResultList = (ListView) findViewById(R.id.lv_history);
		emptyLine = (LinearLayout) findViewById(R.id.line_empty);

		// Footer under the history list. Clicking it deletes every history row and hides the list.
		// It is added once here, before getHistory first sets an adapter.
		View view = View.inflate(this, R.layout.suzhou_search_foot_item, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					db.delete(CoachListItemBean.class);
					searchResultList.setVisibility(View.GONE);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});

		searchResultList.addFooterView(view);

		setBarTitle(getString(R.string.search_coach));
		DbManager.DaoConfig daoConfig = XDbUtils.getDaoConfig();
		db = x.getDb(daoConfig);

		// init assigns searchCet and the result list, so it must run before searchCet is used
		// below.
		init();
		progressDialog = DrawUtils.makeProgressDialog(this);

		searchCet.setHintTextColor(Color.parseColor("#808080"));
		searchCet.requestFocus();

//      输入框 监听
		searchCet.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the box to blank text brings back the history (reloading it only if it
				// is hidden) and hides the results.
				if (s.toString().trim().length() <= 0) {
					if (searchResultList.getVisibility() != View.VISIBLE) {
						getHistory();
					}
					searchFccLv.setVisibility(View.INVISIBLE);
				}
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
		// BOTH enables both gestures. Pull-down maps to loadData(0), a fresh page-1 search, and
		// pull-up maps to loadData(1), the next page. The handler later drops to PULL_FROM_START
		// on the last page.
		searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
		searchFccLv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
		searchFccLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(1);
			}
		});

		searchCet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action starts a search. Returning false leaves the event
				// unconsumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!StringUtils.isEmpty(searchCet.getText().toString().trim())) {
						myflag = true;
						pageNum = 1;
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
			public void onClick(View v) {
				// When the label reads 搜索, it starts page 1 of a fresh search; any other label
				// closes the screen.
				if (sfccTvSc.getText().equals("搜索")) {
					pageNum = 1;
					needClear = true;
					myflag = true;
					getsearch();
				} else {
					finish();
				}
			}
		});

		dataList = new ArrayList<>();
	}

	//  保存
	private void saveHistory() {
		searchResultList.setVisibility(View.GONE);
		String s = searchCet.getText().toString().trim();
		if (!StringUtils.isEmpty(s))
			try {
				List<CoachListItemBean> alls = db.findAll(CoachListItemBean.class);

				// A CopyOnWriteArrayList lets the for-each loop remove matches without a
				// ConcurrentModificationException.
				CopyOnWriteArrayList<CoachListItemBean> all = new CopyOnWriteArrayList<>();

				if (alls != null && alls.size() > 0) {
					for (CoachListItemBean h : alls) {
						all.add(h);
					}
					int i = all.size();
					if (i > 0) {
						for (CoachListItemBean h : all) {
							if (h.getName().equals(s)) {
								all.remove(h);
							}
						}
						db.delete(CoachListItemBean.class);
						db.save(all);
					}
				}
				CoachListItemBean h = new CoachListItemBean();
				h.setName(s);
				db.save(h);
			} catch (DbException e) {
				e.printStackTrace();
			}
	}

	//  历史
	private void getHistory() {
		try {
			/* 读取用户搜索记录 */
			List<CoachListItemBean> all = db.findAll(CoachListItemBean.class);
			final List<String> names = new ArrayList<>();
			if (all != null && all.size() > 0) {
				int size = all.size();
				int f = -1;
				// Reverses the row order. For 3 rows, f runs 0..2 while j runs 3..1, giving names
				// = row2, row1, row0.
				for (int j = size; j > 0; j--) {
					f++;
					names.add(f, all.get(j - 1).getName());
				}
				searchResultList.setVisibility(View.VISIBLE);

				emptyLine.setVisibility(View.GONE);
				myHistoryAdapter = new MyHistoryAdapter(names);
				searchResultList.setAdapter(myHistoryAdapter);
				searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
						myflag = true;
						// setText fires the text watcher, but the text is non-empty, so it does
						// nothing there before the search runs.
						searchCet.setText(names.get(i));
						pageNum = 1;
						needClear = true;
						getsearch();
						inputMethodManager.hideSoftInputFromWindow(
								searchCet.getWindowToken(), 0);
					}
				});

			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}


	/**
	 * saveHistory runs here on the UI thread. The worker then reads the text and pageNum when it
	 * runs, so the values in effect at that moment are sent.
	 */
	public void getsearch() {

		saveHistory();

		if (progressDialog != null) {
			progressDialog.show();
		}

		new SafeThread() {
			@Override
			public void runSafe() {

				String term = searchCet.getText().toString().trim();
				// Example: pageNum 1 and term "li ming" give .../getList/1-10-li%20ming, since
				// Uri.encode escapes the term.
				String urlString = "http://sportsapp.example/coach/getList/" + pageNum
						+"-"+10+"-"+Uri.encode(term);
				String jsonValue = HttpUtils.post(urlString, true);
				if (!StringUtils.isEmpty(jsonValue)) {
					try {
						JSONObject jsonObject = new JSONObject(jsonValue);
						// optInt returns 0 when statusCode is absent, and that 0 is compared like
						// any other code.
						int statusCode = jsonObject.optInt("statusCode");
						if (statusCode == ConsCode.SUCCESS) {
							Message msg = Message.obtain();
							msg.obj = jsonValue;
							msg.what = RESULTCODE;
							handler.sendMessage(msg);
						} else {
							if (statusCode == ConsCode.ERR_NOT_FOUND) {
								handler.sendEmptyMessage(NORESULTCODE);
							} else {
								handler.sendEmptyMessage(DEFAULTCODE);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(DEFAULTCODE);
					}
				} else {
					handler.sendEmptyMessage(DEFAULTCODE);
				}
			}
		}.start();
	}

	/**
	 * Runs on the looper of the thread that built the activity, so it may touch views and
	 * dataList.
	 */
	class SearchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			List<CoachListItemBean> newSearchResult;
			switch (msg.what) {
				case NORESULTCODE:
					searchFccLv.onRefreshComplete();
					// On a fresh search, this shows the empty view. On pull-up, it only ends the
					// refresh and keeps the current list.
					if (needClear) {
						searchFccLv.setVisibility(View.GONE);
						emptyLine.setVisibility(View.VISIBLE);
					}
					break;
				case DEFAULTCODE:
					ToastUtils.toast( "获取数据失败！！");
					// A failed pull-up undoes the pageNum++ from case 1, so the next pull-up asks
					// for the same page again.
					if (!needClear) {
						pageNum--;
					}
					searchFccLv.onRefreshComplete();
					break;
				case 0:
					pageNum = 1;
					myflag = true;
					needClear = true;
					getsearch();
					// Returns early so the dialog is not dismissed; getsearch shows it again and
					// the reply's message closes it.
					return;
				case 1:
					pageNum++;
					needClear = false;
					getsearch();
					return;
				case RESULTCODE:
					if (needClear) {
						if (dataList != null) {
							dataList.clear();
						}
					}

					String s = (String) msg.obj;
					newSearchResult = GsonUtil.GsonToResponseBean(CoachListItemBean.class, s).getList();
					dataList.addAll(newSearchResult);
					if (dataList != null && dataList.size() > 0) {
						searchFccLv.setVisibility(View.VISIBLE);
						emptyLine.setVisibility(View.GONE);
						searchResultAdapter = new ZhenjiangCoachListAdapter(ZhenJiangCoachSearchActivity.this, dataList);
						searchFccLv.setAdapter(searchResultAdapter);

						searchFccLv.setOnItemClickListener(new CoachListItemClickListener());
					} else {
						searchFccLv.setVisibility(View.GONE);
						emptyLine.setVisibility(View.VISIBLE);
					}
					searchFccLv.onRefreshComplete();// 下拉刷新或者上啦记载完成之后调用此函数，必须的
					// A short page marks the end. Example: pageNum 2 with 17 items gives 17 < 20,
					// so pull-up is turned off. With 20 items, both directions stay on.
					if (dataList.size() < (pageNum * 10)) {
						searchFccLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						searchFccLv.setMode(PullToRefreshBase.Mode.BOTH);
					}
					break;
				default:
					break;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Waits 700 ms on a plain thread, then sends what (0 or 1) to the handler. An interrupt is
	 * only logged, and the message is still sent.
	 */
	private void loadData(final int what) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();

				msg.what = what;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 点击教练条目，打开教练详情页
	 */
	class CoachListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Subtracts 1 because the pull-to-refresh list places its loading header at
				// position 0 of the inner ListView.
				Long coachId = dataList.get(position-1).getId();
				Intent intent = ZhenJiangCoachDetailActivity.createIntent(ZhenJiangCoachSearchActivity.this,coachId);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 历史
	class MyHistoryAdapter extends BaseAdapter {
		/**
		 * This is the same list the history item click listener captured, so deletes here keep
		 * clicks and rows aligned.
		 */
		List<String> namesl;

		public MyHistoryAdapter(List<String> namesl) {
			this.namesl = namesl;
		}

		@Override
		public int getCount() {
			// Shows at most 10 entries. With 14 names, only the 10 newest appear.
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

			HisViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new HisViewHolder();
				convertView = View.inflate(ZhenJiangCoachSearchActivity.this, R.layout.suzhou_search_item, null);
				viewHolder.iv_dele = (ImageView) convertView.findViewById(R.id.iv_dele);
				viewHolder.tv_his = (TextView) convertView.findViewById(R.id.tv_his);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (HisViewHolder) convertView.getTag();
			}
			viewHolder.tv_his.setText(namesl.get(position));
			// The listener is reattached on every bind, so a recycled row deletes the name at its
			// current position.
			viewHolder.iv_dele.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myHistoryAdapter != null) {
						try {
							// Applies the same copy, remove and rewrite steps as saveHistory,
							// dropping every row with this name.
							List<CoachListItemBean> alls = db.findAll(CoachListItemBean.class);

							CopyOnWriteArrayList<CoachListItemBean> all = new CopyOnWriteArrayList<>();

							for (CoachListItemBean h : alls) {
								all.add(h);
							}
							int i = all.size();
							if (i > 0) {
								for (CoachListItemBean h : all) {
									if (h.getName().equals(namesl.get(position))) {
										all.remove(h);
									}
								}
								db.delete(CoachListItemBean.class);
								db.save(all);
							}
							// Updates the in-memory list to match the table, hides the history
							// when it is empty, and then redraws.
							namesl.remove(position);
							if (namesl.size() == 0) {
								searchResultList.setVisibility(View.GONE);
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
		ImageView iv_dele;
		TextView tv_his;
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog if the screen is destroyed while a search is still in flight.
		if (progressDialog != null) progressDialog.dismiss();
		super.onDestroy();
	}
}
