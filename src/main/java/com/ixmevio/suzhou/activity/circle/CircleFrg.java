/*
 * Hosts the circle section: a ViewPager of child fragments under a two-tab ScllorTabView, plus
 * search, add and title actions. A logged-in user gets two pages, AllCircleFra and MyCircleFra,
 * with the tab strip and header row visible; otherwise only AllCircleFra is shown and the tabs are
 * hidden. onCreate builds the pager from the login state and titleVisible rebuilds it for the
 * current state. Both adapter kinds take their id generation from the shared pagerGeneration
 * counter, so each rebuild gets fresh fragments instead of pages left in the child
 * FragmentManager.
 */
package com.ixmevio.suzhou.activity.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.activity.tihuimatch.TihuiMatchMainActivity;
import com.ixmevio.suzhou.widget.ScllorTabView;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 稥州圈子主fra
 */
public class CircleFrg extends Fragment implements View.OnClickListener {
    private View view;
    public ViewPager vp_main;

    public ScllorTabView scllorTabView;
    private TextView tv_my_circle;
    private TextView tv_all_circle;
    private ImageView iv_suzhou_circle_search;                 //搜索按钮icon
    private ImageView iv_suzhou_circle_add;//圈子添加button

    private LinearLayout ll_all;
    private LinearLayout ll_my;

    private LinearLayout ll_suzhou_circle;
    // Counts the adapters built, so each rebuild gets its own page tags in the FragmentManager.
    private int pagerGeneration;
    /**
     * Returns the view built in onCreate, which the fragment lifecycle runs before this method.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(getActivity(), R.layout.new_circle_main, null);

        scllorTabView = (ScllorTabView) view.findViewById(R.id.scllorTabView);

        TextView circletirle = (TextView) view.findViewById(R.id.circletirle);
        circletirle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TihuiMatchMainActivity.class));
            }
        });

        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);

        iv_suzhou_circle_search = (ImageView) view.findViewById(R.id.iv_suzhou_circle_search);
        iv_suzhou_circle_add = (ImageView) view.findViewById(R.id.iv_suzhou_circle_add);
        ll_suzhou_circle = (LinearLayout) view.findViewById(R.id.ll_suzhou_circle);

        iv_suzhou_circle_search.setOnClickListener(this);

        ll_my = (LinearLayout) view.findViewById(R.id.ll_my);


        vp_main = (ViewPager) view.findViewById(R.id.vp_main);


        tv_my_circle = (TextView) view.findViewById(R.id.tv_my_circle);
        tv_all_circle = (TextView) view.findViewById(R.id.tv_all_circle);

        ll_all.setOnClickListener(this);
        ll_my.setOnClickListener(this);

        iv_suzhou_circle_add.setOnClickListener(this);
        // Two tabs to match the two pages of the logged-in adapter, with the first one selected.
        scllorTabView.setTabNum(2);

        scllorTabView.setCurrentNum(0);

        scllorTabView.setSelectedColor(Color.parseColor("#57b631"), Color.parseColor("#ffffff"));

        // The pager's content follows login state: the logged-in branch shows two pages and keeps
        // one neighbouring page alive off screen, the other a single page with no tab strip.
        if (!LocalUtils.isSuZhouUserLogin()) {
            ll_suzhou_circle.setVisibility(View.GONE);
            scllorTabView.setVisibility(View.GONE);
            MyAdapter2 adapter = new MyAdapter2(getChildFragmentManager());
            vp_main.setAdapter(adapter);
        } else {
            ll_suzhou_circle.setVisibility(View.VISIBLE);
            scllorTabView.setVisibility(View.VISIBLE);
            MyAdapter adapter = new MyAdapter(getChildFragmentManager());
            vp_main.setAdapter(adapter);
            vp_main.setOffscreenPageLimit(1);
            vp_main.addOnPageChangeListener(new MyPageListen());
        }
    }

    /**
     * Rebuilds the pager for the current login state, moving the tab back to the first page when
     * logged in; the new adapter's generation means the pager asks getItem for new fragments
     * rather than reattaching the previous ones.
     */
    public void titleVisible() {
        if (LocalUtils.isSuZhouUserLogin()) {
            ll_suzhou_circle.setVisibility(View.VISIBLE);
            scllorTabView.setVisibility(View.VISIBLE);
            scllorTabView.setCurrentNum(0);
            MyAdapter adapter = new MyAdapter(getChildFragmentManager());
            vp_main.setAdapter(adapter);
            vp_main.addOnPageChangeListener(new MyPageListen());
        } else {
            ll_suzhou_circle.setVisibility(View.GONE);
            scllorTabView.setVisibility(View.GONE);
            MyAdapter2 adapter = new MyAdapter2(getChildFragmentManager());
            vp_main.setAdapter(adapter);
            vp_main.addOnPageChangeListener(new MyPageListen());
        }
    }

