// Stand-in for lesscode StorageLess (obfuscated as core.w): external storage state.
package com.jayfeng.lesscode.core;

import android.os.Environment;

public final class w {

    private w() {
    }

    /** StorageLess.Sdcard */
    public static class a_2 {
        /** $ready(): external storage is mounted read-write. */
        public static boolean a() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }
    }
}
