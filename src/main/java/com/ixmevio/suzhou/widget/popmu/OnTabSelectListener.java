package com.ixmevio.suzhou.widget.popmu;

/**
 * Told when a tab of a {@link CommonTabLayout} is tapped.
 */
public interface OnTabSelectListener {

    /** Another tab than the current one was tapped; it is now the current tab. */
    void onTabSelect(int position);

    /** The current tab was tapped again. */
    void onTabReselect(int position);
}
