/*
 * Shows a paged list of tickets fetched from a remote endpoint, with a region filter and a sort
 * filter in drop-down tabs. getTicketList posts the current page and filter fields on a background
 * thread and reports to the handler, which parses the JSON with Gson and either rebuilds the
 * adapter or appends the new page, depending on myflag and needClear. Pull-to-refresh and
 * load-more go through loadData, whose delayed message makes the handler reset or advance pageNum
 * before fetching again. The filter menus are built once from the first successful response,
 * because their choices come from that response's orderBy and region data.
 */
package com.ixmevio.suzhou.activity.ticket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.AutoListView;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.suzhou.widget.popmu.CommonTabLayout;
import com.ixmevio.suzhou.widget.popmu.CustomTabEntity;
import com.ixmevio.suzhou.widget.popmu.DropDownLayout;
import com.ixmevio.suzhou.widget.popmu.FragmentPop;
import com.ixmevio.suzhou.widget.popmu.MenuLayout;
import com.ixmevio.suzhou.widget.popmu.OnTabSelectListener;
import com.ixmevio.suzhou.widget.popmu.TabEntity;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuzhouTicketListActivity extends SuZhouSafeActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	/**
	 * Page sent as pn; case 1 of the handler raises it, case 0 and any filter change reset it to
	 * 1, and a failed load-more lowers it again.
	 */
	int pageNum = 1;
	int pageNumber = 1;
	private ProgressDialog mypdialog;
	private AutoListView ticket_main_list;
	private MyAdapter myAdapter;
	/**
	 * When true, the next successful response replaces the adapter and resets the list's page and
	 * result sizes; it is then cleared, so later pages are appended instead.
	 */
	private boolean myflag = true;
	private int width = 450;
	private int height = 1000;
	/**
	 * Parsed response; its ticketPage.list holds every row shown and grows as further pages are
	 * appended.
	 */
	SuzhouTicketItemDao suzhouTicketItemDao;

	/**
	 * Must run after setContentView, since it looks up the tab strip, menu container and drop-down
	 * host in that layout.
	 */
	public void init() {
		tabs = (CommonTabLayout) findViewById(R.id.tabs);
		menuLayout = (MenuLayout) findViewById(R.id.menuLayout);
		dropdown = (DropDownLayout) findViewById(R.id.dropdown);
	}

	private String type; // 类别编号
	private String region; // 区域编号
	private String longitude; // 经度
	private String latitude; // 纬度
	private int width1; // 屏幕宽度
	private String orderBy; // 排序方式

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.train_main);
		init();
		mypdialog = DrawUtils.makeProgressDialog(this);
		ticket_main_list = (AutoListView) findViewById(R.id.autolistview);
		ticket_main_list.setOnRefreshListener(this);
		ticket_main_list.setOnLoadListener(this);
		width1 = getWindowManager().getDefaultDisplay().getWidth();
		// Filters start empty, so the first request sends blank values for each; the menus fill
		// them in later.
		type = "";
		region = "";
		orderBy = "";
		latitude = "";
		longitude = "";
		setBarTitle("票务");
		mHeaderLayout.initRightImage(R.drawable.searchfriend,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SuzhouTicketListActivity.this,
								SuzhouTicketSearchListActivity.class);
						startActivity(intent);
					}
				});
		// First fetch; its response also builds the filter menus.
		getTicketList();
	}

	DropDownLayout dropdown;
	MenuLayout menuLayout;
	CommonTabLayout tabs;
	private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();
	/**
	 * Tab labels for region and sort; a menu choice overwrites the matching entry and
	 * updateTabData redraws both tabs.
	 */
	private String[] mTitles = { "全部区域", "智能排序" };

	private void InitFrg() {
		List<Fragment> fragments = new ArrayList<>();
		List<String> listString1 = new ArrayList<String>();
		// The server's sort options come as one bracketed, comma-separated string, for example
		// "[x,y]" becomes {"x", "y"}.
		final String[] split = suzhouTicketItemDao.orderBy
				.replace("[", "").replace("]", "").split(",");
		for (String string : split) {
			listString1.add(string);
		}
		// This extra first entry shifts every server option down by one, which is why the sort
		// handler reads split[position - 1].
		listString1.add(0, "智能排序");
		List<String> listString2 = new ArrayList<String>();
		listString2.add(0, "全部区域");
		// Region names follow the "all regions" entry in server order, so menu position n maps to
		// region.get(n - 1).
		for (int i = 0; i < suzhouTicketItemDao.region.size(); i++) {
			SuzhouTicketItemDao.RegionBean item = suzhouTicketItemDao.region.get(i);
			listString2.add(item.name == null ? "" : item.name);
		}
		FragmentPop fpop = new FragmentPop();
		FragmentPop fpop1 = new FragmentPop();
		fpop.setData(listString2);
		fpop1.setData(listString1);
		fragments.add(fpop);
		fragments.add(fpop1);
		menuLayout.setFragmentManager(getSupportFragmentManager());
		menuLayout.bindFragments(fragments);
		updateTabData();
		// Selecting a tab opens its menu; tapping the current tab again closes the menu if open,
		// or opens it otherwise.
		tabs.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				dropdown.showMenuAt(position);
			}

			@Override
			public void onTabReselect(int position) {
				if (menuLayout.isShow()) {
					dropdown.closeMenu();
				} else {
					dropdown.showMenuAt(position);
				}
			}
		});
		fpop1.SetOnItemClick(new FragmentPop.SetFlip() {
			@Override
			public void onFilter(int position, String tag) {
				dropdown.closeMenu();
				mTitles[1] = tag;
				updateTabData();
				// With options {"x", "y"}, position 0 clears orderBy, and position 2 sends
				// split[1], which is "y".
				if (position == 0) {
					orderBy = "";
				} else {
					orderBy = split[position - 1];
					// Only the distance sort sends the device coordinates; any other sort clears
					// them.
					if (tag.equals("距离")) {
						latitude = "" + PositionManager.getInstance().getLatitude();
						longitude = "" + PositionManager.getInstance().getLongitude();
					} else {
						latitude = "";
						longitude = "";
					}
				}
				// Going back to page one with needClear and myflag set makes the next response
				// replace the list rather than extend it.
				pageNum = 1;
				needClear = true;
				myflag = true;
				getTicketList();
			}
		});
		fpop.SetOnItemClick(new FragmentPop.SetFlip() {
			@Override
			public void onFilter(int position, String tag) {
				dropdown.closeMenu();
				mTitles[0] = tag;
				updateTabData();
				if (position == 0) {
					region = "";
				} else {
					// Same offset as the sort menu: position 0 is "all regions", so real regions
					// start at position 1.
					SuzhouTicketItemDao.RegionBean item = suzhouTicketItemDao.region.get(position - 1);
					region = "" + item.id;
				}
				pageNum = 1;
				needClear = true;
				myflag = true;
				getTicketList();
			}
		});
	}

	/**
	 * Makes InitFrg run only for the first successful response.
	 */
	private boolean frist = true;

	/**
	 * Rebuilds the tab entries from mTitles in order, so tab 0 is the region menu and tab 1 the
	 * sort menu, matching the fragment order in InitFrg.
	 */
	private void updateTabData() {
		mTabEntities.clear();
		for (int i = 0; i < mTitles.length; i++) {
			mTabEntities.add(new TabEntity(mTitles[i]));
		}
		tabs.setTabData(mTabEntities);
	}

	private void getTicketList() {
		if (mypdialog != null) {
			mypdialog.show();
		}
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("pn", "" + pageNum));
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("region", region));
				params.add(new BasicNameValuePair("orderBy", orderBy));
				params.add(new BasicNameValuePair("longitude", longitude));
				params.add(new BasicNameValuePair("latitude", latitude));
				// Ten rows per page.
				params.add(new BasicNameValuePair("ps", "10"));
				try {
					String msg = HttpUtils.post(
							"http://api.tickets.example/ticket/list", params, true);
					if (!StringUtils.isEmpty(msg)) {
						JSONObject jsonObject = new JSONObject(msg);
						String statusCode = jsonObject.get("statusCode")
								.toString();// 返回状态码
						// Only status code 0 counts as success; the raw body is passed on, so Gson
						// parsing happens on the handler's thread in case 2.
						if ("0".equals(statusCode)) {
							Message message = new Message();
							message.what = 2;
							message.obj = msg;
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(-1);
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * Reads rows straight from suzhouTicketItemDao, so appending to that list and calling
	 * notifyDataSetChanged is enough to show a new page.
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * Device position is read once when the adapter is built; a new adapter is built on every
		 * refresh or filter change.
		 */
		double latitude = PositionManager.getInstance().getLatitude();
		double longitude = PositionManager.getInstance().getLongitude();
		@Override
		public int getCount() {
			return suzhouTicketItemDao.ticketPage.list == null ? 0 : suzhouTicketItemDao.ticketPage.list.size();
		}

		@Override
		public Object getItem(int i) {
			return  suzhouTicketItemDao.ticketPage.list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// Views are inflated only when the list offers none to reuse; the holder stored in the
			// tag avoids repeated findViewById calls.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = View.inflate(getApplicationContext(), R.layout.suzhou_sss_list_item, null);
				viewHolder.iv_suzhou_list_item_img = ((ImageView) view.findViewById(R.id.iv_suzhou_list_item_img));
				viewHolder.tv_suzhou_list_item_name = ((TextView) view.findViewById(R.id.tv_suzhou_list_item_name));
				viewHolder.tv_suzhou_list_item_visitor = ((TextView) view.findViewById(R.id.tv_suzhou_list_item_visitor));
				viewHolder.tv_suzhou_list_item_location = ((TextView) view.findViewById(R.id.tv_suzhou_list_item_location));
				AutoUtils.auto(view);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) view.getTag();
			}
			SuzhouTicketItemDao.TicketPageBean.ListBean item = suzhouTicketItemDao.ticketPage.list.get(i);
			if(!StringUtils.isEmpty(item.img)){
				// Paths without "http" in any case are treated as relative and prefixed with the
				// file host.
				if(!item.img.toLowerCase().contains("http")){
					ImageLoader.getInstance().displayImage("http://www.tickets.example/file" + item.img,viewHolder.iv_suzhou_list_item_img, DataApplication.getApp().options);
				}else{
					ImageLoader.getInstance().displayImage(item.img,viewHolder.iv_suzhou_list_item_img, DataApplication.getApp().options);
				}
				viewHolder.iv_suzhou_list_item_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else{
				// Cancels any load still pending on a recycled view, so an older image cannot
				// replace the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_suzhou_list_item_img);
				viewHolder.iv_suzhou_list_item_img.setImageResource(R.drawable.replace);
			}
			if(StringUtils.isEmpty(item.price + "")){
				item.price = 0.0;
			}
			if(StringUtils.isEmpty(item.title)){
				item.title = "";
			}
			if(StringUtils.isEmpty(item.stadium)){
				item.stadium = "";
			}

			// distanceBetween writes metres into results[0]; 2600 m becomes 2.6 and rounds to 3
			// km.
			float[] results = new float[2];
			Location.distanceBetween(item.latitude, item.longitude, latitude, longitude, results);
			int distance = Math.round(results[0] / 1000);
			viewHolder.tv_suzhou_list_item_location.setText(item.stadium+" ("+distance+"km)");
			viewHolder.tv_suzhou_list_item_visitor.setText(item.price+"元");
			viewHolder.tv_suzhou_list_item_name.setText(item.title);
			return view;
		}
	}

	static class ViewHolder{
		ImageView iv_suzhou_list_item_img;
		TextView tv_suzhou_list_item_name;
		TextView tv_suzhou_list_item_visitor;
		TextView tv_suzhou_list_item_location;
	}

	/**
	 * Created on the activity's thread, so all list and dialog updates happen there; codes are -1
	 * failure, 0 refresh, 1 load more and 2 a successful body.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				ToastUtils.toast(getApplicationContext(), "请求失败！");
				// A failed load-more keeps the same page for the next attempt.
				if (!needClear && pageNum > 1) {
					pageNum--;
				}
				break;
			case 0:
				ticket_main_list.onRefreshComplete();
				myflag = true;
				needClear = true;
				pageNum = 1;
				getTicketList();
				break;
			case 1:
				ticket_main_list.onLoadComplete();
				needClear = false;
				pageNum++;
				getTicketList();
				break;
			case 2:
				// When needClear is set, the parsed response replaces the data; otherwise the
				// existing data stays and the new page is merged in below.
				if (needClear) {
					if (suzhouTicketItemDao != null && suzhouTicketItemDao.ticketPage.list != null) {
						suzhouTicketItemDao.ticketPage.list.clear();
					}
					suzhouTicketItemDao = new Gson().fromJson((String) msg.obj,
							SuzhouTicketItemDao.class);
				}
				if (myflag) {
					if (frist) {
						frist = false;
						InitFrg();
					}
					if (suzhouTicketItemDao.ticketPage.list != null) {
						ticket_main_list
								.setPageSize(suzhouTicketItemDao.ticketPage.totalRow);
						ticket_main_list
								.setResultSize(suzhouTicketItemDao.ticketPage.list.size());
						myAdapter = new MyAdapter();
						ticket_main_list.setAdapter(myAdapter);
						ticket_main_list
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										try {
											SuzhouTicketItemDao.TicketPageBean.ListBean item = suzhouTicketItemDao.ticketPage.list
													.get(position  - 1);
											Intent intent = new Intent(
													SuzhouTicketListActivity.this,
													SuzhouTicketDetailActivity.class);
											intent.putExtra("id", item.id + "");
											startActivity(intent);
										} catch (Exception e) {
										}
									}
								});
					}
					myflag = false;
				} else {
					// Load-more path: only this page's rows are taken and added to the list the
					// adapter already reads.
					SuzhouTicketItemDao suzhouTicketItemDao1 = new Gson()
							.fromJson((String) msg.obj,
									SuzhouTicketItemDao.class);
					suzhouTicketItemDao.ticketPage.list.addAll(suzhouTicketItemDao1.ticketPage.list);
					myAdapter.notifyDataSetChanged();
					ticket_main_list
							.setPageSize(suzhouTicketItemDao.ticketPage.totalRow);
					ticket_main_list
							.setResultSize(suzhouTicketItemDao.ticketPage.list.size());
				}
				break;
			}
			// This runs for every message type but 0 and 1, which have just called getTicketList.
			if (mypdialog != null && msg.what != 0 && msg.what != 1) {
				mypdialog.dismiss();
			}
		}
	};

	@Override
	public void onLoad() {
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	/**
	 * Waits 700 ms off the UI thread, then sends what (0 for refresh, 1 for load more) to the
	 * handler, which does the actual reset or page step.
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
	protected void onDestroy() {
		// Dismissing here keeps the progress dialog from outliving the activity's window.
		if (mypdialog != null) mypdialog.dismiss();
		super.onDestroy();
	}
}
