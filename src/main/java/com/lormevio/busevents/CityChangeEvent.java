package com.lormevio.busevents;

import com.lormevio.data.SupportCity;

/**
 * Posted when the user picked another city.
 */
public class CityChangeEvent {

    private SupportCity.ListEntity entity;

    /**
     * entity is the city just picked, with its name and code.
     */
    public CityChangeEvent(SupportCity.ListEntity entity) {
        this.entity = entity;
    }

    public SupportCity.ListEntity getEntity() {
        return entity;
    }
}
