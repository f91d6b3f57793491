package com.lormevio.busevents;

/**
 * Posted after the user changed the nickname.
 */
public class NicknameChangedEvent {

    private String newName;

    /**
     * newName is the nickname after the change, for views to show.
     */
    public NicknameChangedEvent(String newName) {
        this.newName = newName;
    }

    public String getNewName() {
        return newName;
    }
}
