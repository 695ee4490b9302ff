package com.ixmevio.com179.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixmevio.com179.util.HttpUtils;

/**
 * Subclasses implement getViewSafe; any Exception or Error it throws is reported, and the row view
 * becomes an empty placeholder view.
 */
public abstract class SafeAdapter extends BaseAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try {
			return getViewSafe(position,convertView,parent);
		}  catch (Exception e) {
			HttpUtils.reportException(e);
		} catch (Error e){
			HttpUtils.reportException(e);
		}
		
		return new View(parent.getContext());
	}

	protected abstract View getViewSafe(int position, View convertView, ViewGroup parent);

}
