package com.zaldarix.model;

/**
 * One chat message. value is the client's tag that pairs a sent message with its ack; type is
 * the server's kind ("chat.msg", "chat.upload", "chat.system"); status is 1 while sending, 0 sent,
 * -1 failed; created is in seconds; com is true for a message from the other side.
 */
public class IMMessage {
    public static final int STATUS_SENDING = 1;

    private int id;
    private boolean com;
    private MessageType messageType = MessageType.TEXT;
    private String message;
    private String value;
    private String type;
    private Upload upload;
    private int status;
    private long created;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isCom() {
        return com;
    }

    public void setCom(boolean com) {
        this.com = com;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Upload getUpload() {
        return upload;
    }

    public void setUpload(Upload upload) {
        this.upload = upload;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
