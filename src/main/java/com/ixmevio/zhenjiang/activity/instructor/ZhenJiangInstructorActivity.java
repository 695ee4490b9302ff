/*
 * Shows a paged, pull-to-refresh list of instructors, optionally filtered by sport type, and opens
 * a detail screen when a row is tapped. The type buttons and the type picker's result both go
 * through searchType, which resets to page 1 and calls getCoachList. getCoachList fetches one page
 * on a background thread and posts the raw JSON (what 250) or a failure (what -1) to
 * CoachListHandler. Pull gestures go through loadData, which after a delay posts what 0 (reload
 * page 1) or what 1 (next page) to the same handler, so pull-driven page changes and the merging
 * of each response happen in handleMessageSafe. pageNumber, isFirstPage and the needClear flag are
 * shared by these steps and decide whether a response replaces or extends dataItemList.
 */
package com.ixmevio.zhenjiang.activity.instructor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.activity.common.SportTypeActivity;
import com.ixmevio.zhenjiang.bean.InstructorListItemBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhenJiangInstructorActivity extends SuZhouSafeActivity implements OnClickListener {

	/**
	 * Backing list for the rows; after a first-page load it is the same list object given to
	 * ZhenJiangInstructorAdapter, so later clears and appends show up after notifyDataSetChanged.
	 */
	List<InstructorListItemBean> dataItemList = new ArrayList<InstructorListItemBean>();

	private PullToRefreshListView instructorListView;
	private ZhenJiangInstructorAdapter dAdapter;
	private LinearLayout allContainer;
	private LinearLayout footballContainer;
	private LinearLayout basketballContainer;
	private LinearLayout badmintonContainer;
	private LinearLayout pingpongContainer;
	private LinearLayout moreContainer;
	private ProgressDialog mypdialog;
	/**
	 * True until a page has been shown, and set back to true by pull-down; while true, the next
	 * successful response builds a new adapter instead of appending.
	 */
	private boolean isFirstPage = true;
	/**
	 * 1-based page number sent in the request path; pull-up raises it, and a failed pull-up
	 * request lowers it by one again.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	/**
	 * Sport type sent in the request path; null or empty selects the unfiltered list endpoint.
	 */
	private String searchType;
	private static final int SPORT_TYPE_CODE = 100;

	private SafeHandler handler = new CoachListHandler();

	@Override
	protected void onCreateSafe(Bundle paramBundle) {
		super.onCreateSuper(paramBundle);
		setContentView(R.layout.activity_zhen_jiang_instructor);

		instructorListView = (PullToRefreshListView) findViewById(R.id.autolistview);

		allContainer = (LinearLayout) findViewById(R.id.all_container);
		footballContainer = (LinearLayout) findViewById(R.id.football_container);
		basketballContainer = (LinearLayout) findViewById(R.id.basketball_container);
		badmintonContainer = (LinearLayout) findViewById(R.id.badminton_container);
		pingpongContainer = (LinearLayout) findViewById(R.id.pingpong_container);
		moreContainer = (LinearLayout) findViewById(R.id.more_container);

		allContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchType("");
			}
		});

		footballContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchType("足球");

			}
		});

		basketballContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchType("篮球");

			}
		});

		badmintonContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchType("羽毛球");

			}
		});

		pingpongContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchType("乒乓球");

			}
		});

		moreContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhenJiangInstructorActivity.this,
						SportTypeActivity.class);
				startActivityForResult(intent, SPORT_TYPE_CODE);
			}
		});

		// Both pull directions start enabled; after each successful load the handler drops pull-up
		// when the last page came back short.
		instructorListView.setMode(Mode.BOTH);

		// getLoadingLayoutProxy(false, true) returns only the footer (pull-up) labels, so the
		// header keeps its default text.
		ILoadingLayout endLabels = instructorListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");

		// Gestures do not fetch directly: loadData posts what 0 for pull-down and what 1 for
		// pull-up, and the handler does the paging.
		instructorListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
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
		// 创建加载数据窗口
		mypdialog = DrawUtils.makeProgressDialog(this);

		setBarTitle(getString(R.string.instructor_activity_bar_name));

		mHeaderLayout.initRightImage(R.drawable.searchfriend, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhenJiangInstructorActivity.this,
						ZhenJiangInstructionSearchActivity.class);
				startActivity(intent);
			}
		});

		// Initial load: searchType is still null here, so page 1 of the unfiltered list is
		// requested.
		getCoachList();

	}

	// 根据指导项目进行搜索
	private void searchType(String type) {
		searchType = type;
		// a new type starts again from the first page
		pageNumber = 1;
		needClear = true;
		getCoachList();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	public void getCoachList() {
		// The handler closes this dialog on a success or failure result; its cases 0 and 1 return
		// before closing because they call back into this method.
		if (mypdialog != null) mypdialog.show();
		// On a reset the old rows are removed at once, so stale entries are not shown while the
		// new page loads.
		if (needClear) {
			dataItemList.clear();
			if (dAdapter != null) dAdapter.notifyDataSetChanged();
		}

		new SafeThread() {
			public void runSafe() {
				String urlString = "";
				// A type selects the filtered endpoint, e.g. page 2 of football with size 10 gives
				// /instructor/typeInstructor/2-10-足球; with no type the path is
				// /instructor/getList/2-10.
				if (null != searchType && !searchType.equals("")) {
					urlString = HttpUtils.post("http://api.sports.example"
							+ "/instructor/typeInstructor/" + pageNumber
							+ "-" + pageSize + "-" + searchType, true);
				} else {
					urlString = HttpUtils.post("http://api.sports.example"
							+ "/instructor/getList/" + pageNumber + "-"
							+ pageSize, true);
				}

				// Only a non-empty body whose statusCode equals ConsCode.SUCCESS is passed on, as
				// what 250 with the raw JSON; an empty body, another status or unparsable JSON all
				// become what -1.
				if (!StringUtils.isEmpty(urlString)) {
					try {
						JSONObject jsonObject = new JSONObject(urlString);
						int status_code = jsonObject.optInt("statusCode");

						if (status_code == ConsCode.SUCCESS) {
							Message msg = new Message();
							msg.what = 250;
							msg.obj = urlString;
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

	class CoachListHandler extends SafeHandler {
		@Override
		public void handleMessageSafe(Message msg) {
			switch (msg.what) {
				case -1 :
					ToastUtils.toast("加载失败");
					// Undoes the pageNumber++ of a failed pull-up, so the next pull-up asks for
					// the same page again; a reset request keeps its page.
					if (!needClear && pageNumber > 1) pageNumber--;
					if (instructorListView != null) instructorListView.onRefreshComplete();
					break;
				case -1000 :
					ToastUtils.toast("暂无数据");
					if (instructorListView != null) instructorListView.setAdapter(null);
					break;
				case 250 :
					// After a type change or a pull-down, the old rows are dropped before the new
					// page is applied.
					if (needClear) {
						dataItemList.clear();
					}
					List<InstructorListItemBean> instructorItemBean = GsonUtil.GsonToResponseBean(
							InstructorListItemBean.class, (String)msg.obj).getList();
					// On a first page the response list itself becomes dataItemList, and a new
					// adapter and click listener are installed; otherwise the page is appended to
					// the existing list.
					if (isFirstPage) {
						dataItemList = instructorItemBean;
						dAdapter = new ZhenJiangInstructorAdapter(
								getApplicationContext(), dataItemList);
						instructorListView.setAdapter(dAdapter);
						instructorListView.getRefreshableView().setOnItemClickListener(
								new CoachListItemClickListener());
						isFirstPage = false;
					} else {
						dataItemList.addAll(instructorItemBean);
						dAdapter.notifyDataSetChanged();
					}
					instructorListView.onRefreshComplete();
					// A full set of pages means more may exist: page 2 with size 10 needs at least
					// 20 rows, while 15 rows means the last page was short, so pull-up is turned
					// off.
					if (dataItemList.size() >= (pageNumber * pageSize)) {
						instructorListView.setMode(Mode.BOTH);
					} else {
						instructorListView.setMode(Mode.PULL_FROM_START);
					}
					break;
				// Pull-down reset: back to page 1 with a rebuilt adapter and cleared rows.
				case 0 :
					instructorListView.onRefreshComplete();
					isFirstPage = true;
					needClear = true;
					pageNumber = 1;
					getCoachList();
					// Returns without closing the dialog: getCoachList has shown it again, and
					// that fetch's result will close it.
					return;
				// Pull-up: advance one page and append to the current rows; if this request fails,
				// case -1 undoes the increment.
				case 1 :
					pageNumber++;
					needClear = false;
					getCoachList();
					return;
			}
			if (mypdialog != null) mypdialog.dismiss();
		}
	}

	/**
	 * Waits 700 ms on a background thread, then posts the given code (0 or 1) to the handler, so
	 * the refresh itself runs in handleMessageSafe.
	 */
	private void loadData(final int what) {
		new SafeThread() {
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
	public void onClick(View v) {

	}

	// 点击每条教练详情
	class CoachListItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Long coachId;
			try {
				// Row positions are one higher than dataItemList indices here, so row 1 opens the
				// first instructor; a row with no matching entry throws, the exception is caught,
				// and nothing opens.
				coachId = dataItemList.get(position - 1).getId();
				Intent intent = ZhenJiangInstructorDetailActivity.createIntent(
						ZhenJiangInstructorActivity.this, coachId);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick from SportTypeActivity is applied; its type extra restarts the
		// list at page 1 for that type.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case SPORT_TYPE_CODE :
					String typeResult = data.getStringExtra("type");
					searchType(typeResult);
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly and reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
