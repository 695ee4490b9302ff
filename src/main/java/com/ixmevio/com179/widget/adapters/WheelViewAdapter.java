/*
 * Contract for a wheel adapter: item count, a view per index or an empty view (either may reuse
 * cachedView), plus data-change observer registration.
 */
package com.ixmevio.com179.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View cachedView, ViewGroup parent);

	View getEmptyItem(View cachedView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
