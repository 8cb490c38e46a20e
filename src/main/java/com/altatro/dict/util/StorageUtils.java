package com.altatro.dict.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage roots of systems before 4.4: the primary external storage, then the mounted
 * volumes the system names in SECONDARY_STORAGE.
 */
public class StorageUtils {
    public static List<String> getStoragePaths() {
        List<String> paths = new ArrayList<String>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(secondary)) {
            for (String path : secondary.split(File.pathSeparator)) {
                if (new File(path).canWrite() && !paths.contains(path)) paths.add(path);
            }
        }
        return paths;
    }
}
