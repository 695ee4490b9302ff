/*
 * Shows a club's honor roll as three swipeable pages (day, week and month rankings) under a fixed
 * tab strip. onCreateSafe reads clubId and son_id from the launching intent. initCon then builds
 * the title list and the pager adapter, whose constructor hands both ids to each ranking fragment.
 * Only after that does inirtTab link the tabs to the pager, which takes its tab labels from the
 * adapter's page titles.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.tihuiclub.page.TihuiClubDayRankFra;
import com.ixmevio.suzhou.activity.tihuiclub.page.TihuiClubMonthRankFra;
import com.ixmevio.suzhou.activity.tihuiclub.page.TihuiClubWeekRankFra;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

public class TihuiClubRankListActivity extends SuZhouSafeActivity{

    private TabLayout mTabTl;
    private List<String> titles;
    private ViewPager vp_content;

    private String clubId;
    private String son_id;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_club_rank_layout);
        setBarTitle("俱乐部光荣榜");
        Intent intent=getIntent();
        // Both ids must be read before initCon runs, because the adapter constructor passes them
        // into the fragments when it creates them.
        clubId=intent.getStringExtra("clubId");
        son_id=intent.getStringExtra("son_id");
        mTabTl = (TabLayout)findViewById(R.id.tl_tab);
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        initCon();
        // Runs after initCon so the pager already has its adapter when the tabs are linked, since
        // the tabs are built from that adapter's pages.
        inirtTab();

    }

    private void inirtTab() {
        mTabTl.setTabMode(TabLayout.MODE_FIXED);
        mTabTl.setTabTextColors(
                ContextCompat.getColor(this, R.color.black),
                ContextCompat.getColor(this, R.color.bt_login_nor));
        //给Tabs设置好Adapter
        mTabTl.setupWithViewPager(vp_content);

    }

    private void initCon() {
        //初始化各fragment
        titles = new ArrayList<>();
        titles.add("日排行榜");
        titles.add("周排行榜");
        titles.add("月排行榜");
        // A limit of 3 with only three pages keeps every ranking page alive once it has been
        // created, so switching tabs does not rebuild them.
        vp_content.setOffscreenPageLimit(3);
        vp_content.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
    }

    class MyPageAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<>();
        public MyPageAdapter(FragmentManager fm){
            super(fm);
            fragmentList.add(new TihuiClubDayRankFra(clubId,son_id));
            fragmentList.add(new TihuiClubWeekRankFra(clubId,son_id));
            fragmentList.add(new TihuiClubMonthRankFra(clubId,son_id));
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles and fragments are kept in the same order, so position 0 is the day list with
            // the day label.
            return titles.get(position);
        }
    }
}
