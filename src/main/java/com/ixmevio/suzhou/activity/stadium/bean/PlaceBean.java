package com.ixmevio.suzhou.activity.stadium.bean;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

/**
 * Gson target for the time blocks of one field on one date (stadium/getBlocks).
 */
public class PlaceBean extends EntryBean {

    private List<BlocksBean> blocks;

    public List<BlocksBean> getBlocks() {
        return blocks;
    }

    /**
     * One bookable block. field_ways 1 is a timed block, 0 a loose ticket; status 0 is free.
     * time is "HH:mm..." and min_hour the block length in hours.
     */
    public static class BlocksBean extends EntryBean {

        private int id;
        private String name;
        private double price;
        private String time;
        private String end_time;
        private int min_hour;
        private int field_ways;
        private int status;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public String getTime() {
            return time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public int getMin_hour() {
            return min_hour;
        }

        public int getField_ways() {
            return field_ways;
        }

        public int getStatus() {
            return status;
        }
    }
}
