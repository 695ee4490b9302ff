/*
 * Adds a Context field to SafeAdapter for subclasses; the no-argument constructor leaves it null.
 */
package com.ixmevio.com179.adapter;

import android.content.Context;

import com.ixmevio.com179.base.SafeAdapter;

public abstract class SafeImgAdapter extends SafeAdapter{
	
	protected Context context;
	public SafeImgAdapter(){	
	}
	public SafeImgAdapter(Context context){		
		this.context = context;
	}
}
