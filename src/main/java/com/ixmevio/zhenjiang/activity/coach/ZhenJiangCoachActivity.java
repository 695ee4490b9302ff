/*
 * Shows the coach list page by page, ten rows per request. getCoachList posts the request on a
 * SafeThread and reports to CoachListHandler with 250 plus the reply text, or -1 for any failure.
 * Pull gestures go through loadData, which waits 700 ms and then sends 0 (start again at page 1)
 * or 1 (next page) to the same handler; the handler changes pageNumber and calls getCoachList
 * again. The first reply after a start or a pull-down builds a new adapter, and later replies
 * append to dataItemList.
 */
package com.ixmevio.zhenjiang.activity.coach;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.CoachListItemBean;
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

/**
 * Coach list screen, the coach counterpart of the instructor and referee lists. Pulling down
 * reloads from page 1, pulling up fetches the next page, the header icon opens the coach search,
 * and tapping a row opens the coach's detail screen.
 */
public class ZhenJiangCoachActivity extends SuZhouSafeActivity {

	/**
	 * The first page is assigned here and handed to the adapter; later pages are appended to the
	 * same list.
	 */
	List<CoachListItemBean> dataItemList = new ArrayList<CoachListItemBean>();

	/**
	 * Its mode is set after each successful page, so pull-up is offered only while pages come back
	 * full.
	 */
	private PullToRefreshListView coachListView;
	private ZhenjiangCoachListAdapter dAdapter;
	private ProgressDialog mypdialog;
	/** True until an adapter is built, and again after a pull-down. */
	private boolean isFirstPage = true;
	/**
	 * 1-based page put into the request path; a pull-up raises it before fetching, and a failed
	 * fetch lowers it again.
	 */
	private int pageNumber = 1;
	/**
	 * Rows per request; with pageNumber it gives the row count that full pages would reach, e.g. 3
	 * × 10 = 30.
	 */
	private int pageSize = 10;

	private SafeHandler handler = new CoachListHandler();

	@Override
	protected void onCreateSafe(Bundle paramBundle) {
		super.onCreateSuper(paramBundle);
		setContentView(R.layout.activity_zhen_jiang_coach);

		coachListView = (PullToRefreshListView) findViewById(R.id.autolistview);
		// Both ends start enabled; a reply may narrow this to pull-down only.
		coachListView.setMode(Mode.BOTH);
		// getLoadingLayoutProxy(false, true) targets only the bottom (pull-up) labels, so the top
		// labels keep their defaults.
		ILoadingLayout endLabels = coachListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		coachListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 0 reloads from page 1, 1 fetches the next page.
				loadData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(1);
			}
		});
		// 创建加载数据窗口
		mypdialog = DrawUtils.makeProgressDialog(this);

		setBarTitle("教练员");
		mHeaderLayout.initRightImage(R.drawable.searchfriend, new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ZhenJiangCoachActivity.this, ZhenJiangCoachSearchActivity.class));
			}
		});

		// First load: isFirstPage is true and pageNumber is 1, so the reply builds the adapter.
		getCoachList();
	}

	public void getCoachList() {
		if (mypdialog != null) mypdialog.show();
		new SafeThread() {
			public void runSafe() {
				// The path ends with "{page}-{size}", e.g. "/coach/getList/2-10" for the second
				// page; every outcome is sent to the handler as a message rather than touching
				// views on this thread.
				String urlString = HttpUtils.post("http://sportsapp.example"
						+ "/coach/getList/" + pageNumber + "-" + pageSize, true);
				if (!StringUtils.isEmpty(urlString)) {
					try {
						JSONObject jsonObject = new JSONObject(urlString);
						// Only a statusCode equal to ConsCode.SUCCESS counts, and optInt reads a
						// missing statusCode as 0; an empty reply, another code or unparsable JSON
						// all end as -1.
						if (jsonObject.optInt("statusCode") == ConsCode.SUCCESS) {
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
					// Undoes the increment made by a pull-up, so the next pull-up asks for the
					// same page again; after a pull-down pageNumber is already 1, so nothing
					// changes.
					if (!isFirstPage && pageNumber > 1) pageNumber--;
					coachListView.onRefreshComplete();
					break;
				case 250 :
					List<CoachListItemBean> coachItemBean = GsonUtil.GsonToResponseBean(
							CoachListItemBean.class, (String) msg.obj).getList();
					// A reply without a list counts as an empty page, so the adapter and the size
					// check below still run.
					if (coachItemBean == null) {
						coachItemBean = new ArrayList<CoachListItemBean>();
					}
					// After a pull-down this replaces the whole list and the adapter instead of
					// appending, which drops the earlier pages.
					if (isFirstPage) {
						dataItemList = coachItemBean;
						dAdapter = new ZhenjiangCoachListAdapter(ZhenJiangCoachActivity.this, dataItemList);
						coachListView.setAdapter(dAdapter);
						coachListView.getRefreshableView().setOnItemClickListener(
								new CoachListItemClickListener());
						isFirstPage = false;
					} else {
						dataItemList.addAll(coachItemBean);
						dAdapter.notifyDataSetChanged();
					}
					coachListView.onRefreshComplete();
					// A short page means there is nothing more to pull up.
					if (dataItemList.size() >= (pageNumber * pageSize)) {
						coachListView.setMode(Mode.BOTH);
					} else {
						// Example: on page 2 with 17 rows held, 17 < 2 × 10, so only pull-down
						// stays enabled.
						coachListView.setMode(Mode.PULL_FROM_START);
					}
					break;
				// Pull-down resets to page 1 and marks the next reply as a new first page; it
				// returns instead of breaking, so the dialog that getCoachList shows stays up
				// until that reply arrives.
				case 0 :
					coachListView.onRefreshComplete();
					isFirstPage = true;
					pageNumber = 1;
					getCoachList();
					return;
				case 1 :
					// Pull-up advances the page before fetching; case -1 steps it back if the
					// fetch fails.
					pageNumber++;
					getCoachList();
					return;
			}
			// Reached only from cases -1 and 250, that is, once a fetch has ended.
			if (mypdialog != null) mypdialog.dismiss();
		}
	}

	private void loadData(final int what) {
		new SafeThread() {
			public void runSafe() {
				try {
					// Delays the message by 700 ms; an interrupt is only logged, and the message
					// is still sent.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	// 点击每条教练详情
	class CoachListItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The pull-to-refresh header is row 0, so position 1 is item 0.
				Long coachId = dataItemList.get(position - 1).getId();
				startActivity(ZhenJiangCoachDetailActivity.createIntent(ZhenJiangCoachActivity.this, coachId));
			} catch (Exception e) {
				// A tap on the header row (position 0) would read index -1; this catch takes that
				// and any other failure, and nothing opens.
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen here and returns false instead of passing the event to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
