/*
 * Displays the user's orders in five swipeable pages, one fragment per order category, kept in
 * step with a row of five radio buttons and a ScllorTabView indicator. Checking a radio button
 * moves the ViewPager to the matching index. Swiping the pager calls onPageSelected, which checks
 * the matching button, while onPageScrolled moves the indicator and recolours the button text. The
 * activity publishes itself in a static field of ActivityUtil while alive. The four public string
 * lists start empty in onCreate and are not filled here.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.suzhou.widget.ScllorTabView;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

public class SuzhouMyOrderActivity extends FragmentActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {

    public RadioButton rb01;
    RadioButton rb02;
    RadioButton rb03;
    public RadioButton rb04;
    RadioButton rb05;
    private ScllorTabView scllorTabView;
    private Button bt_gosomewhere;

    private HeaderLayout mhHeaderLayout;
    public ViewPager vp_myorder_content;
    private RadioGroup rg_order_type;
    public List<String> pricenum;
    public List<String> idnum;
    public List<String> timenum;
    public List<String> titlenum;

    /**
     * Must run after setContentView, since findViewById searches the inflated layout;
     * onPageScrolled and onPageSelected dereference these five fields without null checks.
     */
    public void init() {
        rb01 = (RadioButton) findViewById(R.id.rb_01);
        rb02 = (RadioButton) findViewById(R.id.rb_02);
        rb03 = (RadioButton) findViewById(R.id.rb_03);
        rb04 = (RadioButton) findViewById(R.id.rb_04);
        rb05 = (RadioButton) findViewById(R.id.rb_05);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suzhou_myorder);
        init();
        // Exposes this instance to other code through a static field; onDestroy clears it again.
        ActivityUtil.suzhouMyOrderActivity = this;
        bt_gosomewhere = (Button) findViewById(R.id.bt_gosomewhere);
        rg_order_type = (RadioGroup) findViewById(R.id.rg_order_type);
        vp_myorder_content = (ViewPager) findViewById(R.id.vp_myorder_content);
        scllorTabView = (ScllorTabView) findViewById(R.id.scllorTabView);
        // The count of five must match the five radio buttons and the five fragments in
        // OrderListAdapter; adding a tab means changing all three.
        scllorTabView.setTabNum(5);
        scllorTabView.setCurrentNum(0);
        mhHeaderLayout = (HeaderLayout) findViewById(R.id.default_header);
        mhHeaderLayout.setBarTitle("我的订单");
        mhHeaderLayout.bindBackEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scllorTabView.setSelectedColor(
                Color.parseColor("#57b631"), Color.parseColor("#ffffff")
        );
        pricenum = new ArrayList<>();
        idnum = new ArrayList<>();
        timenum = new ArrayList<>();
        titlenum = new ArrayList<>();
        bt_gosomewhere.setOnClickListener(this);
        // Done before the listener is attached and before the adapter is set, so this initial
        // check does not call setCurrentItem; the pager starts at page 0 anyway.
        rg_order_type.check(R.id.rb_01);
        rg_order_type
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Maps button ids to pager indices 0 to 4, and ignores any other id. The
                        // loop with onPageSelected stops because re-checking an already checked
                        // button or selecting the current page fires no further callback.
                        switch (checkedId) {
                            case R.id.rb_01:
                                vp_myorder_content.setCurrentItem(0);
                                break;
                            case R.id.rb_02:
                                vp_myorder_content.setCurrentItem(1);
                                break;
                            case R.id.rb_03:
                                vp_myorder_content.setCurrentItem(2);
                                break;
                            case R.id.rb_04:
                                vp_myorder_content.setCurrentItem(3);
                                break;
                            case R.id.rb_05:
                                vp_myorder_content.setCurrentItem(4);
                                break;
                            default:

                                break;
                        }
                    }
                });
        OrderListAdapter orderListAdapter = new OrderListAdapter(
                getSupportFragmentManager());
        vp_myorder_content.setAdapter(orderListAdapter);
        // A limit of 4 with five pages keeps every fragment alive, so switching tabs never
        // destroys and recreates a page's views.
        vp_myorder_content.setOffscreenPageLimit(4);
        vp_myorder_content.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Builds all five fragments once, in the constructor, in the same order as the radio buttons.
     * FragmentPagerAdapter asks getItem only for pages not already held by the FragmentManager.
     */
    private class OrderListAdapter extends FragmentPagerAdapter {
        List<Fragment> list;

        public OrderListAdapter(FragmentManager fm) {
            super(fm);
            list = new ArrayList<Fragment>();
            list.add(new AllOrderFrg());
            list.add(new NotPayFrg());
            list.add(new NotSpendFrg());
            list.add(new ToEvaluateFrg());
            list.add(new UnsubscribeFrg());
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 4 would throw, but the pager only asks for indices below
            // getCount.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Position is the page at the left of the scroll and positionOffset is the fraction toward
        // the next one; halfway from page 1 to page 2 gives position 1 and offset 0.5.
        scllorTabView.setOffset(position, positionOffset);
        // Colours follow the left page, so during a swipe from page 1 to page 2 button two stays
        // green until the scroll reaches page 2 and position becomes 2.
        switch (position) {
            case 0:
                rb01.setTextColor(Color.parseColor("#57b631"));
                rb02.setTextColor(Color.parseColor("#000000"));
                rb03.setTextColor(Color.parseColor("#000000"));
                rb04.setTextColor(Color.parseColor("#000000"));
                rb05.setTextColor(Color.parseColor("#000000"));
                break;
            case 1:
                rb01.setTextColor(Color.parseColor("#000000"));
                rb02.setTextColor(Color.parseColor("#57b631"));
                rb03.setTextColor(Color.parseColor("#000000"));
                rb04.setTextColor(Color.parseColor("#000000"));
                rb05.setTextColor(Color.parseColor("#000000"));
                break;
            case 2:
                rb01.setTextColor(Color.parseColor("#000000"));
                rb02.setTextColor(Color.parseColor("#000000"));
                rb03.setTextColor(Color.parseColor("#57b631"));
                rb04.setTextColor(Color.parseColor("#000000"));
                rb05.setTextColor(Color.parseColor("#000000"));
                break;
            case 3:
                rb01.setTextColor(Color.parseColor("#000000"));
                rb02.setTextColor(Color.parseColor("#000000"));
                rb03.setTextColor(Color.parseColor("#000000"));
                rb04.setTextColor(Color.parseColor("#57b631"));
                rb05.setTextColor(Color.parseColor("#000000"));
                break;
            case 4:
                rb01.setTextColor(Color.parseColor("#000000"));
                rb02.setTextColor(Color.parseColor("#000000"));
                rb03.setTextColor(Color.parseColor("#000000"));
                rb04.setTextColor(Color.parseColor("#000000"));
                rb05.setTextColor(Color.parseColor("#57b631"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Array order must match pager indices; this relies on the adapter having exactly five
        // pages, or the lookup goes out of bounds.
        RadioButton[] buttons = {rb01, rb02, rb03, rb04, rb05};
        rg_order_type.check(buttons[position].getId());
    }

    @Override
    protected void onDestroy() {
        // Clears the shared reference only if it still points here, so destroying an older
        // instance cannot wipe a newer one that registered itself later.
        if (ActivityUtil.suzhouMyOrderActivity == this) {
            ActivityUtil.suzhouMyOrderActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
