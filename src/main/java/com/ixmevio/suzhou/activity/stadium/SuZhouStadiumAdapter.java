/*
 * Binds a list of SubStadiumEntry items to rows that show a venue image, title, visit count and
 * price model, reusing row views through a ViewHolder. The image URL is built by appending each
 * entry's getUrl() to a fixed file-host prefix, and loading uses the app's shared ImageLoader
 * options.
 */
package com.ixmevio.suzhou.activity.stadium;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.tihui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SuZhouStadiumAdapter extends BaseAdapter{

	/**
	 * Held by reference and not copied, so changes the caller makes to this list show after
	 * notifyDataSetChanged; a null list yields zero rows.
	 */
	List<SubStadiumEntry> subStadiumEntries;
	
	
	Context context;
	
	/**
	 * One holder field shared by every getView call; it is reassigned on each call and only refers
	 * to the row being bound.
	 */
	ViewHolder holder;
	
	public SuZhouStadiumAdapter(Context context,List<SubStadiumEntry> subStadiumEntries) {
		this.context=context;
		this.subStadiumEntries=subStadiumEntries;
	}
	
	@Override
	public int getCount() {
		return subStadiumEntries==null?0:subStadiumEntries.size();
	}

	@Override
	public Object getItem(int position) {
		return subStadiumEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the row id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView==null) {
			
			holder=new ViewHolder();
			
			convertView=LayoutInflater.from(context).inflate(R.layout.suzhou_stadium_item, null, false);
			
			holder.iv_suzhou_item_img=(ImageView) convertView.findViewById(R.id.iv_suzhou_item_img);
			holder.tv_suzhou_item_name=(TextView) convertView.findViewById(R.id.tv_suzhou_item_name);
			holder.tv_suzhou_item_visitor=(TextView) convertView.findViewById(R.id.tv_suzhou_item_visitor);
			holder.tv_suzhou_item_pricemodel=(TextView) convertView.findViewById(R.id.tv_suzhou_item_pricemodel);
			
			convertView.setTag(holder);
			
		}else {
			
			holder=(ViewHolder) convertView.getTag();
		}
		
		// The stored url is appended straight after the "/file" prefix, so it should begin with a
		// path separator.
		ImageLoader.getInstance().displayImage("http://www.venue.example/file"+subStadiumEntries.get(position).getUrl(), 
				holder.iv_suzhou_item_img, DataApplication.getApp().options);
		
		holder.tv_suzhou_item_name.setText(subStadiumEntries.get(position).getTitle());
		holder.tv_suzhou_item_visitor.setText("访问量:"+subStadiumEntries.get(position).getVisitor());
		holder.tv_suzhou_item_pricemodel.setText(subStadiumEntries.get(position).getPricemodel());
		return convertView;
	}

	static class ViewHolder{
		ImageView iv_suzhou_item_img;
		TextView tv_suzhou_item_name;
		TextView tv_suzhou_item_visitor;
		TextView tv_suzhou_item_pricemodel;
	}
}
