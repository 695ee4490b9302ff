/*
 * Shows a paged list of fitness trails near the device position and mirrors every loaded trail as
 * a marker on the embedded map. Pull gestures call loadData, which waits 700 ms and posts code 0
 * (reset) or 1 (next page) to the handler. The handler adjusts pageNumber and needClear, then
 * calls getRoads, which fetches one page on a background thread and posts 250 with the raw
 * response, or -1 on failure. Back on the handler, the 250 case replaces or extends dataitems,
 * rebinds the list and markers, and picks the pull mode.
 */
package com.ixmevio.zhenjiang.activity.road;

import android.annotation.SuppressLint;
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
import com.ixmevio.zhenjiang.adapter.RoadListAdapter;
import com.ixmevio.zhenjiang.bean.RoadBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhenJiangFitnessRoadActivity extends SuZhouSafeActivity
{
	private PullToRefreshListView train_list;
	
	private RoadListAdapter dAdapter;
	
	/**
	 * Every trail loaded so far across pages; it backs both the adapter and the map markers.
	 */
	private List<RoadBean> dataitems = new ArrayList<RoadBean>();
	
	private ProgressDialog mypdialog;
	
	/**
	 * True until a result has been shown after a reset; while true, the 250 case builds a new
	 * adapter and click listener instead of appending.
	 */
	private boolean myflag = true;
	
	private MapFragment mapFragment;
	
	/**当前分页加载的页码*/
	private int pageNumber = 1; 
    
    /**页面加载的条目数**/
    private static final int PAGE_SIZE = 10;
	
    /**
     * Read once in onCreateSafe and sent with every page request, so a later position change does
     * not alter paging.
     */
    private double latitude,longitude;
	
	@SuppressLint("HandlerLeak")
	private SafeHandler handler = new SafeHandler()
	{
		
		@Override
		public void handleMessageSafe(Message msg)
		{
			// Codes: 0 and 1 come from loadData, 250 and -1 from getRoads.
			switch (msg.what)
			{
				// Pull-down resets all paging state so the next 250 result replaces the list and
				// rebinds the adapter.
				case 0:
					train_list.onRefreshComplete();
					myflag = true;
					needClear = true;
					pageNumber = 1;
					getRoads();
					return;
				// Pull-up keeps existing rows; case -1 undoes this increment if the request fails.
				case 1:
					pageNumber = pageNumber + 1;
					needClear = false;
					getRoads();
					return;
				case 250:
					
					// On a reset the parsed page replaces dataitems outright, so the first-display
					// branch below sees only page one.
					if (needClear)
					{
						if(dataitems != null)
							dataitems.clear();
						dataitems = GsonUtil.GsonToResponseBean(RoadBean.class, (String) msg.obj).getList();
					}
					
					if (myflag)
					{
						if(dataitems != null)
						{
							List<MyLocation> myLocations = new ArrayList<MyLocation>();
							
							for(int i = 0; i < dataitems.size(); i++)
							{
								RoadBean bean = dataitems.get(i);
								myLocations.add(new MyLocation(bean.getLongitude(), bean.getLatitude(), bean.getTitle(), bean.getLocation()));
							}
							
							mapFragment.addMarkers(myLocations);
							
							
							dAdapter = new RoadListAdapter(getApplicationContext(), dataitems);
							train_list.setAdapter(dAdapter);
							
							train_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener()
							{
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
								{
									try{
										// Subtracts one because the pull-to-refresh list counts a
										// leading row before the data rows.
										RoadBean roadBean = dataitems.get(position - 1);
										
										startActivity(RoadDetailActivity.generateInstance(ZhenJiangFitnessRoadActivity.this, roadBean.getTitle(), roadBean.getShop_head_url(), roadBean.getLocation(), roadBean.getLatitude(), roadBean.getLongitude(), roadBean.getTrail_describe()));
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
								}
							});
							
						}
						else
						{
							// An empty first page leaves an empty list so later appends and size
							// checks still work.
							ToastUtils.toast("无数据！!");
							dataitems = new ArrayList<RoadBean>();
						}
						
						myflag = false;
					}
					else
					{
						// Appending path: the response is parsed here and its rows are added, then
						// markers are rebuilt for all rows, not only the new ones.
						List<RoadBean> tmp = GsonUtil.GsonToResponseBean(RoadBean.class, (String) msg.obj).getList();
						if (tmp != null)
							dataitems.addAll(tmp);
						dAdapter.setData(dataitems);
						
						List<MyLocation> myLocations = new ArrayList<MyLocation>();
						
						for(int i = 0; i < dataitems.size(); i++)
						{
							RoadBean bean = dataitems.get(i);
							myLocations.add(new MyLocation(bean.getLongitude(), bean.getLatitude(), bean.getTitle(), bean.getLocation()));
						}
						
						mapFragment.addMarkers(myLocations);
					}
					
					train_list.onRefreshComplete();
					// PAGE_SIZE is also the ps sent in the request. For example, on page 3 with 27 rows,
					// 27 < 30 means the last page was short, so pull-up is turned off. With 30
					// rows, both directions stay enabled.
					if (dataitems.size() < pageNumber * PAGE_SIZE)
					{
						train_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else{
						train_list.setMode(PullToRefreshBase.Mode.BOTH);
					}
					break;
					
				case -1:
					train_list.onRefreshComplete();
					// Rolls back a failed pull-up, e.g. page 3 failing returns to 2, so the next
					// pull-up asks for page 3 again.
					if (!needClear && pageNumber > 1) {
						pageNumber--;
					}
					break;
				case -1000:
					ToastUtils.toast("暂无数据");
					if (train_list != null)
					{
						train_list.setAdapter(null);
					}
					break;
			}
			// Cases 0 and 1 return before this, so the dialog shown by getRoads stays up until its
			// result message arrives.
			if (mypdialog != null)
			{
				mypdialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.activity_exercise);
		
		latitude = PositionManager.getInstance().getLatitude();
		longitude = PositionManager.getInstance().getLongitude();
		
		
		
		
		mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);	
		
		train_list = (PullToRefreshListView) findViewById(R.id.autolistview);

		// BOTH lets the user refresh and load more; the 250 case later narrows this to
		// PULL_FROM_START once a short page shows there is no more data.
		train_list.setMode(PullToRefreshBase.Mode.BOTH);
		train_list.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
			//刷新
			train_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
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
		
		setBarTitle("健身步道");
		
		mHeaderLayout.initRightImage(R.drawable.searchfriend, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(ZhenJiangFitnessRoadActivity.this, RoadSearchActivity.class);
				startActivity(intent1);
			}
		});
		
		// Loads the first page using the needClear and pageNumber values as they stand at
		// creation.
		getRoads();
	}
	
	/**
	 * Shows the dialog, empties the list on a reset, then requests page pageNumber off the UI
	 * thread; parsing is left to the handler.
	 */
	public void getRoads()
	{
		if (mypdialog != null)
		{
			mypdialog.show();
		}
		
		if (needClear)
		{
			dataitems.clear();
			if (dAdapter != null)
				dAdapter.notifyDataSetChanged();
		}
		
		new SafeThread()
		{
			@Override
			public void runSafe()
			{
				// pageNumber and the coordinates are read when the thread runs, after the handler
				// has already updated them.
				String url = "http://fitness.example/trail/getList?longitude="+longitude+"&latitude="+latitude+"&pn="+pageNumber+"&ps="+PAGE_SIZE+"&area_id&searchKey&orderBy";
				
				String urlString = HttpUtils.post(url,true);
				
				if (!StringUtils.isEmpty(urlString))
				{
					try
					{
						JSONObject obj = new JSONObject(urlString);
						
						int statusCode = obj.optInt("statusCode");
						
						// A non-success status, unparsable JSON or an empty body all end as -1, so
						// the list stops refreshing and pull-up rolls back.
						if (statusCode == ConsCode.SUCCESS)
						{
							Message msg = new Message();
							msg.what = 250;
							msg.obj = urlString;
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(-1);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				}
				else
				{
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}
	
	/**
	 * Delays the page request by 700 ms on a background thread, then posts the given code to the
	 * handler.
	 */
	private void loadData(final int what) {
        // 进行分页请求,延时700毫秒后发送消息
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
		// Back finishes the activity and reports the key as unhandled; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
