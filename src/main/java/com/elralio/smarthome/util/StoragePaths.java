/*
 * Resolves app storage directories to absolute path strings. It prefers the app-specific external
 * files area and falls back to internal files storage when that area is unavailable. The temp,
 * crash and frame directories sit under the base directory, while pictures, downloads and movies
 * use the standard external subdirectories. Each of these getters creates its directory when
 * missing and returns the path even if that fails.
 */
package com.elralio.smarthome.util;

import android.os.Environment;

import com.elralio.smarthome.base.MainApplication;

import java.io.File;

public class StoragePaths {
    public static String getBaseDir() {
        File baseDir = MainApplication.getInstance().getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available.
        if(baseDir == null) {
            baseDir = MainApplication.getInstance().getFilesDir();
        }
        return baseDir.getAbsolutePath();
    }

    public static String getExternalDir(String type) {
        File targetDir = MainApplication.getInstance().getExternalFilesDir(type);
        if(targetDir == null) {
            // The fallback drops the type, so pictures, downloads and movies then all resolve to
            // the same internal files directory.
            targetDir = MainApplication.getInstance().getFilesDir();
        }
        return targetDir.getAbsolutePath();
    }

    public static String getTempDir() {
        String dir = getBaseDir() + "/temp";
        ensureDir(dir);
        return dir;
    }

    public static String getCrashDir() {
        String dir = getBaseDir() + "/crash";
        ensureDir(dir);
        return dir;
    }

    public static String getTempFrameDir() {
        // mkdirs also creates the temp parent if it is missing.
        String dir = getBaseDir() + "/temp/frame";
        ensureDir(dir);
        return dir;
    }

    public static String getPicturesDir() {
        String dir = getExternalDir(Environment.DIRECTORY_PICTURES);
        ensureDir(dir);
        return dir;
    }

    public static String getDownloadDir() {
        String dir = getExternalDir(Environment.DIRECTORY_DOWNLOADS);
        ensureDir(dir);
        return dir;
    }

    public static String getMoviesDir() {
        String dir = getExternalDir(Environment.DIRECTORY_MOVIES);
        ensureDir(dir);
        return dir;
    }

    /**
     * 如果目录不存在，则创建一个目录。
     */
    public static boolean ensureDir(String dir) {
        File f = new File(dir);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

}
