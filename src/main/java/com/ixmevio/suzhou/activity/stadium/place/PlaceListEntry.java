package com.ixmevio.suzhou.activity.stadium.place;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

/**
 * Gson target for the field list (stadium/getFieldList): the field types as icons, and the fields.
 */
public class PlaceListEntry extends EntryBean {

    private List<IconBean> icon;
    private StadiumFieldBean stadiumField;

    public List<IconBean> getIcon() {
        return icon;
    }

    public StadiumFieldBean getStadiumField() {
        return stadiumField;
    }

    /**
     * A field type; icon is the URL of its picture.
     */
    public static class IconBean extends EntryBean {

        private int id;
        private String name;
        private String icon;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }

    public static class StadiumFieldBean extends EntryBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One field. price is the lowest price as text (empty when none); imgs a full URL.
         */
        public static class ListBean extends EntryBean {

            private int id;
            private int stadium_id;
            private String name;
            private String stadium_name;
            private String position;
            private String price;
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

            public String getStadium_name() {
                return stadium_name;
            }

            public String getPosition() {
                return position;
            }

            public String getPrice() {
                return price;
            }

            public String getImgs() {
                return imgs;
            }
        }
    }
}
