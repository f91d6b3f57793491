package com.lormevio.data;

import com.lormevio.nets.JsonObject;

/**
 * Paging counts of a list reply. JSON keys: tr (total records), tp (total pages), pn (current
 * page number).
 */
@JsonObject
public class RecordCount {

    private int tr;
    private int tp;
    /**
     * pn is compared with tp: pn 2 of tp 3 leaves one page more.
     */
    private int pn;

    public int getTr() {
        return tr;
    }

    public void setTr(int tr) {
        this.tr = tr;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public int getPn() {
        return pn;
    }

    public void setPn(int pn) {
        this.pn = pn;
    }
}
