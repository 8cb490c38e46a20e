/*
 * Plain holder of check-in counts and a flag, with no logic.
 */
package com.altatro.ting.io.model;

public class CheckInResponse {
    public int count;
    public int continuous;
    public boolean ischeckin;
    public int goldcount;
}
