/*
 * Delivery state of a Comment; comments parsed from the server get SUCCESS.
 */
package com.cyvelix.model;

public enum MessageStatu {
    SUCCESS, FAILED, SENDING
}
