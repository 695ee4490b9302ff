/*
 * With Gson's default naming, each field is filled from the JSON key of the same name, such as
 * post_date or access_amount. The reply holds one object per category, and each category object
 * wraps its rows in a list of its own nested ListBean type. Callers reach the first five
 * categories through getters and match through its public field, whose row fields are public too.
 * A category or list that the reply leaves out stays null, and a number it leaves out stays 0.
 */
package com.ixmevio.suzhou.activity.index;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

/**
 * Gson target for the mixed search (search/search): one list each of news, venues, fields,
 * trainings, tickets and matches that match the words.
 */
public class SearchEntry extends EntryBean {

    private NewsBean news;
    private StadiumBean stadium;
    private StadiumFieldBean stadiumField;
    private StadiumTrainBean stadiumTrain;
    private TicketBean ticket;
    /**
     * Public and without a getter, unlike the other categories, so it is read as entry.match.list.
     */
    public MatchBean match;

    /**
     * The getters return the parsed objects themselves, not copies, so a change to a returned list
     * shows in this entry.
     */
    public NewsBean getNews() {
        return news;
    }

    public StadiumBean getStadium() {
        return stadium;
    }

    public StadiumFieldBean getStadiumField() {
        return stadiumField;
    }

    public StadiumTrainBean getStadiumTrain() {
        return stadiumTrain;
    }

    public TicketBean getTicket() {
        return ticket;
    }

    /**
     * News hits: each row carries id, title, post_date and img as sent, with post_date kept as
     * text rather than a parsed date.
     */
    public static class NewsBean extends EntryBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Every category names its row type ListBean, so code outside must qualify it, for example
         * SearchEntry.StadiumBean.ListBean, to get the right one.
         */
        public static class ListBean extends EntryBean {

            private int id;
            private String title;
            private String post_date;
            private String img;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getPost_date() {
                return post_date;
            }

            public String getImg() {
                return img;
            }
        }
    }

    /**
     * Venue hits: each row has the venue's contact text, an access count, coordinates as doubles
     * and couponStatus as an int whose codes come from the server.
     */
    public static class StadiumBean extends EntryBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean extends EntryBean {

            private int id;
            private String name;
            private String address;
            private String phone;
            private String introduce;
            private int access_amount;
            private double latitude;
            private double longitude;
            private String img;
            private int couponStatus;

            public int getId() {
                return id;
            }

            public int getCouponStatus() {
                return couponStatus;
            }

            public String getName() {
                return name;
            }

            public String getAddress() {
                return address;
            }

            public String getPhone() {
                return phone;
            }

            public String getIntroduce() {
                return introduce;
            }

            public int getAccess_amount() {
                return access_amount;
            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public String getImg() {
                return img;
            }
        }
    }

    /**
     * Field hits: unlike the other rows, images arrive in a single String field named imgs, and
     * position is plain text.
     */
    public static class StadiumFieldBean extends EntryBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean extends EntryBean {

            private int id;
            private int stadium_id;
            private String name;
            private String position;
            private String phone;
            private int access_amount;
            private String imgs;

            public int getId() {
                return id;
            }

            public int getStadium_id() {
                return stadium_id;
            }

            public String getName() {
                return name;
            }

            public String getPosition() {
                return position;
            }

            public String getPhone() {
                return phone;
            }

            public int getAccess_amount() {
                return access_amount;
            }

            public String getImgs() {
                return imgs;
            }
        }
    }

    public static class StadiumTrainBean extends EntryBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Training rows: price is a double and volume an int, and both stay 0 when the reply
         * leaves them out.
         */
        public static class ListBean extends EntryBean {

            private int id;
            private String name;
            private double price;
            private int volume;
            private String img;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public double getPrice() {
                return price;
            }

            public int getVolume() {
                return volume;
            }

            public String getImg() {
                return img;
            }
        }
    }

    public static class TicketBean extends EntryBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Ticket rows: stadium is a String here, not a nested venue object, and the coordinates
         * are doubles as in the venue rows.
         */
        public static class ListBean extends EntryBean {

            private int id;
            private String title;
            private double price;
            private String stadium;
            private double latitude;
            private double longitude;
            private String img;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public double getPrice() {
                return price;
            }

            public String getStadium() {
                return stadium;
            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public String getImg() {
                return img;
            }
        }
    }

    /**
     * Match hits use public fields throughout, with date kept as text.
     */
    public static class MatchBean extends EntryBean {

        public List<ListBean> list;

        public static class ListBean extends EntryBean {

            public int id;
            public String title;
            public double price;
            public String date;
            public String img;
        }
    }
}
