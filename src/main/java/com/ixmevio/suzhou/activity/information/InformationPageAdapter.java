/*
 * Supplies the three pages of the news pager, each a SportsHeadlineFragment whose url argument
 * names a different news list. getCount fixes the page count at three. Each fragment is built the
 * first time its position is asked for and then kept in a field.
 */
package com.ixmevio.suzhou.activity.information;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class InformationPageAdapter extends FragmentPagerAdapter {

    private SportsHeadlineFragment sportsHeadlineFragment;
    private SportsHeadlineFragment sportsTrendsFragment;
    private SportsHeadlineFragment matchTrendsFragment;

    public InformationPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment for the position is already in the
     * fragment manager, so the fields above spare rebuilding only within this adapter's lifetime.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                if (sportsHeadlineFragment == null) {
                    sportsHeadlineFragment = SportsHeadlineFragment.newInstance("appZhenjiangNews");
                }
                fragment = sportsHeadlineFragment;
                break;
            case 1:
                if (sportsTrendsFragment == null) {
                    sportsTrendsFragment = SportsHeadlineFragment.newInstance("appCityNews");
                }
                fragment = sportsTrendsFragment;
                break;
            case 2:
                if (matchTrendsFragment == null) {
                    matchTrendsFragment = SportsHeadlineFragment.newInstance("appMatchNews");
                }
                fragment = matchTrendsFragment;
                break;
            // Any position other than 1 or 2 gets the first page's fragment, the same instance as
            // position 0.
            default:
                if (sportsHeadlineFragment == null) {
                    sportsHeadlineFragment = SportsHeadlineFragment.newInstance("appZhenjiangNews");
                }
                fragment = sportsHeadlineFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
