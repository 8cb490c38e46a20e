package com.cyvelix.model;

/** A ticket of the user; status is the text shown for its state. */
public class Requester {
    private final String id;
    private final String title;
    private final String status;
    private final String updatedAt;

    public Requester(String id, String title, String status, String updatedAt) {
        this.id = id;
        this.title = title;
        this.status = status;
        this.updatedAt = updatedAt;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
