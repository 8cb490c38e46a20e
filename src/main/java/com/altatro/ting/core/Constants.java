package com.altatro.ting.core;

/**
 * Notification action names. EudicApplication fills them at start-up with the language of the
 * build, so they are not final.
 */
public class Constants {
    public static String NOTIFICATION_TRANSLATION;
    public static String NOTIFICATION_CLOSE;
    public static String NOTIFICATION_PLAY;
    public static String NOTIFICATION_PAUSE;
    public static String NOTIFICATION_PLAY_OR_PAUSE;
    public static String NOTIFICATION_PREVLINE;
    public static String NOTIFICATION_NEXTLINE;
    public static String NOTIFICATION_ARTICLE;
    /** Hides the player notification for the rest of the service's life. */
    public static final String NOTIFICATION_HIDE = "com.altatro.ting.notification_hide";
}
