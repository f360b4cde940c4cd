package com.bridevo.base.config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache keys of the requests whose answers are kept in the request cache. A key depends only on
 * the request's parameters, so the same request always finds the same entry, and it contains only
 * letters, digits and '_', so it can be used as a file name.
 */
public final class CacheKey {

    private CacheKey() {
    }

    /**
     * Key of a user list request, from the condition json posted with it.
     */
    public static String getUserList(String conditionJson) {
        return "user_list_" + md5(conditionJson == null ? "" : conditionJson);
    }

    public static String getRankList(int pageIndex, int pageSize, int type) {
        return "rank_list_" + type + "_" + pageIndex + "_" + pageSize;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is always there on Android; fall back to the hash code all the same.
            return Integer.toHexString(text.hashCode());
        }
    }
}
