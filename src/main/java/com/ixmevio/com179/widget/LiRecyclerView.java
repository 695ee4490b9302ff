/*
 * A RecyclerView subclass that adds no behaviour of its own; each of its three constructors passes
 * its arguments straight to the matching RecyclerView constructor.
 */
package com.ixmevio.com179.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LiRecyclerView extends RecyclerView {


    public LiRecyclerView(Context context) {
        super(context);
    }

    public LiRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LiRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
