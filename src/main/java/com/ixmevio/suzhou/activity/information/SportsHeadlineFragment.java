/*
 * Loads a news list page by page from the server, using the fragment's url argument in the request
 * path, and shows it in a pull-to-refresh list. The first load and each pull post message 0
 * (reload) or 1 (next page) through loadData after a short delay. The handler sets pageNumber,
 * needClear and myflag, then getSportsHeadlineList posts the request on a worker thread and sends
 * back 250 with the JSON text, or -1 on failure. Handling 250 on the main thread either replaces
 * the list with a new adapter or appends the page, then sets the pull mode.
 */
package com.ixmevio.suzhou.activity.information;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.adapter.SportsHeadlineListAdapter;
import com.ixmevio.zhenjiang.bean.SportsHeadlineBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SportsHeadlineFragment extends Fragment {
	private PullToRefreshListView infoList;
	private SportsHeadlineListAdapter dAdapter;
	private List<SportsHeadlineBean> dataitems= new ArrayList<>();
	/**
	 * True when the next successful load should replace the current items; it is set by initView
	 * and by a reload.
	 */
	private boolean needClear;
	/**
	 * Stays true after a reload until a first page has been shown and an adapter built; once
	 * false, later pages are appended instead.
	 */
	private boolean myflag=true;
	private ProgressDialog mypdialog;
	/**
	 * The 1-based page to request; the request path ends in pageNumber and PAGE_SIZE joined by a
	 * dash, so page 2 ends in "2-10".
	 */
	private int pageNumber=1;
	private static final int PAGE_SIZE=10;

	public SportsHeadlineFragment() {
	}

	public static SportsHeadlineFragment newInstance(String url) {
		Bundle args = new Bundle();
		args.putString("url",url);
		SportsHeadlineFragment fragment = new SportsHeadlineFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("HandlerLeak")
	private SafeHandler handler=new SafeHandler() {
		@Override
		public void handleMessageSafe(Message msg) {
			switch (msg.what) {
			case -1000:
				ToastUtils.toast("暂无数据");
				if(infoList != null) infoList.setAdapter(null);
				break;
			case 0:
				myflag=true;
				needClear=true;
				pageNumber=1;
				getSportsHeadlineList();
				break;
			// Pull up moves to the next page only once a first page has been shown; until then
			// myflag is true, so page 1 is fetched again and needClear is set.
			case 1:
				if (!myflag)
					pageNumber++;
				needClear=myflag;
				getSportsHeadlineList();

				break;
			case 250:
				// needClear is only set while myflag is true, so after the list is replaced here,
				// the branch below always builds a new adapter around the new list.
				if (needClear) {
					if (dataitems != null)
						dataitems.clear();
					dataitems = GsonUtil.GsonToResponseBean(SportsHeadlineBean.class, (String) msg.obj).getList();
				}
				if (myflag) {
					if (dataitems != null) {
						dAdapter = new SportsHeadlineListAdapter(getActivity(), dataitems,"体育头条");
						infoList.setAdapter(dAdapter);
					} else {
						ToastUtils.toast("无数据！!");
					}
					myflag = false;
				} else {
					dataitems.addAll(GsonUtil.GsonToResponseBean(SportsHeadlineBean.class, (String) msg.obj).getList());
					dAdapter.setData(dataitems);
				}
				infoList.onRefreshComplete();
				// Fewer items than pageNumber times PAGE_SIZE means the last page came back short, so
				// pull up is turned off. For example, page 3 with 27 items gives 27 < 30.
				if (dataitems == null || dataitems.size() < pageNumber * PAGE_SIZE) {
					infoList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					infoList.setMode(PullToRefreshBase.Mode.BOTH);
				}
				break;
			case -1:
				// A failed load ends the pull, and a failed next page is asked for again next time.
				if (!needClear)
					pageNumber--;
				infoList.onRefreshComplete();
				break;
			default:
				break;
			}
			// The progress dialog is dismissed after every message but 0 and 1, which have just
			// called getSportsHeadlineList.
			if (mypdialog != null && msg.what != 0 && msg.what != 1)
				mypdialog.dismiss();
		}
	};

	/**
	 * Loads one page of the news list named by the "url" argument.
	 */
	private void getSportsHeadlineList() {
		// Shown before each request; the handler dismisses it when 250 or -1 comes back.
		if (mypdialog != null)
			mypdialog.show();
		// On a reload the current items are cleared and the adapter told to redraw before the
		// request is sent.
		if (needClear && dataitems != null) {
			dataitems.clear();
			if (dAdapter != null)
				dAdapter.notifyDataSetChanged();
		}
		new SafeThread() {
			@Override
			public void runSafe() {
				// Runs on the worker thread and reads pageNumber when it runs, after the handler
				// has already updated it.
				String cont = HttpUtils.post("http://tihui.example/" + getArguments().getString("url")+"/getList/"+pageNumber+"-"+PAGE_SIZE, true);
				if (!StringUtils.isEmpty(cont)) {
					try {
						JSONObject obj = new JSONObject(cont);
						int code = obj.optInt("statusCode");
						// Only a statusCode equal to ConsCode.SUCCESS passes the text on as
						// message 250; an empty reply, another code or text that is not valid JSON
						// all send -1.
						if (code == ConsCode.SUCCESS) {
							Message msg = new Message();
							msg.what = 250;
							msg.obj = cont;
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sports_headline, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// Makes the first successful page replace the list and build the adapter.
		needClear=true;
		infoList = (PullToRefreshListView) view.findViewById(R.id.info_list);
		mypdialog= DrawUtils.makeProgressDialog(getContext());
		// Both directions at the start; after each page the handler narrows this to pull-down only
		// once a page comes back short.
		infoList.setMode(PullToRefreshBase.Mode.BOTH);
		infoList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
		infoList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(1);
			}
		});
		// The first load uses the same delayed message 0 as a pull down.
		loadData(0);
	}

	private void loadData(final int what) {
		new SafeThread() {
			@Override
			public void runSafe() {
				try {
					// Waiting on a worker thread delays the message without blocking the main
					// thread; if the wait is interrupted, the message is still sent, just sooner.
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
}
