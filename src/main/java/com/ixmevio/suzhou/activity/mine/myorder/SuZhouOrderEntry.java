/*
 * Maps the order list reply. The root holds an OrderBean, which holds totalRow and one page of
 * ListBean orders, each with its ItemBean rows. ListBean.setStatus is the only setter, so a caller
 * can change an order's status in place without rebuilding the object.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

/**
 * Gson target for the user's orders (order/getMyOrder): one page of orders, each with its items.
 */
public class SuZhouOrderEntry extends EntryBean {

    private OrderBean order;

    public OrderBean getOrder() {
        return order;
    }

    public static class OrderBean extends EntryBean {

        /**
         * Counts orders over all pages, while list holds only the current page, so list's size can
         * be smaller than this.
         */
        private int totalRow;
        private List<ListBean> list;

        public int getTotalRow() {
            return totalRow;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One order. status: 10 unpaid, 20 paid, 30 used, 40 reviewed, 50 refunded, 60 cancelled.
         * type says what was bought (1 block, 2 ticket, 3 card, 4 training, 5-7 matches and
         * activities).
         */
        public static class ListBean extends EntryBean {

            private int id;
            private String order_no;
            /**
             * Kept as a double, so amounts can carry binary rounding and should be formatted
             * before display.
             */
            private double money;
            private int status;
            private String create_time;
            private int type;
            /**
             * One order can hold several items, each with its own type, price, count and
             * extra_info text.
             */
            private List<ItemBean> item;

            public int getId() {
                return id;
            }

            public String getOrder_no() {
                return order_no;
            }

            public double getMoney() {
                return money;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getCreate_time() {
                return create_time;
            }

            public int getType() {
                return type;
            }

            public List<ItemBean> getItem() {
                return item;
            }

            /**
             * One item of an order; extra_info is JSON text whose keys depend on type.
             */
            public static class ItemBean extends EntryBean {

                private int type;
                /**
                 * Raw JSON text, not a nested object, so it has to be parsed a second time into
                 * the extra-info class that matches the item's type.
                 */
                private String extra_info;
                private double price;
                private int num;
                private int orderItemId;
                private String title;

                public int getType() {
                    return type;
                }

                public String getExtra_info() {
                    return extra_info;
                }

                public double getPrice() {
                    return price;
                }

                public int getNum() {
                    return num;
                }

                public int getOrderItemId() {
                    return orderItemId;
                }

                public String getTitle() {
                    return title;
                }
            }
        }
    }
}
