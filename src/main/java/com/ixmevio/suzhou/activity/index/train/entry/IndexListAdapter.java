package com.ixmevio.suzhou.activity.index.train.entry;

import android.content.Context;

import com.ixmevio.suzhou.activity.stadium.SuzhouStadiumDao;

import java.util.List;

/**
 * The nearby venues of the home page. They are the same venue rows as the venue list, so this is
 * that list's adapter under the name the home page uses.
 */
public class IndexListAdapter extends SuZhouStadiumListAdapter {

    public IndexListAdapter(Context context, List<SuzhouStadiumDao.StadiumBean.ListBean> list) {
        super(context, list);
    }
}
