/*
 * Shows a full-screen, swipeable gallery of photos passed in through the launching Intent, opening
 * at a chosen index. onCreate reads the start index ("id") and the image address array ("picUrl")
 * from the extras. It wraps the array in the inner pager adapter and hands that to the
 * PhotoViewPager. The adapter inflates one page per address and loads the picture into a zoomable
 * PhotoView. Tapping the photo or pressing back finishes the activity with the same zoom exit
 * animation.
 */
package com.ixmevio.com179.activity.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.suzhou.widget.PhotoViewPager;
import com.ixmevio.suzhou.widget.photoview.PhotoView;
import com.ixmevio.suzhou.widget.photoview.PhotoViewAttacher;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.xutils.x;

public class ViewPagerBlackActivity extends Activity {

    PhotoViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_black);
        pager = (PhotoViewPager) findViewById(R.id.viewPager_black);
        //接收图片传递过来的Index
        Intent intent = getIntent();
        // The Intent must carry extras; getInt returns 0 when "id" is absent, so the gallery then
        // opens on the first photo.
        int currentitem = intent.getExtras().getInt("id");
        //接收图片URL
        String[] picUrl = intent.getExtras().getStringArray("picUrl");
        // The adapter keeps this array itself, so "picUrl" must be present: a missing key gives
        // null and the pager fails when it asks for the page count.
        MyPagerAdapters adapters = new MyPagerAdapters(picUrl, ViewPagerBlackActivity.this);
        pager.setAdapter(adapters);
        // Called after setAdapter so the pager has pages to select; ViewPager clamps an index past
        // the end to the last page, e.g. 7 with 5 URLs shows page 4.
        pager.setCurrentItem(currentitem);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Placed right after finish so the zoom animations replace the default exit transition.
        overridePendingTransition(R.anim.houtui_zoomin, R.anim.houtui_zoomout);
        super.onBackPressed();
    }

    /**
     * Pager adapter with one page per array entry, where the returned page view is also the key
     * object the pager tracks.
     */
    class MyPagerAdapters extends PagerAdapter {

        private String[] images;

        private LayoutInflater inflater;
        Context context;

        /**
         * Leaves images and inflater unset; only the two-argument constructor prepares an adapter
         * the pager can use.
         */
        public MyPagerAdapters() {
            super();
        }

        public MyPagerAdapters(String[] images, Context context) {
            this.images = images;
            // Takes the inflater from the enclosing activity, not from the passed context.
            inflater = getLayoutInflater();
            this.context = context;
        }

        @Override
        public int getCount() {
            return images.length == 0 ? 0 : images.length;
        }

        /**
         * The object is the page view that instantiateItem returned, so removing it detaches that
         * page.
         */
        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            ((ViewPager) view).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without a parent; the view is attached to the pager container further down.
            View imageLayout = inflater.inflate(R.layout.pager_item, null);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.pager_item_pic);
            // Any entry containing "http" is loaded as given; anything else is treated as a path
            // under a fixed base address, e.g. "/a/b.jpg" becomes that base followed by
            // "/a/b.jpg".
            if (images[position].contains("http")) {
                Glide.with(ViewPagerBlackActivity.this)
                        .load(images[position])
                        .placeholder(R.drawable.replace)//显示加载过程中的一张图片
                        .error(R.drawable.replace)//显示加载失败时的一张图片
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)//不缓存到SDCard中
                        .centerCrop()
                        .priority(Priority.HIGH) //设置优先级
                        .crossFade()
                        .into(imageView);
                x.image().bind(imageView, images[position], DataApplication.getApp().imageOptions);
            } else {
                // Relative path: the same Glide options as above, with the base address prefixed.
                Glide.with(ViewPagerBlackActivity.this)
                        .load("http://www.imagehost.example/file" + images[position])
                        .placeholder(R.drawable.replace)//显示加载过程中的一张图片
                        .error(R.drawable.replace)//显示加载失败时的一张图片
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)//不缓存到SDCard中
                        .centerCrop()
                        .priority(Priority.HIGH) //设置优先级
                        .crossFade()
                        .into(imageView);
            }

            //点击关闭
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View tappedView, float x, float y) {
                    // A single tap on the photo closes the gallery just as the back button does.
                    ViewPagerBlackActivity.this.finish();
                    ViewPagerBlackActivity.this.overridePendingTransition(R.anim.houtui_zoomin,
                            R.anim.houtui_zoomout);
                }
            });

            // The pager expects instantiateItem to attach the page to the container itself before
            // returning it.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because the inflated page view is returned as its own key.
            return view == object;
        }
    }
}
