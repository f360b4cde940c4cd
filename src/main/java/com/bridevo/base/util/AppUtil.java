package com.bridevo.base.util;

/**
 * Small text helpers for the list screens.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /**
     * Turns half-width characters into their full-width forms (space into the ideographic space,
     * '!'..'~' into U+FF01..U+FF5E), so mixed Chinese and Latin text wraps evenly in a TextView.
     * A null input gives null.
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == ' ') {
                chars[i] = '\u3000';
            } else if (chars[i] > 32 && chars[i] < 127) {
                chars[i] = (char) (chars[i] + 65248);
            }
        }
        return new String(chars);
    }
}
