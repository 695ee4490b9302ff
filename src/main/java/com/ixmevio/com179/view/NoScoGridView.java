package com.ixmevio.com179.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures to the full height of all its rows, so it can sit inside a ScrollView
 * and show every cell without scrolling itself.
 */
public class NoScoGridView extends GridView {

    public NoScoGridView(Context context) {
        super(context);
    }

    public NoScoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
