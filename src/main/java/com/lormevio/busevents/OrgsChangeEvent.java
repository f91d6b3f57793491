package com.lormevio.busevents;

/**
 * Posted with the location name of the fund organisation whose login form is shown.
 */
public class OrgsChangeEvent {

    private String locname;

    /**
     * locname becomes the add-account screen's title when this event arrives.
     */
    public OrgsChangeEvent(String locname) {
        this.locname = locname;
    }

    public String getLocname() {
        return locname;
    }
}
