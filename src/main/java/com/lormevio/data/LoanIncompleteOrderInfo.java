package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * An unfinished loan order. JSON keys: istate (order state, "0".."4"), capplyId.
 */
@JsonObject
public class LoanIncompleteOrderInfo {

    /**
     * Read through the public fields, because there are no getters.
     */
    public String istate;
    public String capplyId;

    public void setIstate(String istate) {
        this.istate = istate;
    }

    public void setCapplyId(String capplyId) {
        this.capplyId = capplyId;
    }
}
