/*
 * setTabData rebuilds the row as TextViews of equal weight, each with a click handler that
 * captures its own position. The handlers compare that position with the shared currentTab field
 * to decide between select and reselect. updateTabs recolours every child from that field, after a
 * rebuild and after each new selection.
 */
package com.ixmevio.suzhou.widget.popmu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of equally wide text tabs (the filter bar of the list screens). Tapping a tab makes it
 * the current one and reports {@link OnTabSelectListener#onTabSelect(int)}; tapping the current
 * tab again reports {@link OnTabSelectListener#onTabReselect(int)}. The current tab is drawn in
 * green. {@link #setTabData(ArrayList)} may be called again to change titles; the current tab
 * stays.
 */
public class CommonTabLayout extends LinearLayout {

    private static final int SELECTED_COLOR = Color.parseColor("#57b631");
    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    private OnTabSelectListener listener;
    /**
     * Index of the green tab; it survives setTabData unless the new data has too few tabs.
     */
    private int currentTab;

    public CommonTabLayout(Context context) {
        super(context);
        init();
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // White is applied only when no background was set, so one given in layout XML is kept.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        removeAllViews();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < tabEntities.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            // Each title gets a trailing down-arrow to mark the tab as a drop-down.
            tab.setText(tabEntities.get(i).getTabTitle() + " ▾");
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setEllipsize(TextUtils.TruncateAt.END);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(0, pad, 0, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the current tab changes no state or colours; only onTabReselect is
                    // reported.
                    if (position == currentTab) {
                        if (listener != null) {
                            listener.onTabReselect(position);
                        }
                    } else {
                        // The colours are updated before the listener runs.
                        currentTab = position;
                        updateTabs();
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    }
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the index valid. For example, with tab 3 current and new data of 2 tabs, tab 0
        // becomes current. No listener call is made for this reset, and an empty list also gives
        // 0.
        if (currentTab >= tabEntities.size()) {
            currentTab = 0;
        }
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == currentTab ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }
}
