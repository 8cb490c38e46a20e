package com.zaldarix.model;

/**
 * What MessageService posts on the EventBus: a status code and the object that goes with it.
 */
public class SocketConnectMessage {
    private int status;
    private Object object;

    public SocketConnectMessage() {
    }

    public SocketConnectMessage(int status, Object object) {
        this.status = status;
        this.object = object;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
