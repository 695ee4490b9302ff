/*
 * Declares an empty EntryBean subtype with no fields of its own.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import com.ixmevio.suzhou.activity.EntryBean;

public class TihuiClubChildListDao extends EntryBean {
}
