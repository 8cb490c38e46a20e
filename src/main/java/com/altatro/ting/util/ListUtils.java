/*
 * Empties every list passed, in order; a null list throws.
 */
package com.altatro.ting.util;

import java.util.List;

public class ListUtils {
    public static void clearAll(List<?>... lists) {
        for (List<?> list : lists) list.clear();
    }
}
