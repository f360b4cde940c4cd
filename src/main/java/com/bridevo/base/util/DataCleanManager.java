package com.bridevo.base.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache directories.
 */
public final class DataCleanManager {

    private DataCleanManager() {
    }

    /**
     * Deletes everything inside the internal cache directory and, when there is one, the external
     * cache directory. Returns true when nothing was left behind.
     */
    public static boolean cleanCacheData(Context context) {
        boolean success = deleteChildren(context.getCacheDir());
        File externalCache = context.getExternalCacheDir();
        if (externalCache != null) {
            success &= deleteChildren(externalCache);
        }
        return success;
    }

    private static boolean deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return true;
        }
        boolean success = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    success &= deleteChildren(child);
                }
                success &= child.delete();
            }
        }
        return success;
    }
}
