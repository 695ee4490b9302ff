/*
 * Screen titled 圈子 with search and add-circle icons above a ViewPager of circle lists. A
 * logged-out user gets a single AllCircleFra page with the tab strip hidden, while a logged-in
 * user gets two pages, AllCircleFra then MyCircleFra, with a ScllorTabView indicator and two tab
 * labels kept in step by MyPageListen. Adding a circle needs a login: without one the user is sent
 * to SuzhouLoginActivity with WhereToLogin set to topicmain, otherwise SuzhouCircleAddActivity is
 * started for result with request code 1001.
 */
package com.ixmevio.suzhou.activity.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.widget.ScllorTabView;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

public class TihuiCircleListActivity extends SuZhouSafeActivity implements View.OnClickListener {
    private LinearLayout ll_my, ll_all, ll_suzhou_circle;
    private TextView tv_my_circle, tv_all_circle;
    private ImageView iv_suzhou_circle_add, iv_suzhou_circle_search;
    public ViewPager vp_main;
    public ScllorTabView scllorTabView;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.new_circle_main);
        setBarTitle("圈子");
        // Header icons: the first listener opens search, the second checks login before adding a
        // circle, the same flow onClick uses for the in-layout icons.
        mHeaderLayout.initRightdoubleImage(R.drawable.suzhou_circle_search, R.drawable.circle_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TihuiCircleListActivity.this, SuzhouCircleSearchActivity.class);
                startActivity(intent);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LocalUtils.isSuZhouUserLogin()) {
                    ToastUtils.toast(TihuiCircleListActivity.this, getString(R.string.need_login_tip));
                    Intent intent = new Intent(TihuiCircleListActivity.this, SuzhouLoginActivity.class);
                    intent.putExtra("WhereToLogin", "topicmain");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(TihuiCircleListActivity.this, SuzhouCircleAddActivity.class);
                    startActivityForResult(intent, 1001);

                }
            }
        });
        scllorTabView = (ScllorTabView) findViewById(R.id.scllorTabView);
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        iv_suzhou_circle_search = (ImageView) findViewById(R.id.iv_suzhou_circle_search);
        iv_suzhou_circle_add = (ImageView) findViewById(R.id.iv_suzhou_circle_add);
        ll_suzhou_circle = (LinearLayout) findViewById(R.id.ll_suzhou_circle);
        iv_suzhou_circle_search.setOnClickListener(this);
        ll_my = (LinearLayout) findViewById(R.id.ll_my);
        vp_main = (ViewPager) findViewById(R.id.vp_main);
        tv_my_circle = (TextView) findViewById(R.id.tv_my_circle);
        tv_all_circle = (TextView) findViewById(R.id.tv_all_circle);
        ll_all.setOnClickListener(this);
        ll_my.setOnClickListener(this);
        iv_suzhou_circle_add.setOnClickListener(this);
        // Two tabs, starting on index 0.
        scllorTabView.setTabNum(2);
        scllorTabView.setCurrentNum(0);
        scllorTabView.setSelectedColor(Color.parseColor("#57b631"), Color.parseColor("#ffffff"));

        // Login is checked once here, so logging in while this screen is open does not add the
        // second page until it is created again.
        if (!LocalUtils.isSuZhouUserLogin()) {
            ll_suzhou_circle.setVisibility(View.GONE);
            scllorTabView.setVisibility(View.GONE);
            MyAdapter2 adapter = new MyAdapter2(getSupportFragmentManager());
            vp_main.setAdapter(adapter);


        } else {
            ll_suzhou_circle.setVisibility(View.VISIBLE);
            scllorTabView.setVisibility(View.VISIBLE);
            MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
            vp_main.setAdapter(adapter);
            // With two pages, a limit of 1 keeps both fragments alive while either is shown.
            vp_main.setOffscreenPageLimit(1);
            vp_main.addOnPageChangeListener(new MyPageListen());

        }
    }


    @Override
    public void onClick(View view) {
        // Tab labels map to pager indices: ll_all to 0, ll_my to 1.
        switch (view.getId()) {
            case R.id.iv_suzhou_circle_search:
                Intent intent2 = new Intent(this, SuzhouCircleSearchActivity.class);
                startActivity(intent2);
                break;
            case R.id.iv_suzhou_circle_add:
                if (!LocalUtils.isSuZhouUserLogin()) {
                    ToastUtils.toast(this, getString(R.string.need_login_tip));
                    Intent intent = new Intent(this, SuzhouLoginActivity.class);
                    intent.putExtra("WhereToLogin", "topicmain");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, SuzhouCircleAddActivity.class);
                    startActivityForResult(intent, 1001);
                }
                break;
            case R.id.ll_all:
                vp_main.setCurrentItem(0);
                break;
            case R.id.ll_my:
                vp_main.setCurrentItem(1);
                break;
        }

    }

    /**
     * Logged-out pager holding only an AllCircleFra page.
     */
    public class MyAdapter2 extends FragmentPagerAdapter {
        List<Fragment> list = new ArrayList<>();

        public MyAdapter2(FragmentManager fm) {
            super(fm);
            list.add(new AllCircleFra());
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    /**
     * Logged-in pager: index 0 AllCircleFra, index 1 MyCircleFra, matching ll_all and ll_my in
     * onClick. The fragments are made once in the constructor and returned by position.
     */
    class MyAdapter extends FragmentPagerAdapter {
        List<Fragment> list = new ArrayList<>();

        public MyAdapter(FragmentManager fm) {
            super(fm);
            list.add(new AllCircleFra());
            list.add(new MyCircleFra());
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }


    /**
     * Moves the tab indicator with the swipe and colours the label of the page at the left edge of
     * the swipe green and the other black.
     */
    class MyPageListen implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset runs from 0 to 1 across a swipe, e.g. halfway from page 0 to page 1
            // is position 0 with offset 0.5, so the first label stays green until page 1 is
            // reached.
            scllorTabView.setOffset(position, positionOffset);
            if (position == 0) {
                tv_all_circle.setTextColor(Color.parseColor("#57b631"));
                tv_my_circle.setTextColor(Color.parseColor("#000000"));
            } else {
                tv_all_circle.setTextColor(Color.parseColor("#000000"));
                tv_my_circle.setTextColor(Color.parseColor("#57b631"));
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
