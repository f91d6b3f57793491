// Stand-in for the Meiqia chat SDK (not to be had here): a received chat message.
package com.meiqia.core.bean;

public class MQMessage {
    private final long id;
    private final long conversation_id;
    private final String content;

    public MQMessage(long id, long conversationId, String content) {
        this.id = id;
        this.conversation_id = conversationId;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public long getConversation_id() {
        return conversation_id;
    }

    public String getContent() {
        return content;
    }
}
