/*
 * Gives the app's cache directories under the storage root from one lazily created shared
 * instance; the image directory is made on first request.
 */
package cn.elnebex.lebronjiang.mivavex.utils;

import java.io.File;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;

/**
 * Cache directories under the app's storage root (MainApplication.SD_ROOT_DIR).
 */
public class FileCacheUtil {

    private static FileCacheUtil instance;

    /**
     * synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized FileCacheUtil getInstance() {
        if (instance == null) {
            instance = new FileCacheUtil();
        }
        return instance;
    }

    /** Path of the image cache directory; created if missing. */
    public String getImageCacheDir() {
        File dir = new File(MainApplication.SD_ROOT_DIR, "cache/image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
