/*
 * UserFieldAdapter reads both colours on each bind; both start at 0 and so change nothing until
 * set.
 */
package com.cyvelix.config;

/** Text colours of the ticket-attribute rows; 0 keeps the row layout's own. */
public class OrderAttributeAdapterUIConfig {
    private int tvLabelTextColor;
    private int tvValueTextColor;

    public void setTvLabelTextColor(int tvLabelTextColor) {
        this.tvLabelTextColor = tvLabelTextColor;
    }

    public void setTvValueTextColor(int tvValueTextColor) {
        this.tvValueTextColor = tvValueTextColor;
    }

    public int getTvLabelTextColor() {
        return tvLabelTextColor;
    }

    public int getTvValueTextColor() {
        return tvValueTextColor;
    }
}
