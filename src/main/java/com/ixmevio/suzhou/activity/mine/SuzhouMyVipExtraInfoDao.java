/*
 * Public fields describing a card's use limit, activation, expiry and stadium, with no behaviour.
 */
package com.ixmevio.suzhou.activity.mine;

import com.ixmevio.suzhou.activity.EntryBean;

public class SuzhouMyVipExtraInfoDao extends EntryBean {

    public int times;
    public int time_limit;
    public String active_date;
    public int expiry_date;
    public String stadiumName;
    public String details;
}
