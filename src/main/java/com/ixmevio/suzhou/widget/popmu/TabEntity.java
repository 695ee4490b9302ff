package com.ixmevio.suzhou.widget.popmu;

/**
 * A tab that shows only its title.
 */
public class TabEntity implements CustomTabEntity {

    private String title;

    public TabEntity(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }
}
