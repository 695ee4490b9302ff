package com.ixmevio.suzhou.widget.popmu;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down panel of a {@link DropDownLayout}: it hosts one Fragment per tab and shows one of
 * them at a time. Hidden until {@link DropDownLayout#showMenuAt(int)} opens it.
 * {@link #setFragmentManager(FragmentManager)} must come before {@link #bindFragments(List)}.
 */
public class MenuLayout extends FrameLayout {

    private FragmentManager fragmentManager;
    private final List<Fragment> fragments = new ArrayList<>();

    public MenuLayout(Context context) {
        super(context);
        init();
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        setClickable(true);
        setVisibility(GONE);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** Adds the fragments into this panel, all hidden; fragment i belongs to tab i. */
    public void bindFragments(List<Fragment> fragments) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : this.fragments) {
            transaction.remove(fragment);
        }
        this.fragments.clear();
        this.fragments.addAll(fragments);
        for (Fragment fragment : fragments) {
            transaction.add(getId(), fragment);
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /** Shows the fragment of tab {@code position} and opens the panel. */
    void show(int position) {
        if (fragmentManager == null || position < 0 || position >= fragments.size()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == position) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commitAllowingStateLoss();
        setVisibility(VISIBLE);
    }

    void dismiss() {
        setVisibility(GONE);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }
}
