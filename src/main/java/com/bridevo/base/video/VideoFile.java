/*
 * Names one recorded video by file name and rebuilds its path on every call from external storage,
 * Config.SDCARD_DIR and the video directory; duration stays 0 until setDuration is called.
 */
package com.bridevo.base.video;

import android.os.Environment;

import com.bridevo.base.config.Config;

import java.io.File;

/**
 * One recorded video: a file under the app's video directory, and the duration measured after
 * recording.
 */
public class VideoFile {

    public static final String DIRECTORY_NAME = "video";

    private final String fileName;
    private long duration;

    public VideoFile(String fileName) {
        this.fileName = fileName;
    }

    public static File getDirectory() {
        // Only builds the path; nothing here creates the directory, so code writing the file must
        // make sure it exists.
        return new File(new File(Environment.getExternalStorageDirectory(), Config.SDCARD_DIR), DIRECTORY_NAME);
    }

    public File getFile() {
        return new File(getDirectory(), fileName);
    }

    public String getFullPath() {
        return getFile().getAbsolutePath();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
