// Stand-in for Universal Image Loader's DiskCache (what ImageLoader.getDiskCache() returns): one
// file per image URI in a directory under the app's cache dir.
package com.f.a.b;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskCache {

    private final File directory;

    DiskCache(File directory) {
        this.directory = directory;
    }

    /** get(uri): the file where the image of this URI is (or would be) cached. */
    public File a(String uri) {
        return new File(directory, fileName(uri));
    }

    private static String fileName(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return Integer.toHexString(uri.hashCode());
        }
    }
}
