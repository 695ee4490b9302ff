package com.ixmevio.suzhou.activity.stadium.place;

import com.ixmevio.suzhou.activity.EntryBean;

/**
 * A place of the time-picking screen. The screen only declares a list of them and never fills it,
 * so it has no fields.
 */
public class PlaceEntry extends EntryBean {
}
