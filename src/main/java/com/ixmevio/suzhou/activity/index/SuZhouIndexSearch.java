/*
 * Runs a keyword search screen whose endpoint depends on the "flag" intent extra: "index", "book",
 * "stadium", "ticket", "train" or "match". getsearch first stores the term in a local History
 * table, then posts it on a worker thread. The worker parses the reply and sends a numbered
 * message to handler, which installs a matching adapter and click listener on the one result
 * ListView. Results for codes 10, 11 and 15 travel inside the message, while codes 12 to 14 are
 * read from fields the worker writes before sending. A second ListView shows up to ten past terms,
 * newest first, and comes back whenever the input is cleared.
 */
package com.ixmevio.suzhou.activity.index;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.heathy.SuzhouNewsDetilActivity;
import com.ixmevio.suzhou.activity.index.train.SuZhouTrainDetailActivity;
import com.ixmevio.suzhou.activity.index.train.TrainSearchDao;
import com.ixmevio.suzhou.activity.match.MatchSearchDao;
import com.ixmevio.suzhou.activity.match.SuzhouMatchDetailActivity;
import com.ixmevio.suzhou.activity.stadium.StadiumDetailActivity;
import com.ixmevio.suzhou.activity.stadium.StadiumPlaceActivity;
import com.ixmevio.suzhou.activity.stadium.StadiumSearchDao;
import com.ixmevio.suzhou.activity.stadium.place.PlaceListEntry;
import com.ixmevio.suzhou.activity.ticket.SuzhouTicketDetailActivity;
import com.ixmevio.suzhou.activity.ticket.TicketSearchDao;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class SuZhouIndexSearch extends SuZhouSafeActivity {

	/**
	 * Input box, the search/back text button and the shared result list; init assigns all three,
	 * so init must run before anything touches them.
	 */
	ClearEditText searchCet;
	TextView sfccTvSc;
	/**
	 * Result of an "index" search, replaced on each message 10 and read by SearchAdapter and the
	 * click listener installed with it.
	 */
	SearchEntry searchEntry;
	ListView searchFccLv;
	/**
	 * Used only to hide the soft keyboard after a history term is tapped.
	 */
	private InputMethodManager imm;
	private ListView lv_history;
	private MyHistoryAdapter myHistoryAdapter;
	/**
	 * xUtils database holding History rows; opened in onCreateSafe after the footer listener is
	 * set, which is fine because that listener reads the field only when clicked.
	 */
	private DbManager db;
	private LinearLayout line_empty;
	/**
	 * The three fields below are written by the worker thread in getsearch just before it sends
	 * codes 11 to 13; the adapters for those codes read them on the main thread.
	 */
	private StadiumSearchDao stadiumSearchDao;
	private TrainSearchDao trainSearchDao;
	private TicketSearchDao ticketSearchDao;
	/**
	 * Result of a "book" search, set by message 15 and read by BookAdapter and the click listener
	 * installed with it.
	 */
	private PlaceListEntry placeListEntry;
	/**
	 * User position read once in onCreateSafe, so every km distance on this screen is measured
	 * from where the user was when the screen opened.
	 */
	private double latitude;
	private double longitude;
	private MatchSearchDao matchSearchDao;
	/**
	 * Section sizes of the combined "index" result. Only SearchAdapter.getCount writes them; its
	 * getView and the click listener from message 10 use their running sums to map a flat row
	 * position back to a section and an index inside it.
	 */
	int stadiumTrainCount;
	int stadiumFieldCount;
	int stadiumCount;
	int newsCount;
	int ticketCount;
	int matchCount;
	/**
	 * Shown by getsearch and dismissed after every handled message, including -1 and -6, and again
	 * in onDestroy.
	 */
	private ProgressDialog mypdialog;
	/**
	 * Selects the endpoint in getsearch; it comes from the launching intent and is not changed
	 * afterwards.
	 */
	private String flag;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds it. This field is built
	 * with the activity, so handleMessage runs on the main thread, where the ListView and dialog
	 * may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 10 index, 11 stadium, 12 ticket, 13 train, 14 match, 15 book, -1 failure, -6
			// no data. Every success code turns the list visible again if -1 or the blank-input
			// watcher hid it, then swaps in a new adapter and click listener.
			switch (msg.what) {
			// On failure the result list is hidden with INVISIBLE and keeps its space.
			case -1:
				if (searchFccLv.getVisibility() == ListView.VISIBLE) {
					searchFccLv.setVisibility(ListView.INVISIBLE);
				}
				ToastUtils.toast(getApplicationContext(), "获取数据失败！！");
				break;
			case 15:// 预约
				placeListEntry = (PlaceListEntry) msg.obj;
				if (searchFccLv.getVisibility() == ListView.INVISIBLE) {
					searchFccLv.setVisibility(ListView.VISIBLE);
				}
				// BookAdapter reads placeListEntry, which was assigned just above, so the
				// assignment has to come before the adapter is set.
				searchFccLv.setAdapter(new BookAdapter());
				searchFccLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(SuZhouIndexSearch.this,
								StadiumPlaceActivity.class);
						// Position indexes the list directly because BookAdapter shows that list
						// one row per item in the same order.
						PlaceListEntry.StadiumFieldBean.ListBean bean = placeListEntry
								.getStadiumField().getList().get(position);
						intent.putExtra("id", bean.getId() + "");
						intent.putExtra("stadium_id", bean.getStadium_id() + "");
						startActivity(intent);
					}
				});
				break;
			case 10:// 首页
				// SearchAdapter.getCount fills the section counts from this value; the click
				// listener below relies on those counts, so they match the entry shown only after
				// the list has asked the adapter for its count.
				searchEntry = (SearchEntry) msg.obj;
				if (searchFccLv.getVisibility() == ListView.INVISIBLE) {
					searchFccLv.setVisibility(ListView.VISIBLE);
				}
				searchFccLv.setAdapter(new SearchAdapter());
				searchFccLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same section order as SearchAdapter.getView: news, stadium, stadium
						// field, train, ticket, match. Example with counts 2, 3, 0, 1, 0, 4:
						// position 5 fails the first three tests, passes 5 < 6 and opens train
						// item 5-2-3-0 = 0; position 7 falls through to the last branch and opens
						// match item 7-2-3-0-1-0 = 1.
						if (position < newsCount) {
							Intent intent = new Intent(SuZhouIndexSearch.this,
									SuzhouNewsDetilActivity.class);
							intent.putExtra("id", searchEntry.getNews()
									.getList().get(position).getId() + "");
							startActivity(intent);
						} else if (position < newsCount + stadiumCount) {
							Intent intent = new Intent(SuZhouIndexSearch.this,
									StadiumDetailActivity.class);
							SearchEntry.StadiumBean.ListBean stadium = searchEntry.getStadium()
									.getList().get(position - newsCount);
							intent.putExtra("stadium_id", stadium.getId() + "");
							// The stadium address is passed under the key "position", the key the
							// field branch below also uses for its position value.
							intent.putExtra("position", stadium.getAddress());
							intent.putExtra("phone", stadium.getPhone());
							intent.putExtra("introduce",
									stadium.getIntroduce());
							intent.putExtra("name", stadium.getName());
							intent.putExtra("couponStatus", stadium.getCouponStatus());
							startActivity(intent);
						} else if (position < newsCount + stadiumCount
								+ stadiumFieldCount) {
							Intent intent = new Intent(SuZhouIndexSearch.this,
									StadiumPlaceActivity.class);
							com.ixmevio.suzhou.activity.index.SearchEntry.StadiumFieldBean.ListBean bean = searchEntry
									.getStadiumField().getList()
									.get(position - newsCount - stadiumCount);
							intent.putExtra("id", bean.getId() + "");
							intent.putExtra("stadium_id", bean.getStadium_id()
									+ "");
							intent.putExtra("position", bean.getPosition());
							intent.putExtra("phone", bean.getPhone());
							intent.putExtra("name", bean.getName());
							startActivity(intent);
						} else if (position < newsCount + stadiumCount
								+ stadiumFieldCount + stadiumTrainCount) {
							SearchEntry.StadiumTrainBean.ListBean bean = searchEntry.getStadiumTrain()
									.getList()
									.get(position - newsCount - stadiumCount
											- stadiumFieldCount);
							Intent intent = new Intent(SuZhouIndexSearch.this,
									SuZhouTrainDetailActivity.class);
							intent.putExtra("trainId", bean.getId() + "");
							startActivity(intent);
						} else if (position < newsCount + stadiumCount
								+ stadiumFieldCount + stadiumTrainCount
								+ ticketCount) {
							com.ixmevio.suzhou.activity.index.SearchEntry.TicketBean.ListBean bean = searchEntry
									.getTicket()
									.getList()
									.get(position
											- newsCount
											- stadiumCount
											- stadiumFieldCount
											- stadiumTrainCount);
							Intent intent = new Intent(SuZhouIndexSearch.this,
									SuzhouTicketDetailActivity.class);
							intent.putExtra("id", bean.getId() + "");
							startActivity(intent);
						} else {
							SearchEntry.MatchBean.ListBean bean = searchEntry.match.list
									.get(position
											- newsCount
											- stadiumCount
											- stadiumFieldCount
											- stadiumTrainCount - ticketCount);
							Intent intent = new Intent(SuZhouIndexSearch.this,
									SuzhouMatchDetailActivity.class);
							intent.putExtra("id", bean.id + "");
							startActivity(intent);
						}
					}
				});
				break;
			case 11:// 体育馆搜索
				// Unlike codes 12 to 14, this result comes in msg.obj and is stored here before
				// StadiumSearchAdapter reads it.
				stadiumSearchDao = (StadiumSearchDao) msg.obj;
				if (searchFccLv.getVisibility() == ListView.INVISIBLE) {
					searchFccLv.setVisibility(ListView.VISIBLE);
				}
				StadiumSearchAdapter adapter = new StadiumSearchAdapter();
				searchFccLv.setAdapter(adapter);
				searchFccLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(SuZhouIndexSearch.this,
								StadiumDetailActivity.class);
						StadiumSearchDao.StadiumBean.ListBean bean = stadiumSearchDao.stadium
								.list.get(position);
						intent.putExtra("stadium_id", bean.id + "");
						intent.putExtra("position", bean.address);
						intent.putExtra("phone", bean.phone);
						intent.putExtra("introduce", bean.introduce);
						intent.putExtra("name", bean.name);
						intent.putExtra("couponStatus", bean.couponStatus);
						startActivity(intent);
					}
				});
				break;
			case 12:// 门票
				// The ticket result is already in ticketSearchDao; the worker stored it before
				// sending this empty message, so nothing is read from msg.obj.
				if (searchFccLv.getVisibility() == ListView.INVISIBLE) {
					searchFccLv.setVisibility(ListView.VISIBLE);
				}
				TicketSearchAdapter adapter1 = new TicketSearchAdapter();
				searchFccLv.setAdapter(adapter1);
				searchFccLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Row position maps straight to the ticket list because
						// TicketSearchAdapter shows it in the same order.
						com.ixmevio.suzhou.activity.ticket.TicketSearchDao.TicketBean.ListBean bean = ticketSearchDao.ticket.list
								.get(position);
						Intent intent = new Intent(SuZhouIndexSearch.this,
								SuzhouTicketDetailActivity.class);
						intent.putExtra("id", bean.id + "");
						startActivity(intent);
					}
				});
				break;
			case 13:// 训练营
				// trainSearchDao was filled by the worker before this message was sent.
				if (searchFccLv.getVisibility() == ListView.INVISIBLE) {
					searchFccLv.setVisibility(ListView.VISIBLE);
				}
				TrainSearchAdapter adapter2 = new TrainSearchAdapter();
				searchFccLv.setAdapter(adapter2);
				searchFccLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TrainSearchDao.TrainBean.ListBean bean = trainSearchDao.train.list
								.get(position);
						Intent intent = new Intent(SuZhouIndexSearch.this,
								SuZhouTrainDetailActivity.class);
						intent.putExtra("trainId", bean.id + "");
						startActivity(intent);
					}
				});
				break;
			case 14:// 赛事
				// matchSearchDao was filled by the worker before this message was sent; rows and
				// clicks both index stadiumMatch.list.
				if (searchFccLv.getVisibility() == ListView.INVISIBLE) {
					searchFccLv.setVisibility(ListView.VISIBLE);
				}
				MatchAdapter matchAdapter = new MatchAdapter();
				searchFccLv.setAdapter(matchAdapter);
				searchFccLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						com.ixmevio.suzhou.activity.match.MatchSearchDao.StadiumMatchBean.ListBean bean = matchSearchDao.stadiumMatch.list
								.get(position);
						Intent intent = new Intent(SuZhouIndexSearch.this,
								SuzhouMatchDetailActivity.class);
						intent.putExtra("id", bean.id + "");
						startActivity(intent);
					}
				});
				break;
			// An empty result hides the list and shows the empty view instead.
			case -6:// 无数据
				// The old adapter stays attached; only its visibility changes, so a later success
				// code must make the list visible again, as each success branch does.
				searchFccLv.setVisibility(ListView.INVISIBLE);
				line_empty.setVisibility(View.VISIBLE);
				break;
			}
			// Runs after any code, known or not, so the spinner never outlives a reply the worker
			// sent.
			if (mypdialog != null) {
				mypdialog.dismiss();
			}
		};
	};

	/**
	 * Binds the input box and the text button and wires two ways to start a search; onCreateSafe
	 * calls it before it uses searchCet.
	 */
	public void init() {
		searchCet = (ClearEditText) findViewById(R.id.search_cet);
		sfccTvSc = (TextView) findViewById(R.id.sfcc_tv_sc);
		searchFccLv = (ListView) findViewById(R.id.search_fcc_lv);
		searchCet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action starts a search, and only for non-blank
				// trimmed text.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!StringUtils.isEmpty(searchCet.getText().toString()
							.trim())) {
						getsearch();
					} else {
						ToastUtils.toast("搜索内容不能为空！！");
					}
				}
				// Returning false leaves the event unconsumed, so the default handling of the
				// editor action still runs.
				return false;
			}
		});
		sfccTvSc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button doubles as back: a search runs only while its text is exactly "搜索",
				// any other text closes the screen. No blank check is made on this path, but
				// saveHistory skips storing a blank term.
				if (sfccTvSc.getText().equals("搜索")) {
					getsearch();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		// onCreateSuper is called before setContentView, and every findViewById below depends on
		// that layout.
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.suzhou_index_search);
		latitude = PositionManager.getInstance().getLatitude();
		longitude = PositionManager.getInstance().getLongitude();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		lv_history = (ListView) findViewById(R.id.lv_history);
		line_empty = (LinearLayout) findViewById(R.id.line_empty);
		
		// A footer row under the history list that deletes every History row and hides the list;
		// the names held by the adapter are not changed.
		View footview = View.inflate(this, R.layout.suzhou_search_foot_item, null);
		footview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try {
					db.delete(History.class);
					lv_history.setVisibility(View.GONE);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		lv_history.addFooterView(footview);
		setBarTitle("搜索");
		// db must be open before getHistory at the end of this method and before any search, since
		// saveHistory reads and writes it.
		DbManager.DaoConfig daoConfig = XDbUtils.getDaoConfig();
		db = x.getDb(daoConfig);
		init();
		// Read once here; getsearch switches on this value for each search.
		flag = getIntent().getStringExtra("flag");
		// Created once and reused for every search, so show and dismiss can pair up across
		// searches.
		mypdialog = DrawUtils.makeProgressDialog(SuZhouIndexSearch.this);
		searchCet.setHintTextColor(Color.parseColor("#808080"));
		searchCet.requestFocus();
		searchCet.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires only when the trimmed text is empty. History is reloaded from the database
				// only if the list is not already visible, which avoids rebuilding it on every
				// clearing keystroke, and the result list is hidden with INVISIBLE.
				if (s.toString().trim().length() <= 0) {
					if (lv_history.getVisibility() != ListView.VISIBLE) {
						getHistory();
					}
					searchFccLv.setVisibility(ListView.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Shows stored terms as soon as the screen opens, before anything is typed.
		getHistory();
	}
	
	/**
	 * Reads all History rows and shows their names in reverse order, hiding the empty view; when
	 * no rows exist nothing is changed, so the history list keeps whatever visibility it had.
	 */
	private void getHistory() {
		try {
			List<History> alls = db.findAll(History.class);
			List<String> names = new ArrayList<String>();
			if (alls != null && alls.size() > 0) {
				// newest entries first
				for (int i = alls.size(),j = -1; i > 0; i--) {
					names.add(++j, alls.get(i - 1).name);
				}
				lv_history.setVisibility(View.VISIBLE);
				line_empty.setVisibility(View.GONE);
				myHistoryAdapter = new MyHistoryAdapter(names);
				lv_history.setAdapter(myHistoryAdapter);
				// names is the same list object the adapter holds, so a term deleted through the
				// adapter's delete button is gone from this lookup as well.
				lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// setText triggers the watcher, but the text is not blank, so the history
						// list stays as it is until saveHistory inside getsearch hides it.
						searchCet.setText(names.get(position));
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
	 * Moves the current term to the newest spot in the History table: rows with the same name are
	 * dropped, the table is rewritten without them, then the term is saved as a new row. A blank
	 * term only hides the history list and stores nothing.
	 */
	private void saveHistory() {
		// Hidden first, so the list disappears even when the term is blank and the method returns
		// early.
		lv_history.setVisibility(View.GONE);
		String name = searchCet.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			return;
		}
		try {
			List<History> alls = db.findAll(History.class);
			// A CopyOnWriteArrayList is used because its iterator walks a snapshot, so list.remove
			// inside the for-each below cannot throw ConcurrentModificationException. Every row
			// with the same name is removed, so duplicates collapse to one.
			CopyOnWriteArrayList<History> list = new CopyOnWriteArrayList<>();
			if (alls != null && alls.size() > 0) {
				for (History history : alls) {
					list.add(history);
				}
				int size = list.size();
				if (size > 0) {
					for (History history : list) {
						if (history.name.equals(name)) {
							list.remove(history);
						}
					}
					// The whole table is cleared and the rest re-saved so that, after the save
					// below, the new term is the last row written; with history [x, y, x] and term
					// x, the table becomes [y, x].
					db.delete(History.class);
					db.save(list);
				}
			}
			// Reached also when the table was empty; then this is the only write.
			History history = new History();
			history.name = name;
			db.save(history);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the term, hides the empty view and shows the spinner on the main thread, then starts
	 * a worker thread that posts the trimmed text as "words" to the endpoint chosen by flag.
	 * Calling it again before a reply arrives starts another thread, and each reply replaces
	 * whatever adapter the list shows.
	 */
	public void getsearch() {
		saveHistory();
		line_empty.setVisibility(View.GONE);
		if (mypdialog != null) {
			mypdialog.show();
		}
		SafeThread thread = new SafeThread() {
			@Override
			public void runSafe() {
				// The text is read again inside the thread, so it is the box content at the time
				// the thread runs.
				List<NameValuePair> parms = new ArrayList<NameValuePair>();
				parms.add(new BasicNameValuePair("words", searchCet.getText()
						.toString().trim()));
				// Every branch follows the same pattern: an empty reply, a JSONException or any
				// status other than SUCCESS or ERR_NOT_FOUND sends -1; ERR_NOT_FOUND sends -6;
				// SUCCESS deserializes the whole reply with Gson and sends the branch's code.
				// optInt gives 0 when "statusCode" is missing or not numeric, so such a reply is
				// compared as 0. Other flag values send no request.
				switch (flag) {
				case "index":
					// 用户搜索请求接口
					String post = HttpUtils.post(
							"http://api.sportsapp.example/search/search", parms);
					if (!StringUtils.isEmpty(post)) {
						try {
							JSONObject obj = new JSONObject(post);
							int statusCode = obj.optInt("statusCode");
							if (statusCode == ConsCode.SUCCESS) {
								// The parsed SearchEntry rides in the message itself, so no field
								// is written off the main thread for this code.
								handler.obtainMessage(10, new Gson().fromJson(post,
										SearchEntry.class)).sendToTarget();
							} else if(statusCode == ConsCode.ERR_NOT_FOUND){
								handler.sendEmptyMessage(-6);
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
					break;
				// 预约
				case "book":
					// Unlike the other branches, this call passes a third argument, true, to
					// HttpUtils.post; the reply still goes through the same status checks.
					post = HttpUtils.post(
							"http://api.sportsapp.example/stadium/getFieldList",
							parms, true);
					if (!StringUtils.isEmpty(post)) {
						try {
							JSONObject obj = new JSONObject(post);
							int statusCode = obj.optInt("statusCode");
							if (statusCode == ConsCode.SUCCESS) {
								// The parsed PlaceListEntry goes in msg.obj and becomes
								// placeListEntry in the handler.
								handler.obtainMessage(15, new Gson().fromJson(post,
										PlaceListEntry.class)).sendToTarget();
							}  else if(statusCode == ConsCode.ERR_NOT_FOUND){
								handler.sendEmptyMessage(-6);
							}else {
								handler.sendEmptyMessage(-1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-1);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
					break;
				// 体育馆
				case "stadium":
					post = HttpUtils.post(
							"http://api.sportsapp.example/stadium/getSearchList",
							parms);
					if (!StringUtils.isEmpty(post)) {
						try {
							JSONObject obj = new JSONObject(post);
							int statusCode = obj.optInt("statusCode");
							if (statusCode == ConsCode.SUCCESS) {
								// The parsed StadiumSearchDao goes in msg.obj; the handler stores
								// it in stadiumSearchDao.
								handler.obtainMessage(11, new Gson().fromJson(post,
										StadiumSearchDao.class)).sendToTarget();
							}  else if(statusCode == ConsCode.ERR_NOT_FOUND){
								handler.sendEmptyMessage(-6);
							}else {
								handler.sendEmptyMessage(-1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-1);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
					break;
				case "ticket":
					post = HttpUtils.post(
							"http://api.sportsapp.example/ticket/getSearchList",
							parms);
					if (!StringUtils.isEmpty(post)) {
						try {
							JSONObject obj = new JSONObject(post);
							int statusCode = obj.optInt("statusCode");
							if (statusCode == ConsCode.SUCCESS) {
								// Stored in the field before the message is sent, so the handler's
								// TicketSearchAdapter finds the new result when code 12 arrives.
								ticketSearchDao = new Gson().fromJson(post,
										TicketSearchDao.class);
								handler.sendEmptyMessage(12);
							}  else if(statusCode == ConsCode.ERR_NOT_FOUND){
								handler.sendEmptyMessage(-6);
							}else {
								handler.sendEmptyMessage(-1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-1);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
					break;
				case "train":
					post = HttpUtils.post(
							"http://api.sportsapp.example/train/getSearchList",
							parms);
					if (!StringUtils.isEmpty(post)) {
						try {
							JSONObject obj = new JSONObject(post);
							int statusCode = obj.optInt("statusCode");
							if (statusCode == ConsCode.SUCCESS) {
								// Assigned before sending code 13 for the same reason:
								// TrainSearchAdapter reads the field, not the message.
								trainSearchDao = new Gson().fromJson(post,
										TrainSearchDao.class);
								handler.sendEmptyMessage(13);
							}  else if(statusCode == ConsCode.ERR_NOT_FOUND){
								handler.sendEmptyMessage(-6);
							}else {
								handler.sendEmptyMessage(-1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-1);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
					break;
				case "match":
					post = HttpUtils.post(
							"http://api.sportsapp.example/match/getSearchList",
							parms);
					if (!StringUtils.isEmpty(post)) {
						try {
							JSONObject obj = new JSONObject(post);
							int statusCode = obj.optInt("statusCode");
							if (statusCode == ConsCode.SUCCESS) {
								// Assigned before sending code 14; MatchAdapter and its click
								// listener read this field.
								matchSearchDao = new Gson().fromJson(post,
										MatchSearchDao.class);
								handler.sendEmptyMessage(14);
							}  else if(statusCode == ConsCode.ERR_NOT_FOUND){
								handler.sendEmptyMessage(-6);
							}else {
								handler.sendEmptyMessage(-1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-1);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
					break;
				default:
					break;
				}
			}
		};
		// Only the worker does network and parsing; all view changes happen later in handler on
		// the main thread.
		thread.start();
	}

	/**
	 * Lists the "book" results from placeListEntry, which the handler sets from the message of
	 * code 15.
	 */
	class BookAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as zero rows, so an empty "book" result shows an empty list.
			return placeListEntry.getStadiumField().getList() == null ? 0
					: placeListEntry.getStadiumField().getList().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookViewHolder holder = null;
			if (convertView == null) {
				holder = new BookViewHolder();
				// A new row is inflated only when no recycled view is passed in; the holder saved
				// as the tag lets recycled rows skip the findViewById calls.
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.suzhou_sss_list_item, null, false);
				holder.iv_suzhou_list_item_coupons = (ImageView) convertView
						.findViewById(R.id.iv_suzhou_list_item_coupons);
				holder.iv_suzhou_list_item_img = (ImageView) convertView
						.findViewById(R.id.iv_suzhou_list_item_img);
				holder.tv_suzhou_list_item_name = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_name);
				holder.tv_suzhou_list_item_visitor = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_visitor);
				holder.tv_suzhou_list_item_location = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_location);
				AutoUtils.auto(convertView);
				convertView.setTag(holder);
			} else {
				holder = (BookViewHolder) convertView.getTag();
			}
			PlaceListEntry.StadiumFieldBean.ListBean stadiumFieldBean = placeListEntry
					.getStadiumField().getList().get(position);
			// An empty price shows "0.00元起"; any other value gets "元起" appended.
			if (StringUtils.isEmpty(stadiumFieldBean.getPrice())) {
				holder.tv_suzhou_list_item_visitor.setText("0.00元起");
			} else {
				holder.tv_suzhou_list_item_visitor
						.setText(stadiumFieldBean.getPrice() == null ? "0.00元起"
								: stadiumFieldBean.getPrice() + "元起");
			}
			holder.tv_suzhou_list_item_name.setText(stadiumFieldBean.getName());
			holder.tv_suzhou_list_item_location.setText(stadiumFieldBean
					.getPosition());
			// Unlike the other adapters, the image string is handed to the loader as is, without
			// the file prefix or the placeholder case.
			ImageLoader.getInstance().displayImage(stadiumFieldBean.getImgs(),
					holder.iv_suzhou_list_item_img,
					DataApplication.getApp().options);
			return convertView;
		}
	}

	/**
	 * Flattens the six sections of an "index" result into one list in a fixed order: news,
	 * stadium, stadium field, train, ticket, match. getCount both computes the section sizes into
	 * the activity fields and returns their sum; getView and the click listener from message 10
	 * then use running sums of those sizes to find which section a position belongs to.
	 */
	private class SearchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Each count treats a null list as 0, so a missing section takes no rows and its
			// branch in getView is never reached.
			newsCount = searchEntry.getNews().getList() == null ? 0
					: searchEntry.getNews().getList().size();
			stadiumCount = searchEntry.getStadium().getList() == null ? 0
					: searchEntry.getStadium().getList().size();
			stadiumFieldCount = searchEntry.getStadiumField().getList() == null ? 0
					: searchEntry.getStadiumField().getList().size();
			stadiumTrainCount = searchEntry.getStadiumTrain().getList() == null ? 0
					: searchEntry.getStadiumTrain().getList().size();
			ticketCount = searchEntry.getTicket().getList() == null ? 0
					: searchEntry.getTicket().getList().size();
			matchCount = searchEntry.match.list == null ? 0
					: searchEntry.match.list.size();
			// Example: 2 news, 3 stadiums, 0 fields, 1 train, 0 tickets and 4 matches give 10
			// rows, positions 0 to 9.
			return newsCount + stadiumCount + stadiumFieldCount
					+ stadiumTrainCount + ticketCount + matchCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.suzhou_stadium_list_item, null, false);
				holder.iv_suzhou_list_item_coupons = (ImageView) convertView
						.findViewById(R.id.iv_suzhou_list_item_coupons);
				holder.iv_suzhou_list_item_img = (ImageView) convertView
						.findViewById(R.id.iv_suzhou_list_item_img);
				holder.tv_suzhou_list_item_name = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_name);
				holder.tv_suzhou_list_item_visitor = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_visitor);
				holder.tv_suzhou_list_item_location = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_location);
				holder.iv_location = (ImageView) convertView.findViewById(R.id.iv_location);
				convertView.setTag(holder);
				// The holder is tagged before AutoUtils.autoSize runs; later rows reuse both the
				// view and the holder.
				AutoUtils.autoSize(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may come from any section, so every branch sets the visibility of
			// iv_location and the visitor text itself instead of relying on what the previous
			// section left.
			if (position < newsCount) {
				SearchEntry.NewsBean.ListBean newsBean = searchEntry.getNews().getList()
						.get(position);
				holder.tv_suzhou_list_item_name.setText(newsBean.getTitle());
				holder.iv_location.setVisibility(View.GONE);
				// INVISIBLE keeps the visitor field's space, so news rows keep the same layout
				// height as the other sections.
				holder.tv_suzhou_list_item_visitor.setVisibility(View.INVISIBLE);
				holder.tv_suzhou_list_item_location.setText(newsBean
						.getPost_date());
				if (!StringUtils.isEmpty(newsBean.getImg())) {
					// A value without "http" in any case is taken as a server path and prefixed
					// with the file base URL; a value that contains it is used as the full URL.
					if (!newsBean.getImg().toLowerCase().contains("http")) {
						ImageLoader.getInstance().displayImage(
								"http://www.sportsapp.example/file"
										+ newsBean.getImg(),
								holder.iv_suzhou_list_item_img,
								DataApplication.getApp().options);
					} else {
						ImageLoader.getInstance().displayImage(
								newsBean.getImg(),
								holder.iv_suzhou_list_item_img,
								DataApplication.getApp().options);
					}
					holder.iv_suzhou_list_item_img
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					// The recycled row may still have a load in flight from an earlier position;
					// cancelling it keeps that image from replacing the placeholder set next.
					ImageLoader.getInstance().cancelDisplayTask(holder.iv_suzhou_list_item_img);
					holder.iv_suzhou_list_item_img
							.setImageResource(R.drawable.replace);
				}
			} else if (position < newsCount + stadiumCount) {
				com.ixmevio.suzhou.activity.index.SearchEntry.StadiumBean.ListBean stadiumBean = searchEntry
						.getStadium().getList()
						.get(position - newsCount);
				holder.tv_suzhou_list_item_name.setText(stadiumBean.getName());
				holder.iv_location.setVisibility(View.VISIBLE);
				holder.tv_suzhou_list_item_visitor.setVisibility(View.VISIBLE);
				holder.tv_suzhou_list_item_visitor.setText("访问量："+stadiumBean.getAccess_amount());
				float[] result = new float[2];
				// distanceBetween writes the distance in metres to result[0]; result[1] gets a
				// bearing that is not used here.
				Location.distanceBetween(stadiumBean.getLatitude(), stadiumBean.getLongitude(), latitude, longitude, result);
				// Metres to whole kilometres, rounded: 2600 m gives 2.6 and shows 3 km, while 499
				// m gives 0.499 and shows 0 km.
				int distance = Math.round(result[0] / 1000);
				holder.tv_suzhou_list_item_location.setText(stadiumBean.getAddress() + " ("+
				distance + "km)");
				if (!StringUtils.isEmpty(stadiumBean.getImg())) {
					if (!stadiumBean.getImg().toLowerCase().contains("http")) {
						ImageLoader.getInstance().displayImage(
								"http://www.sportsapp.example/file"
										+ stadiumBean.getImg(),
								holder.iv_suzhou_list_item_img,
								DataApplication.getApp().options);
					} else {
						ImageLoader.getInstance().displayImage(
								stadiumBean.getImg(),
								holder.iv_suzhou_list_item_img,
								DataApplication.getApp().options);
					}
					holder.iv_suzhou_list_item_img
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(holder.iv_suzhou_list_item_img);
					holder.iv_suzhou_list_item_img
							.setImageResource(R.drawable.replace);
				}
			} else if (position < newsCount + stadiumCount + stadiumFieldCount) {
				com.ixmevio.suzhou.activity.index.SearchEntry.StadiumFieldBean.ListBean stadiumFieldBean = searchEntry
						.getStadiumField()
						.getList()
						.get(position - newsCount - stadiumCount);
				holder.tv_suzhou_list_item_name.setText(stadiumFieldBean.getName());
				holder.iv_location.setVisibility(View.VISIBLE);
				holder.tv_suzhou_list_item_visitor.setVisibility(View.VISIBLE);
				holder.tv_suzhou_list_item_visitor.setText("访问量："+stadiumFieldBean.getAccess_amount());
				holder.tv_suzhou_list_item_location.setText(stadiumFieldBean
						.getPosition());
				if (!StringUtils.isEmpty(stadiumFieldBean.getImgs())) {
					if (!stadiumFieldBean.getImgs().toLowerCase().contains("http")) {
						ImageLoader.getInstance().displayImage(
								"http://www.sportsapp.example/file"
										+ stadiumFieldBean.getImgs(),
								holder.iv_suzhou_list_item_img,
								DataApplication.getApp().options);
					} else {
						ImageLoader.getInstance().displayImage(
								stadiumFieldBean.getImgs(),
								holder.iv_suzhou_list_item_img,
								DataApplication.getApp().options);
					}
					holder.iv_suzhou_list_item_img
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(holder.iv_suzhou_list_item_img);
					holder.iv_suzhou_list_item_img
							.setImageResource(R.drawable.replace);
				}
			} else if (position < newsCount + stadiumCount + stadiumFieldCount
					+ stadiumTrainCount) {
				com.ixmevio.suzhou.activity.index.SearchEntry.StadiumTrainBean.ListBean bean1 = searchEntry
						.getStadiumTrain()
						.getList()
						.get(position - newsCount - stadiumCount
								- stadiumFieldCount);
				holder.tv_suzhou_list_item_name.setText(bean1.getName());
				holder.iv_location.setVisibility(View.GONE);
				holder.tv_suzhou_list_item_visitor.setVisibility(View.VISIBLE);
				// Train rows show the price with "元起" and the volume where other sections show a
				// location.
				holder.tv_suzhou_list_item_visitor.setText(bean1.getPrice()+"元起");
				holder.tv_suzhou_list_item_location.setText("成交量："+bean1.getVolume());
				if (!StringUtils.isEmpty(bean1.getImg())) {
					if (!bean1.getImg().toLowerCase().contains("http")) {
						ImageLoader.getInstance().displayImage(
								"http://www.sportsapp.example/file"
										+ bean1.getImg(),
								holder.iv_suzhou_list_item_img,
								DataApplication.getApp().options);
					} else {
						ImageLoader.getInstance().displayImage(
								bean1.getImg(),
								holder.iv_suzhou_list_item_img,
								DataApplication.getApp().options);
					}
					holder.iv_suzhou_list_item_img
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(holder.iv_suzhou_list_item_img);
					holder.iv_suzhou_list_item_img
							.setImageResource(R.drawable.replace);
				}
			} else if (position < newsCount + stadiumCount + stadiumFieldCount
					+ stadiumTrainCount + ticketCount) {
				com.ixmevio.suzhou.activity.index.SearchEntry.TicketBean.ListBean ticketbean = searchEntry
						.getTicket()
						.getList()
						.get(position - newsCount - stadiumCount
								- stadiumFieldCount - stadiumTrainCount);
				// Ticket rows compute the same rounded km distance as stadium rows, but label it
				// with the ticket's stadium name rather than an address.
				holder.tv_suzhou_list_item_name.setText(ticketbean.getTitle());
				holder.iv_location.setVisibility(View.VISIBLE);
				holder.tv_suzhou_list_item_visitor.setVisibility(View.VISIBLE);
				holder.tv_suzhou_list_item_visitor.setText(ticketbean
						.getPrice() + "");
				float[] result = new float[2];
				Location.distanceBetween(ticketbean.getLatitude(), ticketbean.getLongitude(), latitude, longitude, result);
				int distance = Math.round(result[0] / 1000);
				holder.tv_suzhou_list_item_location.setText(ticketbean
						.getStadium() + " (" + distance +"km)");
				if (!StringUtils.isEmpty(ticketbean.getImg())) {
					if (!ticketbean.getImg().toLowerCase().contains("http")) {
						ImageLoader.getInstance().displayImage(
								"http://www.sportsapp.example/file"
										+ ticketbean.getImg(),
								holder.iv_suzhou_list_item_img,
								DataApplication.getApp().options);
					} else {
						ImageLoader.getInstance().displayImage(
								ticketbean.getImg(),
								holder.iv_suzhou_list_item_img,
								DataApplication.getApp().options);
					}
					holder.iv_suzhou_list_item_img
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(holder.iv_suzhou_list_item_img);
					holder.iv_suzhou_list_item_img
							.setImageResource(R.drawable.replace);
				}
			} else {
				// The last section has no upper bound check; any position past the tickets is read
				// from the match list, which the total from getCount keeps in range.
				com.ixmevio.suzhou.activity.index.SearchEntry.MatchBean.ListBean matchBean = searchEntry.match.list
						.get(position - newsCount - stadiumCount
								- stadiumFieldCount - stadiumTrainCount
								- ticketCount);
				holder.tv_suzhou_list_item_name.setText(matchBean.title);
				holder.iv_location.setVisibility(View.GONE);
				holder.tv_suzhou_list_item_visitor.setVisibility(View.VISIBLE);
				holder.tv_suzhou_list_item_visitor.setText(matchBean.price
						+ "元");
				holder.tv_suzhou_list_item_location.setText(matchBean.date);
				if (!StringUtils.isEmpty(matchBean.img)) {
					if (!matchBean.img.toLowerCase().contains("http")) {
						ImageLoader.getInstance().displayImage(
								"http://www.sportsapp.example/file"
										+ matchBean.img,
								holder.iv_suzhou_list_item_img,
								DataApplication.getApp().options);
					} else {
						ImageLoader.getInstance().displayImage(
								matchBean.img,
								holder.iv_suzhou_list_item_img,
								DataApplication.getApp().options);
					}
					holder.iv_suzhou_list_item_img
							.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(holder.iv_suzhou_list_item_img);
					holder.iv_suzhou_list_item_img
							.setImageResource(R.drawable.replace);
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches the five child views of a row so findViewById runs only when a row is first inflated;
	 * StadiumViewHolder, TicketViewHolder, TrainViewHolder and MatchViewHolder declare the same
	 * fields.
	 */
	static class BookViewHolder {
		ImageView iv_suzhou_list_item_coupons;
		ImageView iv_suzhou_list_item_img;
		TextView tv_suzhou_list_item_name;
		TextView tv_suzhou_list_item_visitor;
		TextView tv_suzhou_list_item_location;
	}

	static class StadiumViewHolder {
		ImageView iv_suzhou_list_item_coupons;
		ImageView iv_suzhou_list_item_img;
		TextView tv_suzhou_list_item_name;
		TextView tv_suzhou_list_item_visitor;
		TextView tv_suzhou_list_item_location;
	}

	/**
	 * Adds iv_location because SearchAdapter shows or hides the location icon per section.
	 */
	static class ViewHolder {
		ImageView iv_suzhou_list_item_coupons;
		ImageView iv_suzhou_list_item_img;
		TextView tv_suzhou_list_item_name;
		TextView tv_suzhou_list_item_visitor;
		TextView tv_suzhou_list_item_location;
		ImageView iv_location;
	}

	static class TicketViewHolder {
		ImageView iv_suzhou_list_item_coupons;
		ImageView iv_suzhou_list_item_img;
		TextView tv_suzhou_list_item_name;
		TextView tv_suzhou_list_item_visitor;
		TextView tv_suzhou_list_item_location;
	}

	static class TrainViewHolder {
		ImageView iv_suzhou_list_item_coupons;
		ImageView iv_suzhou_list_item_img;
		TextView tv_suzhou_list_item_name;
		TextView tv_suzhou_list_item_visitor;
		TextView tv_suzhou_list_item_location;
	}

	static class MatchViewHolder {
		ImageView iv_suzhou_list_item_coupons;
		ImageView iv_suzhou_list_item_img;
		TextView tv_suzhou_list_item_name;
		TextView tv_suzhou_list_item_visitor;
		TextView tv_suzhou_list_item_location;
	}
	
	/**
	 * Lists the "stadium" results. It reads stadiumSearchDao, which the handler sets from the
	 * message of code 11.
	 */
	class StadiumSearchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null stadium list counts as zero rows.
			return stadiumSearchDao.stadium.list == null ? 0
					: stadiumSearchDao.stadium.list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Same inflate-or-reuse pattern as SearchAdapter: a new holder only when convertView
			// is null, otherwise the tag is reused.
			StadiumViewHolder holder = null;
			if (convertView == null) {
				holder = new StadiumViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.suzhou_stadium_list_item, null, false);
				holder.iv_suzhou_list_item_coupons = (ImageView) convertView
						.findViewById(R.id.iv_suzhou_list_item_coupons);
				holder.iv_suzhou_list_item_img = (ImageView) convertView
						.findViewById(R.id.iv_suzhou_list_item_img);
				holder.tv_suzhou_list_item_name = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_name);
				holder.tv_suzhou_list_item_visitor = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_visitor);
				holder.tv_suzhou_list_item_location = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_location);
				convertView.setTag(holder);
				AutoUtils.autoSize(convertView);
			} else {
				holder = (StadiumViewHolder) convertView.getTag();
			}
			StadiumSearchDao.StadiumBean.ListBean stadiumBean = stadiumSearchDao.stadium.list
					.get(position);
			holder.tv_suzhou_list_item_name.setText(stadiumBean.name);
			holder.tv_suzhou_list_item_visitor.setVisibility(View.VISIBLE);
			holder.tv_suzhou_list_item_visitor.setText("访问量："+stadiumBean.access_amount);
			float[] result = new float[2];
			// Same distance rule as the combined list: metres from distanceBetween, divided by
			// 1000 and rounded to whole km.
			Location.distanceBetween(stadiumBean.latitude, stadiumBean.longitude, latitude, longitude, result);
			int distance = Math.round(result[0] / 1000);
			holder.tv_suzhou_list_item_location.setText(stadiumBean.address + " ("+ distance + "km)");
			// Empty image: cancel any pending load on the recycled view, then show the
			// placeholder; otherwise prefix the server path when the value has no "http".
			if (!StringUtils.isEmpty(stadiumBean.img)) {
				if (!stadiumBean.img.toLowerCase().contains("http")) {
					ImageLoader.getInstance().displayImage(
							"http://www.sportsapp.example/file" + stadiumBean.img,
							holder.iv_suzhou_list_item_img,
							DataApplication.getApp().options);
				} else {
					ImageLoader.getInstance().displayImage(stadiumBean.img,
							holder.iv_suzhou_list_item_img,
							DataApplication.getApp().options);
				}
				holder.iv_suzhou_list_item_img
						.setScaleType(ImageView.ScaleType.CENTER_CROP);

			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_suzhou_list_item_img);
				holder.iv_suzhou_list_item_img
						.setImageResource(R.drawable.replace);
			}
			return convertView;
		}
	}
	
	
	/**
	 * Lists trainSearchDao.train.list, which the worker writes before sending code 13; each row
	 * shows name, price in 元 and volume.
	 */
	class TrainSearchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return trainSearchDao.train.list == null ? 0
					: trainSearchDao.train.list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TrainViewHolder holder = null;
			if (convertView == null) {
				holder = new TrainViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.suzhou_stadium_list_item, null, false);
				holder.iv_suzhou_list_item_coupons = (ImageView) convertView
						.findViewById(R.id.iv_suzhou_list_item_coupons);
				holder.iv_suzhou_list_item_img = (ImageView) convertView
						.findViewById(R.id.iv_suzhou_list_item_img);
				holder.tv_suzhou_list_item_name = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_name);
				holder.tv_suzhou_list_item_visitor = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_visitor);
				holder.tv_suzhou_list_item_location = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_location);
				convertView.setTag(holder);
				AutoUtils.autoSize(convertView);
			} else {
				holder = (TrainViewHolder) convertView.getTag();
			}
			TrainSearchDao.TrainBean.ListBean trainBean = trainSearchDao.train.list
					.get(position);
			holder.tv_suzhou_list_item_name.setText(trainBean.name);
			holder.tv_suzhou_list_item_visitor.setVisibility(View.VISIBLE);
			// Train rows use "元" here, while the train section of the combined list uses "元起".
			holder.tv_suzhou_list_item_visitor.setText(trainBean.price + "元");
			holder.tv_suzhou_list_item_location.setText("成交："+trainBean.volume);
			if (!StringUtils.isEmpty(trainBean.img)) {
				if (!trainBean.img.toLowerCase().contains("http")) {
					ImageLoader.getInstance().displayImage(
							"http://www.sportsapp.example/file" + trainBean.img,
							holder.iv_suzhou_list_item_img,
							DataApplication.getApp().options);
				} else {
					ImageLoader.getInstance().displayImage(trainBean.img,
							holder.iv_suzhou_list_item_img,
							DataApplication.getApp().options);
				}
				holder.iv_suzhou_list_item_img
						.setScaleType(ImageView.ScaleType.CENTER_CROP);

			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_suzhou_list_item_img);
				holder.iv_suzhou_list_item_img
						.setImageResource(R.drawable.replace);
			}
			return convertView;
		}
	}
	/**
	 * Lists matchSearchDao.stadiumMatch.list, which the worker writes before sending code 14; rows
	 * show title, price and the date's toString text.
	 */
	class MatchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return matchSearchDao.stadiumMatch.list == null ? 0
					: matchSearchDao.stadiumMatch.list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MatchViewHolder holder = null;
			if (convertView == null) {
				holder = new MatchViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.suzhou_stadium_list_item, null, false);
				holder.iv_suzhou_list_item_coupons = (ImageView) convertView
						.findViewById(R.id.iv_suzhou_list_item_coupons);
				holder.iv_suzhou_list_item_img = (ImageView) convertView
						.findViewById(R.id.iv_suzhou_list_item_img);
				holder.tv_suzhou_list_item_name = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_name);
				holder.tv_suzhou_list_item_visitor = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_visitor);
				holder.tv_suzhou_list_item_location = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_location);
				convertView.setTag(holder);
				AutoUtils.autoSize(convertView);
			} else {
				holder = (MatchViewHolder) convertView.getTag();
			}
			com.ixmevio.suzhou.activity.match.MatchSearchDao.StadiumMatchBean.ListBean matchBean = matchSearchDao.stadiumMatch.list
					.get(position);
			holder.tv_suzhou_list_item_name.setText(matchBean.title);
			// Unlike the other single-result adapters, this one never sets the visitor field's
			// visibility, so it relies on the layout's default.
			holder.tv_suzhou_list_item_visitor.setText(matchBean.price+"元");
			holder.tv_suzhou_list_item_location.setText(matchBean.date.toString());
			if (!StringUtils.isEmpty(matchBean.img)) {
				if (!matchBean.img.toLowerCase().contains("http")) {
					ImageLoader.getInstance().displayImage(
							"http://www.sportsapp.example/file" + matchBean.img,
							holder.iv_suzhou_list_item_img,
							DataApplication.getApp().options);
				} else {
					ImageLoader.getInstance().displayImage(matchBean.img,
							holder.iv_suzhou_list_item_img,
							DataApplication.getApp().options);
				}
				holder.iv_suzhou_list_item_img
						.setScaleType(ImageView.ScaleType.CENTER_CROP);

			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_suzhou_list_item_img);
				holder.iv_suzhou_list_item_img
						.setImageResource(R.drawable.replace);
			}
			return convertView;
		}
	}
	
	/**
	 * Lists ticketSearchDao.ticket.list, which the worker writes before sending code 12; each row
	 * shows title, price in 元 and the rounded km distance to the ticket's coordinates.
	 */
	class TicketSearchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ticketSearchDao.ticket.list == null ? 0
					: ticketSearchDao.ticket.list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TicketViewHolder holder = null;
			if (convertView == null) {
				holder = new TicketViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.suzhou_stadium_list_item, null, false);
				holder.iv_suzhou_list_item_coupons = (ImageView) convertView
						.findViewById(R.id.iv_suzhou_list_item_coupons);
				holder.iv_suzhou_list_item_img = (ImageView) convertView
						.findViewById(R.id.iv_suzhou_list_item_img);
				holder.tv_suzhou_list_item_name = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_name);
				holder.tv_suzhou_list_item_visitor = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_visitor);
				holder.tv_suzhou_list_item_location = (TextView) convertView
						.findViewById(R.id.tv_suzhou_list_item_location);
				convertView.setTag(holder);
				AutoUtils.autoSize(convertView);
			} else {
				holder = (TicketViewHolder) convertView.getTag();
			}
			com.ixmevio.suzhou.activity.ticket.TicketSearchDao.TicketBean.ListBean searchBean = ticketSearchDao.ticket.list
					.get(position);
			holder.tv_suzhou_list_item_name.setText(searchBean.title);
			holder.tv_suzhou_list_item_visitor.setVisibility(View.VISIBLE);
			holder.tv_suzhou_list_item_visitor.setText(searchBean.price + "元");
			float[] result = new float[2];
			// Distance is measured from the position read in onCreateSafe, not a fresh fix.
			Location.distanceBetween(searchBean.latitude, searchBean.longitude, latitude, longitude, result);
			int distance = Math.round(result[0] / 1000);
			holder.tv_suzhou_list_item_location.setText(searchBean.stadium + " ("+ distance + "km)");
			if (!StringUtils.isEmpty(searchBean.img)) {
				if (!searchBean.img.toLowerCase().contains("http")) {
					ImageLoader.getInstance().displayImage(
							"http://www.sportsapp.example/file" + searchBean.img,
							holder.iv_suzhou_list_item_img,
							DataApplication.getApp().options);
				} else {
					ImageLoader.getInstance().displayImage(searchBean.img,
							holder.iv_suzhou_list_item_img,
							DataApplication.getApp().options);
				}
				holder.iv_suzhou_list_item_img
						.setScaleType(ImageView.ScaleType.CENTER_CROP);

			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_suzhou_list_item_img);
				holder.iv_suzhou_list_item_img
						.setImageResource(R.drawable.replace);
			}
			return convertView;
		}
	}
	
	/**
	 * Shows at most the first ten names of the list it is given; getHistory passes names newest
	 * first, so these are the ten most recent terms. The list is held by reference and shrunk in
	 * place by the delete button.
	 */
	class MyHistoryAdapter extends BaseAdapter {
		List<String> namesl;
		public MyHistoryAdapter(List<String> names) {
			namesl = names;
		}
		@Override
		public int getCount() {
			// Caps the count at 10; older names stay in the list and in the database but get no
			// row.
			return namesl.size() > 10 ? 10 :namesl.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			HisViewHolder viewHolder = null;
			if (view ==  null) {
				viewHolder = new HisViewHolder();
				view = View.inflate(SuZhouIndexSearch.this, R.layout.suzhou_search_item, null);
				viewHolder.iv_dele = (ImageView) view.findViewById(R.id.iv_dele);
				viewHolder.tv_his = (TextView) view.findViewById(R.id.tv_his);
				view.setTag(viewHolder);
			} else {
				viewHolder = (HisViewHolder) view.getTag();
			}
			viewHolder.tv_his.setText(namesl.get(i));
			// The listener is set again on every bind, so a recycled row deletes the name at its
			// current position i, not the one it first showed.
			viewHolder.iv_dele.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (myHistoryAdapter != null) {
						try {
							// Same rewrite as saveHistory: every row named like namesl.get(i) is
							// dropped through the snapshot iterator of the CopyOnWriteArrayList,
							// then the table is cleared and the rest saved again.
							List<History> alls = db.findAll(History.class);
							CopyOnWriteArrayList<History> list = new CopyOnWriteArrayList<>();
							for (History history : alls) {
								list.add(history);
							}
							int size = list.size();
							if (size > 0) {
								for (History history : list) {
									if (history.name.equals(namesl.get(i))) {
										list.remove(history);
									}
								}
								db.delete(History.class);
								db.save(list);
							}
							// Removed after the database rewrite because the loop above still
							// reads namesl.get(i); removing first would compare against the next
							// name.
							namesl.remove(i);
							if (namesl.size() == 0) {
								// When the last name goes, the whole history list, footer
								// included, is hidden.
								lv_history.setVisibility(View.GONE);
							}
							// Refreshes the rows from the shortened list, so names past the old
							// tenth can now move into view.
							myHistoryAdapter.notifyDataSetChanged();
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			});
			return view;
		}
	}
	/**
	 * Caches the term text and delete icon of a history row.
	 */
	static class HisViewHolder {
		TextView tv_his;
		ImageView iv_dele;
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window is not still attached when the
		// activity's window goes away.
		if (mypdialog != null) mypdialog.dismiss();
		super.onDestroy();
	}
}
