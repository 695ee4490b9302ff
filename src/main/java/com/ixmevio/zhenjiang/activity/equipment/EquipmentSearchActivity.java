/*
 * Searches equipment by keyword, pages results ten at a time into a pull-to-refresh list, and
 * keeps a local history of search terms. Each trigger (search key, button, history tap, pull down,
 * pull up) sets the shared pagNum, needClear and myflag, then calls getsearch. getsearch saves the
 * term, shows the progress dialog and fetches on a background thread. The result is posted to the
 * handler, which replaces or extends the list, or undoes the page step. The history is read from
 * the database newest first whenever the input is empty, and can be deleted per entry or all at
 * once.
 */
package com.ixmevio.zhenjiang.activity.equipment;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.ixmevio.zhenjiang.adapter.EquipmentListAdapter;
import com.ixmevio.zhenjiang.bean.EquipmentBean;
import com.ixmevio.zhenjiang.bean.EquipmentDBBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class EquipmentSearchActivity extends SafeActivity{

	/**
	 * The handler's codes for a page of results, an empty result and a failed load; NORESULTCODE
	 * is also the server's statusCode for an empty result.
	 */
	private static final int RESULTCODE = 0x0B;
	private static final int NORESULTCODE = -6;
	private static final int DEFAULTCODE =-1; 
	ClearEditText searchCet;
	TextView sfccTvSc;
	PullToRefreshListView searchFccLv;
	private EquipmentListAdapter myAdapter2;
	private ProgressDialog mypdialog;
	private List<EquipmentBean> equipmentBeans;
	/**
	 * True when the next result replaces the list (first page); false for load-more, and then a
	 * failed or empty response also steps pagNum back.
	 */
	private boolean needClear=true;
	/**
	 * True makes the next result bind a fresh adapter and click listener; the handler then clears
	 * it so later pages are appended to the same adapter.
	 */
	private boolean myflag = true;
	
	private DbManager db;
	private MyHistoryAdapter myHistoryAdapter;
	private InputMethodManager imm;

	/**
	 * 1-based page sent as pn; load-more raises it before the request, and failure or an empty
	 * page lowers it again so the same page is asked for next time.
	 */
	private int pagNum=1;
	ListView lv_history;
	
	private SharedPreferences flags;

	private LinearLayout line_empty;

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.suzhou_stadium_search_activity);
		
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);//输入法服务
		flags = getSharedPreferences("flags", MODE_PRIVATE);
		flags.edit().putBoolean("flag", false).apply();

		lv_history = (ListView) findViewById(R.id.lv_history);
		line_empty = (LinearLayout) findViewById(R.id.line_empty);
		View view = View.inflate(this, R.layout.suzhou_search_foot_item, null);
		// The footer row deletes every history row and hides the list; the adapter's own names
		// list is left as it was.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					db.delete(EquipmentDBBean.class);
					lv_history.setVisibility(View.GONE);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		// The footer is added before getHistory ever calls setAdapter, which older platform
		// versions require.
		lv_history.addFooterView(view);

		setBarTitle("搜索");
		
		DbManager.DaoConfig daoConfig = XDbUtils.getDaoConfig();
		// db must exist before getHistory and the text watcher run, since both query it.
		db = x.getDb(daoConfig);

		init();
		mypdialog = DrawUtils.makeProgressDialog(this);
		
		searchCet.setHintTextColor(Color.parseColor("#808080"));
		searchCet.requestFocus();
		searchCet.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the input brings back the history (reloaded only if hidden) and hides
				// the result list without emptying it.
				if(s.toString().trim().length()<=0){
					if(lv_history.getVisibility()!=View.VISIBLE) {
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


	/**
	 * 下拉刷新上加载更多
	 */
	public void init(){
		searchCet = (ClearEditText) findViewById(R.id.search_cet);
		sfccTvSc = (TextView) findViewById(R.id.sfcc_tv_sc);
		searchFccLv = (PullToRefreshListView) findViewById(R.id.search_fcc_lv);
		
		// BOTH enables pull down and pull up; the handler narrows this to PULL_FROM_START once a
		// short page shows there is nothing more.
		searchFccLv.setMode(Mode.BOTH);
       searchFccLv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
		
		searchFccLv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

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
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!StringUtils.isEmpty(searchCet.getText().toString().trim())) {
						myflag=true;
						pagNum = 1;
						needClear = true;
						getsearch();
					} else {
						ToastUtils.toast("搜索内容不能为空！！");
					}
				}
				// Returning false leaves the editor's default action handling in place.
				return false;
			}
		});
		sfccTvSc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button searches only while its label reads "搜索"; any other label makes it
				// close the screen.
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
	 * 刷新或加载更多数据
	 * 
	 * @param what 0 为下拉刷新，1 为上拉加载更多
	 */
	private void loadData(final int what) {
		// After a 700 ms pause on a plain thread, 0 or 1 is posted, so the handler's cases 0 and 1
		// set the paging state on the UI thread before getsearch.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 通过handler发送消息
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DEFAULTCODE:
					ToastUtils.toast("获取数据失败！！");
					// Only load-more raised pagNum, so only then is it lowered; a failed first
					// page keeps pagNum at 1.
					if (!needClear) {
						pagNum = pagNum - 1;
					}
					searchFccLv.onRefreshComplete();
					break;
				case NORESULTCODE:
					// An empty first page shows the empty view; an empty extra page just undoes
					// the page step.
					if (needClear) {
						searchFccLv.setVisibility(View.GONE);
						line_empty.setVisibility(View.VISIBLE);
					} else {
						pagNum = pagNum - 1;
					}
					searchFccLv.onRefreshComplete();
					break;
				case 0:// 下拉刷新
					pagNum = 1;
					myflag=true;
					needClear = true;					
					getsearch();
					// Returning skips the dismiss at the end, because getsearch has just shown the
					// dialog for the new request.
					return;
				case 1:// 上拉加载更多
					pagNum = pagNum + 1;
					needClear = false;
					getsearch();
					return;
				case RESULTCODE:
					if (needClear) {
						if(equipmentBeans != null) {
							// Clearing the old list first also empties whatever the current
							// adapter still shows.
							equipmentBeans.clear();
						}
						equipmentBeans = GsonUtil.GsonToResponseBean(EquipmentBean.class,(String) msg.obj).getList();
					}
					if(myflag){
						// 显示返回的数据
						if (equipmentBeans != null && equipmentBeans.size() > 0) {
							searchFccLv.setVisibility(View.VISIBLE);
							line_empty.setVisibility(View.GONE);
							myAdapter2 = new EquipmentListAdapter(EquipmentSearchActivity.this, equipmentBeans);
							searchFccLv.setAdapter(myAdapter2);
							searchFccLv.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
								                        int position, long id) {
									// The position includes the header row the pull-to-refresh
									// list puts before the data, so one is subtracted to index
									// equipmentBeans.
									Intent intent = EquipmentDetailActivity.generateIntent(EquipmentSearchActivity.this, equipmentBeans.get(position - 1));
									startActivity(intent);
								}
							});
						} else {
							searchFccLv.setVisibility(View.GONE);
							line_empty.setVisibility(View.VISIBLE);
						}
						myflag=false;
					}else{
						// Load-more path: the parsed page is appended to the list already behind
						// myAdapter2, so notifyDataSetChanged is enough.
						List<EquipmentBean> _equipmentBeans = GsonUtil.GsonToResponseBean(EquipmentBean.class,(String) msg.obj).getList();
							if (_equipmentBeans != null && equipmentBeans != null) {
								equipmentBeans.addAll(_equipmentBeans);
								myAdapter2.notifyDataSetChanged();
							}
					}
					searchFccLv.onRefreshComplete();
					// Fewer items than pagNum times 10 means the last page was short: after page 2
					// with 10+7=17 items, 17 < 20 turns pull-up off, while 20 items keep BOTH.
					if (equipmentBeans == null || equipmentBeans.size() < pagNum * 10) {
						searchFccLv.setMode(Mode.PULL_FROM_START);
					} else {
						searchFccLv.setMode(Mode.BOTH);
					}
					break;
				default:
					break;
			}
			// Reached after failure, empty and result cases, so the dialog opened by getsearch is
			// closed.
			if (mypdialog != null) {
				mypdialog.dismiss();
			}
		}
	};
	
	/**
	 * Hides the history, then moves the trimmed term to the end of the table: matching rows are
	 * dropped, the table is rewritten and the term saved last.
	 */
	private void saveHistory() {
		lv_history.setVisibility(View.GONE);
		String trim = searchCet.getText().toString().trim();
		if (!StringUtils.isEmpty(trim)) {
			try {
				List<EquipmentDBBean> findAll = db.findAll(EquipmentDBBean.class);
                // A copy-on-write list lets matching rows be removed while iterating it without a
                // ConcurrentModificationException.
                CopyOnWriteArrayList<EquipmentDBBean> bbsAll = new CopyOnWriteArrayList<>();
				if (findAll!=null&& findAll.size()>0) {
					for (EquipmentDBBean history : findAll) {
						bbsAll.add(history);
					}
					int size = bbsAll.size();
					if(size>0) {
						for (EquipmentDBBean history : bbsAll) {
							if(history.name.equals(trim)) {
								bbsAll.remove(history);
							}
						}
						db.delete(EquipmentDBBean.class);
						db.save(bbsAll);
					}
				}
				EquipmentDBBean history = new EquipmentDBBean();
				history.name = trim;
				// Saved after the rewrite, so getHistory, which reverses findAll's order, can list
				// it first.
				db.save(history);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	private void getHistory() {
		try {
			List<EquipmentDBBean> findAll = db.findAll(EquipmentDBBean.class);
			final List<String> names = new ArrayList<String>();
			if (findAll!=null&&findAll.size()>0) {
				// Reverses the rows: with rows [a, b, c], s=3 adds c at index 0, then b, then a,
				// giving [c, b, a].
				int i = -1;
				int s =findAll.size();
				for (; s > 0; s--) {
					i++;
					names.add(i, findAll.get(s-1).name);
				}
				// Shown only when rows exist; with none, the list's visibility is left unchanged.
				lv_history.setVisibility(View.VISIBLE);
				line_empty.setVisibility(View.GONE);
				myHistoryAdapter = new MyHistoryAdapter(names);
				lv_history.setAdapter(myHistoryAdapter);
				lv_history.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// A tapped entry fills the box and starts a fresh first-page search with
						// the keyboard hidden.
						myflag=true;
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


	/**
	 * Saves the term first, then fetches page pagNum of 10 on a background thread. SUCCESS posts
	 * RESULTCODE with the raw body and NORESULTCODE posts an empty result. Any other code,
	 * unparsable JSON or an empty body posts DEFAULTCODE.
	 */
	public void getsearch() {
		saveHistory();
		if (mypdialog != null) {
			mypdialog.show();
		}
		new SafeThread() {

			@Override
			public void runSafe() {
				StringBuilder url = new StringBuilder("http://sports-api.example/equipment/getList?longitude&latitude&pn=");
				url.append(pagNum);
				url.append("&ps=10&area_id&searchKey=");
				// Uri.encode escapes spaces and non-ASCII text so the term fits the query, e.g. "a
				// b" becomes "a%20b".
				url.append(Uri.encode(searchCet.getText().toString().trim()));
				url.append("&orderBy");
				String _url = url.toString();
				String post = HttpUtils.post(_url);

				if (!StringUtils.isEmpty(post)) {
					JSONObject jo;
					try {
						jo = new JSONObject(post);
						int code = jo.optInt("statusCode");
						if (code == ConsCode.SUCCESS) {
							Message message = Message.obtain();
							message.obj = post;
							message.what = RESULTCODE;
							handler.sendMessage(message);
						} else if(code==NORESULTCODE){
							handler.sendEmptyMessage(NORESULTCODE);
						}else {
							handler.sendEmptyMessage(DEFAULTCODE);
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

	class MyHistoryAdapter extends BaseAdapter {
		List<String> namesl;
		public MyHistoryAdapter(List<String> names) {
			namesl = names;
		}

		@Override
		public int getCount() {
			// At most 10 history rows are listed; further rows stay in the database.
			return namesl.size() < 10 ? namesl.size() : 10;
		}

		@Override
		public Object getItem(int position) {
			// Entries are reached through the names list captured by the listeners, not through
			// getItem or getItemId.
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
				convertView = View.inflate(EquipmentSearchActivity.this, R.layout.suzhou_search_item, null);
				viewHolder.iv_dele = (ImageView) convertView.findViewById(R.id.iv_dele);
				viewHolder.tv_his = (TextView) convertView.findViewById(R.id.tv_his);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (HisViewHolder) convertView.getTag();
			}
			viewHolder.tv_his.setText(namesl.get(position));
			// Each bind attaches a listener holding this row's position. It rewrites the table
			// without every row whose name matches, then drops the entry from namesl.
			viewHolder.iv_dele.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myHistoryAdapter != null) {
						try {
							List<EquipmentDBBean> findAll = db.findAll(EquipmentDBBean.class);
                            CopyOnWriteArrayList<EquipmentDBBean> bbsAll = new CopyOnWriteArrayList<>();
							for (EquipmentDBBean history : findAll) {
								bbsAll.add(history);
							}
							int size = bbsAll.size();
							if(size>0) {
								for (EquipmentDBBean history : bbsAll) {
									if(history.name.equals(namesl.get(position))) {
										bbsAll.remove(history);
									}
								}
								db.delete(EquipmentDBBean.class);
								db.save(bbsAll);
							}
							// namesl is the same list getHistory's click listener reads, so taps
							// on later rows still match their new positions.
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

	/**
	 * Held in each row's tag so recycled rows skip the findViewById lookups.
	 */
	static class HisViewHolder {
		TextView tv_his;
		ImageView iv_dele;
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps a still-showing dialog from leaking its window
		// after the activity is gone.
		if (mypdialog != null) mypdialog.dismiss();
		super.onDestroy();
	}
}
