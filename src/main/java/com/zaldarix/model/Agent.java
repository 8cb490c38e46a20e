package com.zaldarix.model;

/** The agent serving the chat; an id of 0 or below means none. */
public class Agent {
    private int id;
    private String name;

    public Agent(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
