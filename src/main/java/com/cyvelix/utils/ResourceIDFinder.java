/*
 * Looks up resource ids in the host app's package by name and type through
 * Resources.getIdentifier; each getRes...ID method fixes the type. init must run first, because
 * find reads the static context it stores, which is the application context, so no activity is
 * held.
 */
package com.cyvelix.utils;

import android.content.Context;

/** Finds the host app's resources by name; 0 means there is none of that name. */
public class ResourceIDFinder {
    private static Context context;

    public static void init(Context inContext) {
        context = inContext.getApplicationContext();
    }

    private static int find(String name, String type) {
        // A name with no match returns 0: getResLayoutID("x") with no layout x gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    public static int getResIdID(String name) {
        return find(name, "id");
    }

    public static int getResDrawableID(String name) {
        return find(name, "drawable");
    }

    public static int getResStyleID(String name) {
        return find(name, "style");
    }

    public static int getResStringID(String name) {
        return find(name, "string");
    }

    public static int getResColorID(String name) {
        return find(name, "color");
    }

    public static int getResDimenID(String name) {
        return find(name, "dimen");
    }
}
