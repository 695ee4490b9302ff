/*
 * Data holder for the order list reply: a status code plus order entries with their fields.
 */
package com.ixmevio.suzhou.activity.mine;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

/**
 * 我的订单item
 */
public class SuzhouOrderItemDao extends EntryBean {
    public int statusCode;
    /**
     * Orders arrive as a list of groups, and each inner list holds OrderBean entries.
     */
    public List<List<OrderBean>> order;

    public static class OrderBean extends EntryBean {
        public int id;
        public int num;
        public String extra_info;
        public int orderItemId;
        public String title;
        public int create_user_id;
        public double price;
        public int type;
        public String create_time;

    }

}
