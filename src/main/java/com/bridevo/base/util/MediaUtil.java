/*
 * Builds names for recorded media files and reads a file's playback length. generateMediaFile
 * joins the user id, a value derived from a random UUID, an optional duration and an extension.
 * getMediaDuration reads duration metadata through MediaMetadataRetriever and releases the
 * retriever on every path.
 */
package com.bridevo.base.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.jayfeng.lesscode.core.l;
import com.bridevo.base.config.Config;

import java.io.File;
import java.util.UUID;

public class MediaUtil {

    public static final int MEDIA_TYPE_AUDIO    = 1;
    public static final int MEDIA_TYPE_VIDEO    = 2;

    public static String generateMediaFile(int type, long duration) {
        // Any type other than video, unknown values included, gets ".mp3".
        String suffix = ".mp3";
        if (type == MEDIA_TYPE_AUDIO) {
            suffix = ".mp3";
        } else if (type == MEDIA_TYPE_VIDEO) {
            suffix = ".mp4";
        }

        return Config.getUserId() + "-"
                + l.a(UUID.randomUUID().toString())
                + (duration == 0 ? "" : "_" + duration + "_")
                + suffix;
    }

    public static long getMediaDuration(String filePath) {
        long duration = 0;
        File file = new File(filePath);
        if (file.exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                String metaData_duration   = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Missing or "0" metadata leaves the result at 0, the same value returned for a
                // missing file or any read or parse failure.
                if (!TextUtils.isEmpty(metaData_duration) && !"0".equals(metaData_duration)) {
                    // Adds 500 to the reported milliseconds, so "2300" becomes 2800.
                    duration = Long.parseLong(metaData_duration) + 500;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Sits in finally so the retriever is freed even when setDataSource or parsing
                    // throws.
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return duration;
    }
}
