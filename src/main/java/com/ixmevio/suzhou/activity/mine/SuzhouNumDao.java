/*
 * Holds integer counts and a status code as public fields, with no behaviour.
 */
package com.ixmevio.suzhou.activity.mine;

import com.ixmevio.suzhou.activity.EntryBean;

public class SuzhouNumDao extends EntryBean {
    public int points;
    public int cardNum;
    public int coupon;
    public int statusCode;
}
