/*
 * Two-page "my matches" screen: a ViewPager holds joined matches at page 0 and focused matches at
 * page 1, under two text labels and a ScllorTabView indicator. Scrolling the pager moves the
 * indicator and recolours the labels, and tapping a label jumps to its page. tv_join belongs to
 * page 0 and tv_create to page 1.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.widget.ScllorTabView;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛事相关
 * 我的 赛事页面
 */
public class TihuiMyMatchActivity extends SuZhouSafeActivity implements View.OnClickListener {


    private ScllorTabView scllorTabView;
    private TextView tv_create;
    private TextView tv_join;
    private ViewPager vp_main;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_mymatch_layout);
        scllorTabView = (ScllorTabView) findViewById(R.id.scllorTabView);
        // Two tabs, matching the two fragments added in MyPageAdapter.
        scllorTabView.setTabNum(2);
        scllorTabView.setCurrentNum(0);
        // Green marks the selected state, paired with white.
        scllorTabView.setSelectedColor(Color.parseColor("#57b631"),Color.parseColor("#ffffff"));
        vp_main = (ViewPager) findViewById(R.id.vp_main);
        tv_join = (TextView) findViewById(R.id.tv_join);
        tv_create = (TextView) findViewById(R.id.tv_create);
        tv_create.setOnClickListener(TihuiMyMatchActivity.this);
        tv_join.setOnClickListener(TihuiMyMatchActivity.this);
        setBarTitle("我的赛事");
        MyPageAdapter myPageAdapter = new MyPageAdapter(getSupportFragmentManager());
        vp_main.setAdapter(myPageAdapter);
        vp_main.setOnPageChangeListener(new MyPageListen());

    }

    /**
     * Both fragments are created once in the constructor and the same instances are returned by
     * getItem. Their order in the list sets the page index.
     */
    class MyPageAdapter extends FragmentPagerAdapter {
        List<Fragment> list = new ArrayList<>();

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
            //我参与的赛事
            list.add(new JoinedMatchPage());
            list.add(new FocusedMatchPage());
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


    class MyPageListen implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Colours follow the left page index reported during a drag. While dragging from page
            // 0 toward page 1, position stays 0, so tv_join stays green until page 1 is fully
            // reached.
            scllorTabView.setOffset(position, positionOffset);
            if (position==0){
                tv_join.setTextColor(Color.parseColor("#57b631"));
                tv_create.setTextColor(Color.parseColor("#000000"));
            }else {
                tv_join.setTextColor(Color.parseColor("#000000"));
                tv_create.setTextColor(Color.parseColor("#57b631"));
            }
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onClick(View v) {
        // tv_create switches to page 1 (focused matches) and tv_join to page 0 (joined matches).
        switch (v.getId()) {
            case R.id.tv_create:
                vp_main.setCurrentItem(1);
                break;
            case R.id.tv_join:
                vp_main.setCurrentItem(0);
                break;
            default:
                break;
        }
    }
}
