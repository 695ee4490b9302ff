/*
 * Holds the card-list response: a status code and the user's card records, each carrying order and
 * pricing fields and an extra_info JSON string that the card list decodes separately.
 */
package com.ixmevio.suzhou.activity.mine;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

public class SuzhouMyVipDao extends EntryBean {
    public int statusCode;
    public List<StadiumCardBean> stadiumCard;

    public static class StadiumCardBean extends EntryBean {
        /**
         * Sent to the detail screen as a string extra when this card's row is tapped.
         */
        public int orderItemId;
        public double money;
        public double price;
        /** JSON text holding the card's extra details. */
        public String extra_info;
        public String title;
        public String create_time;
        public int id;
        public int num;
    }
}