    /**
     * Logged-in pager: page 0 is a new AllCircleFra and page 1 a new MyCircleFra, both created
     * when the adapter is built.
     */
    class MyAdapter extends FragmentPagerAdapter {
        List<Fragment> list = new ArrayList<>();
        private final int generation = pagerGeneration++;

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter finds an existing page by a tag built from this id; the
            // generation fills the high 32 bits and the position the low ones, so generation 2,
            // position 1 gives 8589934593, unlike any id from generations 0 or 1.
            return ((long) generation << 32) + position;
        }

        public MyAdapter(FragmentManager fm) {
            super(fm);
            AllCircleFra allCircleFra =new AllCircleFra();
            list.add(allCircleFra);
            MyCircleFra myCircleFra = new MyCircleFra();
            list.add(myCircleFra);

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
     * Logged-out pager with the single AllCircleFra page; it draws from the same counter as
     * MyAdapter, so ids never repeat across the two kinds.
     */
    public class MyAdapter2 extends FragmentPagerAdapter {
        List<Fragment> list = new ArrayList<>();
        private final int generation = pagerGeneration++;

        @Override
        public long getItemId(int position) {
            return ((long) generation << 32) + position;
        }

        public MyAdapter2(FragmentManager fm) {
            super(fm);
            AllCircleFra allCircleFra =new AllCircleFra();
            list.add(allCircleFra);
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


    @Override
    public void onClick(View view) {
        // One listener serves search, add and the two tab labels; the tab labels only move the
        // pager.
        switch (view.getId()) {
            case R.id.iv_suzhou_circle_search:
                Intent intent2 = new Intent(getActivity(), SuzhouCircleSearchActivity.class);
                getActivity().startActivity(intent2);
                break;
            case R.id.iv_suzhou_circle_add:
                // Adding a circle needs login: without it a toast is shown and the login screen
                // opens with WhereToLogin set; otherwise the add screen starts through the host
                // activity with request code 1001, so the activity rather than this fragment
                // receives its result.
                if (!LocalUtils.isSuZhouUserLogin()) {
                    ToastUtils.toast(getActivity(), getString(R.string.need_login_tip));
                    Intent intent = new Intent(getActivity(), SuzhouLoginActivity.class);
                    intent.putExtra("WhereToLogin", "topicmain");
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SuzhouCircleAddActivity.class);
                    getActivity().startActivityForResult(intent, 1001);
                }
                break;
            case R.id.ll_all:
                vp_main.setCurrentItem(0);
                break;
            case R.id.ll_my:
                // With the single-page adapter there is no page 1, and the ViewPager stays on page
                // 0.
                vp_main.setCurrentItem(1);
                break;
        }
    }

    class MyPageListen implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Moves the tab indicator by position plus fraction during swipes and highlights the
            // label for position; halfway from page 0 to 1, position is still 0, so the all
            // circles label stays highlighted.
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
