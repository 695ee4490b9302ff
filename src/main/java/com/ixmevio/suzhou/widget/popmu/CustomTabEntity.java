package com.ixmevio.suzhou.widget.popmu;

/**
 * One tab of a {@link CommonTabLayout}.
 */
public interface CustomTabEntity {

    String getTabTitle();
}
