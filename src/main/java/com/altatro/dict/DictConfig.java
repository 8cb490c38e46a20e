package com.altatro.dict;

/**
 * Where the app keeps its files: the storage root found at start-up.
 */
public class DictConfig {
    public static String storagePath;
}
