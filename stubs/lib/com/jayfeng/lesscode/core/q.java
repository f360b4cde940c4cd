// Stand-in for lesscode LogLess (obfuscated as core.q): debug/error logs under the configured
// tag, only while logging is on (a_2); JSON pretty-printed.
package com.jayfeng.lesscode.core;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class q {

    private q() {
    }

    /** $d(msg) */
    public static void a(String msg) {
        if (a_2.sDebug) {
            Log.d(a_2.sTag, String.valueOf(msg));
        }
    }

    /** $json(json, title) */
    public static void a(String json, String title) {
        if (!a_2.sDebug) {
            return;
        }
        String text = json;
        try {
            String trimmed = json == null ? "" : json.trim();
            if (trimmed.startsWith("{")) {
                text = new JSONObject(trimmed).toString(2);
            } else if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(2);
            }
        } catch (JSONException e) {
            text = json;
        }
        Log.d(a_2.sTag, title + "\n" + text);
    }

    /** $e(msg) */
    public static void b(String msg) {
        if (a_2.sDebug) {
            Log.e(a_2.sTag, String.valueOf(msg));
        }
    }
}
