package com.bridevo.base.video;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log for the video capture classes. It writes only while logging is on, which toggleLogging
 * turns on for debuggable builds.
 */
public class CLog {

    private static boolean loggingEnabled = false;

    public static void toggleLogging(Context context) {
        if (context == null) {
            return;
        }
        ApplicationInfo info = context.getApplicationInfo();
        loggingEnabled = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String message) {
        if (loggingEnabled) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (loggingEnabled) {
            Log.e(tag, message);
        }
    }
}
