package com.ixmevio.suzhou.activity.mine;

/**
 * The extra_info of a card as the detail screen reads it: the same keys as in the card list,
 * plus the card's number.
 */
public class SuzhouVipDetailItemDao extends SuzhouMyVipExtraInfoDao {

    public int cardId;
}
