/*
 * Holds one swipe-menu button's settings; the list view reads them back through the
 * package-private getters when it builds a row's menu.
 */
package com.ixmevio.suzhou.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its background, width in pixels and icon.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private int width;
    private int icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    /**
     * The icon is kept as a resource id and resolved to a Drawable on each call; an id of 0 means
     * no icon and gives null.
     */
    Drawable getIcon() {
        return icon == 0 ? null : context.getResources().getDrawable(icon);
    }
}
