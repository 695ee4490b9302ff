package com.ixmevio.suzhou.activity.mine;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

/**
 * Gson target for one card's detail (card/getMyDetail). Its rows are the same card rows as in the
 * card list (SuzhouMyVipDao); the detail screen reads their extra_info text.
 */
public class SuzhouVipDetailDao extends EntryBean {

    public int statusCode;
    public List<SuzhouMyVipDao.StadiumCardBean> stadiumCardDetail;
}
