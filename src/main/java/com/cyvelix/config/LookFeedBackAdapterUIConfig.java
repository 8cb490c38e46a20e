/*
 * Holds the six row-styling values and the switch that turns them on, all starting at 0 and false.
 * FeedBackAdapter applies all six at once when the switch is on, so each should be set first: an
 * unset size goes in as 0 and an unset colour as 0, which is fully transparent.
 */
package com.cyvelix.config;

/** Text sizes (sp) and colours of the ticket-list rows; applied only when useUserFieldUIParams is set. */
public class LookFeedBackAdapterUIConfig {
    /**
     * False by default, so setting sizes and colours alone changes nothing.
     */
    private boolean useUserFieldUIParams;
    private int tvTitleTextSize, tvDateTextSize, tvStatusTextSize;
    private int tvTitleTextColor, tvDateTextColor, tvStatusTextColor;

    public void setUseUserFieldUIParams(boolean useUserFieldUIParams) {
        this.useUserFieldUIParams = useUserFieldUIParams;
    }

    public void setTvTitleTextSize(int size) {
        tvTitleTextSize = size;
    }

    public void setTvDateTextSize(int size) {
        tvDateTextSize = size;
    }

    public void setTvStatusTextSize(int size) {
        tvStatusTextSize = size;
    }

    public void setTvTitleTextColor(int color) {
        tvTitleTextColor = color;
    }

    public void setTvDateTextColor(int color) {
        tvDateTextColor = color;
    }

    public void setTvStatusTextColor(int color) {
        tvStatusTextColor = color;
    }

    public boolean isUseUserFieldUIParams() {
        return useUserFieldUIParams;
    }

    public int getTvTitleTextSize() {
        return tvTitleTextSize;
    }

    public int getTvDateTextSize() {
        return tvDateTextSize;
    }

    public int getTvStatusTextSize() {
        return tvStatusTextSize;
    }

    public int getTvTitleTextColor() {
        return tvTitleTextColor;
    }

    public int getTvDateTextColor() {
        return tvDateTextColor;
    }

    public int getTvStatusTextColor() {
        return tvStatusTextColor;
    }
}
