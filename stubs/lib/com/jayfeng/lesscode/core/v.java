// Stand-in for lesscode SharedPreferenceLess (obfuscated as core.v): values in the app's default
// SharedPreferences, stored by the value's type and read back as the caller's default's type.
package com.jayfeng.lesscode.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class v {

    private v() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** $put(ctx, key, value) */
    @SuppressWarnings("unchecked")
    public static <T> void a(Context context, String key, T value) {
        SharedPreferences.Editor e = prefs(context).edit();
        if (value == null) {
            e.remove(key);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            e.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            e.putStringSet(key, (Set<String>) value);
        } else {
            e.putString(key, value.toString());
        }
        e.apply();
    }

    /** $get(ctx, key, defaultString) */
    public static String a(Context context, String key, String defValue) {
        Object value = prefs(context).getAll().get(key);
        return value == null ? defValue : value.toString();
    }

    /** $get(ctx, key, defaultInt) */
    public static int a(Context context, String key, int defValue) {
        Object value = prefs(context).getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
                return defValue;
            }
        }
        return defValue;
    }

    /** $remove(ctx, key) */
    public static void a(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
