package com.altatro.ting.io.model;

public class TingChannelModel extends TingBaseModel {
    public boolean subscribed;
}
