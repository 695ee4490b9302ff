/*
 * Three-level picker that walks from province to city to district. Each level is loaded on a
 * SafeThread through AreaListManger into a shared list. The thread then posts message 0, 1 or 2,
 * or -1 on any exception. The handler binds that list to its ListView and sets the item click that
 * loads the next level. A district click returns the chosen names and ids with result code 14 and
 * finishes. The tv_province and tv_city headers stand in for collapsed lists and reopen them when
 * clicked.
 */
package com.ixmevio.suzhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.suzhou.activity.finalbean.AreaList;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaLocalActivity extends SafeActivity implements View.OnClickListener {

	private ListView lv_province, lv_city, lv_qu;
	private TextView tv_province, tv_city;
	private TextView city_text_ar, city_text_ci, city_text_pr;
	/**
	 * Each row map holds "id", "name" and "parentid" as strings; only "name" is displayed.
	 */
	List<Map<String, Object>> provinceitems = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> cityitems = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> quitems = new ArrayList<Map<String, Object>>();
	/**
	 * Set by item clicks and joined into the result intent; they stay empty until the matching
	 * level is chosen.
	 */
	private String province = "", city = "";
	private String provinceid = "", cityid = "";
	private AreaListManger areaListManger;

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.area_city);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_province.setOnClickListener(this);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city.setOnClickListener(this);
		lv_province = (ListView) findViewById(R.id.lv_province);
		lv_city = (ListView) findViewById(R.id.lv_city);
		lv_qu = (ListView) findViewById(R.id.lv_qu);
		city_text_pr = (TextView) findViewById(R.id.city_text_pr);
		city_text_ci = (TextView) findViewById(R.id.city_text_ci);
		city_text_ar = (TextView) findViewById(R.id.city_text_ar);
		setBarTitle("选择地区");
		// Created before getProvince because the worker thread uses it immediately.
		areaListManger = new AreaListManger(this);
		getProvince();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reopening provinces hides both lower lists and both headers, so picking starts again
		// from the top; earlier names and ids remain until new clicks overwrite them.
		case R.id.tv_province:
			lv_province.setVisibility(View.VISIBLE);
			tv_province.setVisibility(View.GONE);
			lv_city.setVisibility(View.GONE);
			tv_city.setVisibility(View.GONE);
			lv_qu.setVisibility(View.GONE);
			break;
		// Reopening cities hides only the district list; the province header stays as it was.
		case R.id.tv_city:
			lv_city.setVisibility(View.VISIBLE);
			tv_city.setVisibility(View.GONE);
			lv_qu.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/*
	 * 获取省的数据
	 */
	public void getProvince() {
		// Cleared here, then filled in place by the worker thread; no adapter sees it until
		// message 0 arrives.
		provinceitems.clear();
		new SafeThread() {
			@Override
			public void runSafe() {
				try {

					List<AreaList> areaLists = areaListManger
							.findByParentId("0");
					for (int i = 0; i < areaLists.size(); i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("id", "" + areaLists.get(i).getId());
						listItem.put("name", areaLists.get(i).getName());
						listItem.put("parentid",
								"" + areaLists.get(i).getParentId());
						provinceitems.add(listItem);

					}
					// Posted only after the loop, so the handler binds a fully filled list; any
					// exception, including a failed database copy, posts -1 instead.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	public void getChildren(final String diquid) {
		// Cleared at once, then swapped for a list built on the worker thread, so cityitems holds
		// either nothing or every row read.
		cityitems.clear();
		new SafeThread() {
			@Override
			public void runSafe() {
				try {
					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					List<AreaList> childlist = areaListManger
							.findByParentId(diquid);
					for (int i = 0; i < childlist.size(); i++) {

						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("id", "" + childlist.get(i).getId());
						listItem.put("name", childlist.get(i).getName());
						listItem.put("parentid",
								"" + childlist.get(i).getParentId());
						items.add(listItem);
					}
					cityitems = items;
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * Same pattern as getChildren for the district level, reporting through message 2.
	 */
	public void getChildren2(final String diquid) {
		quitems.clear();
		new SafeThread() {
			@Override
			public void runSafe() {
				try {
					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					List<AreaList> childlist = areaListManger
							.findByParentId(diquid);
					for (int i = 0; i < childlist.size(); i++) {

						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("id", "" + childlist.get(i).getId());
						listItem.put("name", childlist.get(i).getName());
						listItem.put("parentid",
								"" + childlist.get(i).getParentId());
						items.add(listItem);
					}
					quitems = items;
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	SafeHandler handler = new SafeHandler() {
		@Override
		public void handleMessageSafe(Message msg) {

			// -1 shows a failure toast; 0, 1 and 2 each bind one level's list and wire the click
			// that advances the picker.
			switch (msg.what) {
			case -1:
				Toast.makeText(DataApplication.getApp(), "读取城市列表失败", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				SimpleAdapter adapter = new SimpleAdapter(AreaLocalActivity.this, provinceitems, R.layout.address_city_item, new String[] { "name" }, new int[] { R.id.tv_diqu });
				lv_province.setAdapter(adapter);
				lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// Clicking position 2 loads the children of provinceitems.get(2)'s id; the
						// city list appears only when message 1 arrives, after name and id are
						// recorded here.
						getChildren(provinceitems.get(arg2).get("id").toString());
						province = provinceitems.get(arg2).get("name").toString();
						provinceid = provinceitems.get(arg2).get("id").toString();
						city_text_pr.setText("" + province);
					}
				});
				break;
			case 1:

				SimpleAdapter adapter1 = new SimpleAdapter(AreaLocalActivity.this, cityitems, R.layout.address_city_item, new String[] { "name" }, new int[] { R.id.tv_diqu });
				lv_city.setAdapter(adapter1);
				lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						getChildren2(cityitems.get(arg2).get("id").toString());
						city = cityitems.get(arg2).get("name").toString();
						cityid = cityitems.get(arg2).get("id").toString();
						city_text_ci.setText("" + city);
					}
				});

				// Once city rows arrive, the province list collapses into its header, which shows
				// the chosen name.
				lv_province.setVisibility(View.GONE);
				tv_province.setVisibility(View.VISIBLE);
				tv_province.setText(province);

				lv_city.setVisibility(View.VISIBLE);
				break;

			case 2:
				SimpleAdapter adapter2 = new SimpleAdapter(AreaLocalActivity.this, quitems, R.layout.address_city_item, new String[] { "name" }, new int[] { R.id.tv_diqu });
				lv_qu.setAdapter(adapter2);
				lv_qu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

						Intent intent = new Intent();
						intent.putExtra("province", province);
						// Names are joined with no separator, so province A, city B and district C
						// give "ABC".
						intent.putExtra("mydiqu", province + city + quitems.get(arg2).get("name").toString());
						intent.putExtra("provinceid", provinceid);
						intent.putExtra("cityid", cityid);
						intent.putExtra("city", city);

						intent.putExtra("quid", quitems.get(arg2).get("id").toString());
						city_text_ar.setText("" + quitems.get(arg2).get("name").toString());
						// The caller receives code 14 with province, city and district names and
						// the three ids under provinceid, cityid and quid.
						AreaLocalActivity.this.setResult(14, intent);
						finish();
						overridePendingTransition(R.anim.login_in2, R.anim.login_out);
					}
				});

				// The city list collapses into its header and the district list takes its place.
				lv_city.setVisibility(View.GONE);
				tv_city.setVisibility(View.VISIBLE);
				tv_city.setText(city);
				lv_qu.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
}
