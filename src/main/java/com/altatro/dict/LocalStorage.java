package com.altatro.dict;

import android.text.TextUtils;

import com.altatro.dict.util.JniApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's storage root. MAIN_PATH_SUCCESS tells whether it could be made and written.
 */
public class LocalStorage {
    public static boolean MAIN_PATH_SUCCESS;

    /** Probes a folder: a small file can be made, written and removed there. */
    public static boolean tryWriteTempFile(String path) {
        File dir = new File(path);
        File probe = new File(dir, ".probe" + System.currentTimeMillis());
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) return false;
            FileOutputStream out = new FileOutputStream(probe);
            try {
                out.write(1);
            } finally {
                out.close();
            }
            return probe.delete();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Keeps the files on another volume from now on (app setting "extra_storage_path"); null goes
     * back to the primary storage.
     */
    public static void setExtraStorage(String path) {
        DictConfig.extraStoragePath = TextUtils.isEmpty(path) ? null : path;
        JniApi.setAppSetting("extra_storage_path", TextUtils.isEmpty(path) ? "" : path);
    }
}
