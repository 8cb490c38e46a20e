/*
 * Holds one message of a ticket conversation: author, text, creation time and attachments are
 * fixed at construction, and only messageStatu can change afterwards through setMessageStatu.
 * ModelManager.getCommentList builds these with SUCCESS for messages read from the server.
 */
package com.cyvelix.model;

import java.util.List;

/** One message in a ticket's conversation. */
public class Comment {
    private final String author;
    private final String content;
    private final String createdAt;
    private final List<Attachment> list;
    private MessageStatu messageStatu;

    public Comment(String author, String content, String createdAt, List<Attachment> list, MessageStatu messageStatu) {
        this.author = author;
        this.content = content;
        this.createdAt = createdAt;
        this.list = list;
        this.messageStatu = messageStatu;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns the list given to the constructor as it is; from getCommentList it is never null,
     * only empty.
     */
    public List<Attachment> getList() {
        return list;
    }

    public MessageStatu getMessageStatu() {
        return messageStatu;
    }

    public void setMessageStatu(MessageStatu messageStatu) {
        this.messageStatu = messageStatu;
    }
}
