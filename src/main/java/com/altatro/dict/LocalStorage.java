package com.altatro.dict;

/**
 * The app's storage root. MAIN_PATH_SUCCESS tells whether it could be made and written.
 */
public class LocalStorage {
    public static boolean MAIN_PATH_SUCCESS;
}
