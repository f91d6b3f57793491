package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;

/**
 * Holder of the supported-city item type. ListEntity travels in Intents (city picker result
 * "entity") and in CityChangeEvent. JSON keys: ccityname, ccitycode.
 */
public class SupportCity {

    /**
     * Serializable because it goes into Intents and CityChangeEvent, so its fields must stay
     * Serializable.
     */
    @JsonObject
    public static class ListEntity implements Serializable {

        private String ccityname;
        private String ccitycode;

        public String getCcityname() {
            return ccityname;
        }

        public void setCcityname(String ccityname) {
            this.ccityname = ccityname;
        }

        public String getCcitycode() {
            return ccitycode;
        }

        public void setCcitycode(String ccitycode) {
            this.ccitycode = ccitycode;
        }
    }
}
