/*
 * Holds the data shown on a sports venue or training detail page: description, location and
 * coordinates, phone number, share text, overall rating, bookable types with prices, images and
 * user reviews.
 */
package com.ixmevio.suzhou.activity.index.train;

import com.ixmevio.suzhou.activity.EntryBean;

import java.util.List;

/**
 * 苏州项目 运动详情数据模型
 */

public class SuzhouTrainDao extends EntryBean{
    String title;
    String details;
    double lat,lng;
   String location;
    String phone;
    int statusCode;
    String shareurl;
    String sharetitle;
    String sharetext;
    float rating;
    List<Tratype> traintype;
    List<String> imalist;
    List<Appra > appraise;

    /**
     * One user review with its images and star rating, plus an optional merchant reply flagged by
     * hasreply.
     */
    class Appra extends EntryBean {
        String time;
        String headerimg;
        String nick;
        String content;
        List<String> commentimgs;
        String replyid;
        String replynick;
        String replytime;
        String replycontent;
        List<String> minireplyimgs;
        boolean hasreply;
        List<String> minicommentimgs;
        float rating;
        List<String> replyimgs;
        String id;
    }

    class Tratype  extends EntryBean {
        String title;
        String price;
        String id;
    }
}
