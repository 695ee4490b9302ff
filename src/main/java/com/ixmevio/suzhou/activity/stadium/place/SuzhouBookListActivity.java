/*
 * Shows a booking home screen that loads a field list from the server on a background thread and
 * parses the JSON response into a PlaceListEntry with Gson. Once loaded, it fills a grid with
 * category icons and a list with stadium fields on the UI thread. Tapping a grid cell opens a
 * category search screen with the icon id as "type". Tapping a list row opens the stadium place
 * screen with the field id and stadium id. The adapters and both click listeners read the same
 * parsed entry by position, so a view position maps directly onto an index in the entry's lists.
 * The header's right image opens a separate search screen.
 */
package com.ixmevio.suzhou.activity.stadium.place;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.myview.NoScrollListView;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.com179.view.NoScoGridView;
import com.ixmevio.suzhou.activity.stadium.StadiumPlaceActivity;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 类描述：苏州预订首页<br>
 */
public class SuzhouBookListActivity extends SafeActivity {
	/**
	 * Grid of category icons, filled from the entry's icon list after a successful load.
	 */
	NoScoGridView gvType;
	/**
	 * List of stadium fields, filled from the entry's stadiumField list.
	 */
	NoScrollListView lvNearly;
	/**
	 * Shown before the request starts and dismissed in the success, bad-status, bad-JSON and
	 * empty-response branches alike.
	 */
	private ProgressDialog mypdialog;
	/**
	 * Written on the worker thread before the UI runnable is posted, then read by both adapters
	 * and both click listeners.
	 */
	private PlaceListEntry placeListEntry;

	@Override
	protected void onCreateSafe(final Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.suzhou_place_search);
		gvType = (NoScoGridView) findViewById(R.id.gv_type);
		lvNearly = (NoScrollListView) findViewById(R.id.lv_nearly);
		mypdialog = DrawUtils.makeProgressDialog(this);
		setBarTitle("预订");
		getList();

