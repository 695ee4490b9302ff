/*
 * Pages are built on demand by BannerAdapter from the shared items list. setImages rebuilds the
 * dots and the adapter, jumps to page 0 and starts autoplay. Autoplay is a Runnable that reposts
 * itself on a main-thread Handler. startAutoPlay always removes any pending post before posting,
 * so at most one is queued, and it posts only while attached with more than one item and a
 * positive delay. The page listener keeps the dots in step, pauses autoplay while the user drags
 * and restarts it once scrolling is idle.
 */
package com.ixmevio.suzhou.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: a ViewPager of images with a row of dots and automatic paging every
 * {@link #setDelayTime(int)} ms (paused while touched). Images are loaded through the
 * {@link OnLoadImageListener} passed to {@link #setImages(List, OnLoadImageListener)}, or by Glide
 * when the items are URL strings and no listener is given. Click positions are 1-based: the first
 * image reports 1.
 */
public class Banner extends FrameLayout {

    /** Indicator style with round dots (the only style used). */
    public static final int CIRCLE_INDICATOR = 1;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    /**
     * Read by both the adapter and the autoplay Runnable; replaced only in setImages.
     */
    private final List<Object> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnLoadImageListener imageLoader;
    private OnBannerClickListener bannerClickListener;
    private int delayTime = 2000;
    /**
     * Set by the attach and detach callbacks; it stops setImages from starting autoplay before the
     * view is in a window.
     */
    private boolean attached;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (items.size() > 1) {
                // Wraps around: with 3 items, page 2 goes to (2 + 1) % 3 = 0, animating back to
                // the first image. The Runnable reposts itself only while there is more than one
                // item.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % items.size(), true);
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(8);
        indicator.setPadding(pad, pad, pad, pad);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A smooth scroll started by autoplay also ends in IDLE. startAutoPlay then
                // removes the Runnable's own repost and posts again, so the delay counts from the
                // end of the scroll and only one post stays queued.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stopAutoPlay();
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    startAutoPlay();
                }
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** 1 shows round dots; any other value hides the indicator. */
    public void setBannerStyle(int bannerStyle) {
        indicator.setVisibility(bannerStyle == CIRCLE_INDICATOR ? VISIBLE : GONE);
    }

    /** Where the dots sit along the bottom: 5 left, 6 centre, 7 right. */
    public void setIndicatorGravity(int type) {
        // Type 5 maps to LEFT and 7 to RIGHT; any other value centres the dots.
        int horizontal = type == 5 ? Gravity.LEFT : type == 7 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        // The cast holds because the constructor added the indicator with
        // FrameLayout.LayoutParams.
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | horizontal;
        indicator.setLayoutParams(lp);
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.bannerClickListener = listener;
    }

    /** Shows these items, one page each, starting with the first. */
    public void setImages(List<?> images, OnLoadImageListener imageLoader) {
        this.imageLoader = imageLoader;
        // The caller's list is copied into items, so later changes to it do not reach the pager; a
        // null list leaves the banner empty.
        items.clear();
        if (images != null) {
            items.addAll(images);
        }
        indicator.removeAllViews();
        // Each dot is 6 dp square, with 3 dp margins on both sides, so neighbouring dots sit 6 dp
        // apart.
        int size = dp(6);
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            indicator.addView(dot, lp);
        }
        // A fresh adapter makes the ViewPager drop its old pages and build new ones from the new
        // items.
        viewPager.setAdapter(new BannerAdapter());
        // Jumps to page 0 without animation.
        viewPager.setCurrentItem(0, false);
        updateIndicator();
        startAutoPlay();
    }

    private void updateIndicator() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Each dot gets a new oval drawable: white for the current page and translucent white
            // for the rest.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private void startAutoPlay() {
        handler.removeCallbacks(autoPlay);
        // Removing first means repeated calls from setImages, attach and IDLE never stack extra
        // Runnables.
        if (attached && items.size() > 1 && delayTime > 0) {
            handler.postDelayed(autoPlay, delayTime);
        }
    }

    private void stopAutoPlay() {
        handler.removeCallbacks(autoPlay);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is cleared before the stop, so a later IDLE state cannot restart autoplay while
        // detached.
        attached = false;
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's ImageView itself as the key, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Object item = items.get(position);
            if (imageLoader != null) {
                // A given listener always wins. Without one, only String items are loaded (by
                // Glide); other item types leave the page blank.
                imageLoader.OnLoadImage(imageView, item);
            } else if (item instanceof String) {
                Glide.with(getContext()).load((String) item).into(imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerClickListener != null) {
                        // The 0-based adapter position is turned into the 1-based position the
                        // click interface promises.
                        bannerClickListener.OnBannerClick(v, position + 1);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view, so removing it from the container frees the page.
            container.removeView((View) object);
        }
    }

    public interface OnLoadImageListener {
        void OnLoadImage(ImageView view, Object item);
    }

    public interface OnBannerClickListener {
        /** @param position 1-based: the first image is 1 */
        void OnBannerClick(View view, int position);
    }
}
