package com.lormevio.busevents;

/**
 * Message state for the home toolbar hint: 1 means there are messages to show.
 */
public class MessageDeliver {

    private int msgState;

    /**
     * Pass 1 when there are messages to show in the toolbar hint.
     */
    public MessageDeliver(int msgState) {
        this.msgState = msgState;
    }

    public int getMsgState() {
        return msgState;
    }
}
