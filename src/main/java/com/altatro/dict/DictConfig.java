package com.altatro.dict;

/**
 * Where the app keeps its files: the storage root found at start-up, and the other volume the
 * user chose instead (null for none).
 */
public class DictConfig {
    public static String storagePath;
    public static String extraStoragePath;
}
