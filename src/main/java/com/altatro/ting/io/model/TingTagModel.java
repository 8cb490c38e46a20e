package com.altatro.ting.io.model;

/**
 * A tag and the channels it groups.
 */
public class TingTagModel extends TingBaseModel {
    public TingChannelModel[] channels;
}
