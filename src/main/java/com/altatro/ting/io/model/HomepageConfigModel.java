/*
 * Holds one homepage flag, use_kf5, false unless set otherwise.
 */
package com.altatro.ting.io.model;

public class HomepageConfigModel {
    public boolean use_kf5 = false;
}
