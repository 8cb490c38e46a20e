package com.altatro.ting.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, kept in the order they are put, as a URL or form lists them.
 */
public class RequestParams {
    public static Map<String, String> create() {
        return new LinkedHashMap<String, String>();
    }
}
