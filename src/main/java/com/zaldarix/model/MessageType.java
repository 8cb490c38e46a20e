package com.zaldarix.model;

/** How a chat message is shown. */
public enum MessageType {
    TEXT, IMAGE, VOICE, SYSTEM, AI_MESSAGE
}
