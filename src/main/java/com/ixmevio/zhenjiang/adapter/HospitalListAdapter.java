/*
 * Binds HospitalBean rows to hospital_item views, reusing each inflated row through a ViewHolder
 * stored as its tag. Tapping a row's book text starts BookActivity for that hospital's id and
 * name. setData swaps the backing list and redraws.
 */
package com.ixmevio.zhenjiang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.activity.fitness.BookActivity;
import com.ixmevio.zhenjiang.bean.HospitalBean;
import com.ixmevio.zhenjiang.utils.ImageLoadUtil;

import java.util.List;

public class HospitalListAdapter extends BaseAdapter
{
	public Context contexts;
	public List<HospitalBean> listitems;
	
	public HospitalListAdapter(Context context, List<HospitalBean> data)
	{
		this.contexts = context;
		this.listitems = data;
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to it show on the next redraw.
	 */
	public void setData(List<HospitalBean> data)
	{
		listitems = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view asks for no items.
		return listitems == null? 0 : listitems.size();
	}

	@Override
	public Object getItem(int position) {
		return listitems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only new rows are inflated and autosized; recycled rows reuse the holder saved as their
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(contexts).inflate(R.layout.hospital_item, null, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.equipment_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.equipment_name);
			holder.location = (TextView) convertView.findViewById(R.id.equipment_location);
			holder.book = (TextView) convertView.findViewById(R.id.book);
			
			convertView.setTag(holder);
			AutoUtils.autoSize(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final HospitalBean listBean = listitems.get(position);
		
		holder.name.setText(listBean.getName());
		holder.location.setText(listBean.getLocation());
		
		ImageLoadUtil.loadImage(listBean.getPic(), holder.avatar);
		
		// The listener is replaced on every bind, so a recycled row books the hospital now shown
		// in it, captured through the final listBean.
		holder.book.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contexts.startActivity(BookActivity.generateIntent(contexts, listBean.getId(), listBean.getName()));
			}
		});
		
		return convertView;
	}
	
	class ViewHolder
	{
		ImageView avatar;
		TextView name;
		TextView location;
		TextView book;
	}
}
