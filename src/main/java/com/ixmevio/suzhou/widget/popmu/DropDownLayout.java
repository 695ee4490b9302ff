/*
 * Finds the MenuLayout lazily, on the first open or close. It searches this layout's subtree
 * depth-first, then the whole window's view tree. A dim mask is created only when the menu is a
 * direct child; it is inserted just below the menu, so it covers the content but not the panel.
 * showMenuAt and closeMenu toggle the mask and pass the call on to the menu.
 */
package com.ixmevio.suzhou.widget.popmu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Container of a list screen's content and its {@link MenuLayout} (put the MenuLayout after the
 * content, inside this layout). Opening a menu shows the panel over the content with a dim mask
 * below it; tapping the mask closes the menu.
 */
public class DropDownLayout extends FrameLayout {

    private MenuLayout menuLayout;
    private View mask;

    public DropDownLayout(Context context) {
        super(context);
    }

    public DropDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The found menu is cached. If none is found, the search is repeated on every later call.
     */
    private MenuLayout menuLayout() {
        if (menuLayout == null) {
            menuLayout = find(this);
            if (menuLayout == null && getRootView() instanceof ViewGroup) {
                menuLayout = find((ViewGroup) getRootView());
            }
            // The mask is made only for a menu placed directly in this layout, since it must share
            // a parent with it to sit beneath it.
            if (menuLayout != null && menuLayout.getParent() == this) {
                mask = new View(getContext());
                mask.setBackgroundColor(Color.parseColor("#80000000"));
                mask.setVisibility(GONE);
                mask.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeMenu();
                    }
                });
                // Inserting at the menu's index pushes the menu up one, so the mask is drawn above
                // earlier children (the content) and below the menu.
                addView(mask, indexOfChild(menuLayout),
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        return menuLayout;
    }

    /**
     * Depth-first, in child order; the first MenuLayout met is returned.
     */
    private static MenuLayout find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof MenuLayout) {
                return (MenuLayout) child;
            }
            if (child instanceof ViewGroup) {
                MenuLayout found = find((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the menu of tab {@code position}. */
    public void showMenuAt(int position) {
        MenuLayout menu = menuLayout();
        if (menu == null) {
            return;
        }
        // The mask is null when the menu lives outside this layout; the menu still opens, just
        // without dimming.
        if (mask != null) {
            mask.setVisibility(VISIBLE);
        }
        menu.show(position);
    }

    public void closeMenu() {
        MenuLayout menu = menuLayout();
        if (menu == null) {
            return;
        }
        if (mask != null) {
            mask.setVisibility(GONE);
        }
        menu.dismiss();
    }
}
