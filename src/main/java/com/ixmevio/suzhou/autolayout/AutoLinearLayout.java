package com.ixmevio.suzhou.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout used by the screens' layouts under this name. Its children keep the sizes the
 * layout gives them; rows that need screen-relative sizes go through
 * {@link com.ixmevio.suzhou.autolayout.utils.AutoUtils}.
 */
public class AutoLinearLayout extends LinearLayout {

    public AutoLinearLayout(Context context) {
        super(context);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
