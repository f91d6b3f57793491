package com.lormevio.busevents;

/**
 * Posted after an account was bound. businessType is -1 when no business type was enforced.
 */
public class ChangeAccountEvent {

    private int businessType;

    public ChangeAccountEvent() {
        // -1 stands for "no business type enforced", as the class comment says.
        this(-1);
    }

    public ChangeAccountEvent(int businessType) {
        this.businessType = businessType;
    }

    public int getBusinessType() {
        return businessType;
    }
}