		// The search image starts the search list screen without extras, independent of whether
		// the list data has loaded.
		mHeaderLayout.initRightImage(R.drawable.searchfriend,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SuzhouBookListActivity.this,
								SuzhouBookSearchListActivity.class);
						startActivity(intent);
					}
				});

	}

	/**
	 * Posts an empty parameter list and counts the response as success only when it is non-empty,
	 * parses as JSON and has a statusCode equal to ConsCode.SUCCESS. Any other outcome toasts a
	 * failure message via toastOnUI, and adapters and listeners are installed only on success.
	 */
	public void getList() {
		if (mypdialog != null) {
			mypdialog.show();
		}
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> data = new ArrayList<>();
				// Despite its name, url holds the response body text, which is parsed below by
				// JSONObject and again by Gson.
				String url = HttpUtils.post("http://sports.example/stadium/getFieldList", data, true);
				if (!StringUtils.isEmpty(url)) {
					// 创建一个json对象
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(url);
						// optInt yields 0 when statusCode is missing or not numeric, so such a
						// response passes only if SUCCESS happens to be 0.
						int status = jsonObject.optInt("statusCode");// 获取关键字
						// 判断是不是访问成功
						if (status == ConsCode.SUCCESS) {
								// 创建gson对象
								Gson gson = new Gson();
								// 绑定数据
								placeListEntry = gson.fromJson(
										url, PlaceListEntry.class);
								// Views may only be changed on the UI thread, so adapter setup,
								// dialog dismissal and listener wiring run inside this runnable.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										GrideAdapter countryAdapter = new GrideAdapter(
												placeListEntry);
										gvType.setAdapter(countryAdapter);
										ListAdapter listAdapter = new ListAdapter(
												placeListEntry);
										lvNearly.setAdapter(listAdapter);
										if (mypdialog != null) {
											mypdialog.dismiss();
										}
										gvType.setOnItemClickListener(new AdapterView.OnItemClickListener(){

											@Override
											public void onItemClick(AdapterView<?> parent, View view,
																	final int position, long id) {
												// Position indexes the icon list directly, matching
												// the grid adapter, whose cells are that list in
												// order.
												PlaceListEntry.IconBean iconBean=placeListEntry.getIcon().get(position);
												Intent intent = new Intent(SuzhouBookListActivity.this,
														SuzhouBookItemSearchListActivity.class);
												// The id is turned into a String by concatenating it
												// with an empty string, so the receiving screen must
												// read "type" as a String extra.
												intent.putExtra("type",""+iconBean.getId());
												startActivity(intent);
											}
										});

										lvNearly.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> parent, View view,
																	final int position, long id) {
												Intent intent = new Intent(SuzhouBookListActivity.this,
														StadiumPlaceActivity.class);
												// Position maps onto stadiumField.list in the same
												// order ListAdapter renders it.
												PlaceListEntry.StadiumFieldBean.ListBean   listBean= placeListEntry.getStadiumField().getList().get(position);
												// Both ids are sent as String extras in the same way
												// as "type" above.
												intent.putExtra("id",""+listBean.getId());
												intent.putExtra("stadium_id",""+listBean.getStadium_id());
												startActivity(intent);
											}
										});
									}
								});
						} else {
							ToastUtils.toastOnUI(SuzhouBookListActivity.this, "获取数据失败！！");
							if (mypdialog != null) {
								mypdialog.dismiss();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.toastOnUI(SuzhouBookListActivity.this, "获取数据失败！！");
						if (mypdialog != null) {
							mypdialog.dismiss();
						}
					}

				} else {
					ToastUtils.toastOnUI(SuzhouBookListActivity.this, "获取数据失败！！");
					if (mypdialog != null) {
						mypdialog.dismiss();
					}
				}

			}
		}.start();
	}

	/**
	 * getItem and getItemId return only the position, so callers index the entry's icon list
	 * themselves, as the grid click listener does.
	 */
	private class GrideAdapter extends BaseAdapter {
		PlaceListEntry placeListEntry;

		public GrideAdapter(PlaceListEntry placeListEntry) {

			this.placeListEntry = placeListEntry;
		}

		@Override
		public int getCount() {
			// A null icon list yields an empty grid rather than an exception.
			return placeListEntry.getIcon() != null ? placeListEntry.getIcon()
					.size() : 0;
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
			ViewHolders viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolders();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.search_main_item, null, false);
				viewHolder.gride_image = (ImageView) convertView.findViewById(R.id.tv_image);
				viewHolder.gride_text = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolders) convertView.getTag();
			}
			// The text color is set on every bind, so recycled cells pick it up too.
			viewHolder.gride_text.setTextColor(Color.BLACK);

			// A null name is shown as empty text so that a recycled cell does not keep the
			// previous label.
			if (placeListEntry.getIcon().get(position).getName()!=null){
				viewHolder.gride_text.setText(placeListEntry.getIcon().get(position).getName());
			} else {
				viewHolder.gride_text.setText("");
			}
			if (placeListEntry.getIcon().get(position).getIcon()!=null){
				x.image().bind(viewHolder.gride_image,
						placeListEntry.getIcon().get(position).getIcon(), DataApplication.getApp().imageOptions);
			}
			AutoUtils.auto(convertView);
			return convertView;
		}
	}

	/**
	 * Kept in the row's tag so that recycled grid cells skip the findViewById lookups.
	 */
	static class ViewHolders {
		ImageView gride_image;
		TextView gride_text;
	}

	/**
	 * Renders one row per entry in stadiumField.list, showing price, combined name, position and
	 * image.
	 */
	class ListAdapter extends BaseAdapter {
		PlaceListEntry placeListEntry;

		public ListAdapter(PlaceListEntry placeListEntry) {

			this.placeListEntry = placeListEntry;
		}

		@Override
		public int getCount() {
			// Only the inner list is null-checked, so getStadiumField() must be non-null once this
			// adapter is set.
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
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
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PlaceListEntry.StadiumFieldBean.ListBean platFormListBean = placeListEntry.getStadiumField().getList().get(position);

			// An empty or missing price shows "0.00元起"; a price of "35" shows "35元起".
			if (StringUtils.isEmpty(platFormListBean.getPrice())) {
				holder.tv_suzhou_list_item_visitor.setText("0.00元起");
			} else {
				holder.tv_suzhou_list_item_visitor.setText(platFormListBean.getPrice()+ "元起");
			}

			if (platFormListBean.getStadium_name()!=null){
				// The stadium name and field name are joined with no separator, so "A" and "B"
				// display as "AB".
				holder.tv_suzhou_list_item_name.setText(platFormListBean.getStadium_name()+platFormListBean.getName());
			}else{
				holder.tv_suzhou_list_item_name.setText(platFormListBean.getName());
			}
			// A null position clears the text so that a recycled row does not show the previous
			// location.
			if (platFormListBean.getPosition()!=null){
				holder.tv_suzhou_list_item_location.setText(platFormListBean.getPosition());
			} else {
				holder.tv_suzhou_list_item_location.setText("");
			}
			// The image is bound only when the URL is non-null; the loader takes DataApplication's
			// shared imageOptions.
			if (platFormListBean.getImgs()!=null){
				x.image().bind(holder.iv_suzhou_list_item_img, platFormListBean.getImgs(),
						DataApplication.getApp().imageOptions);
			}
			AutoUtils.auto(convertView);
			return convertView;
		}
	}

	/**
	 * Kept in the row's tag so that recycled list rows skip the five findViewById lookups.
	 */
	static class ViewHolder {
		ImageView iv_suzhou_list_item_img;
		ImageView iv_suzhou_list_item_coupons;
		TextView tv_suzhou_list_item_name;
		TextView tv_suzhou_list_item_visitor;
		TextView tv_suzhou_list_item_location;
	}
}
