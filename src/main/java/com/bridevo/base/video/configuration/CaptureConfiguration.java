/*
 * Turns a resolution and quality choice into capture settings and carries them through an Intent
 * as five ints. The constructor scales the resolution's maximum bitrate by the quality's share and
 * converts seconds and megabytes to milliseconds and bytes.
 */
package com.bridevo.base.video.configuration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Size, bitrate and limits of one capture. It travels in an Intent, so it is Parcelable.
 */
public class CaptureConfiguration implements Parcelable {

    private static final int NO_LIMIT = -1;

    private int videoWidth;
    private int videoHeight;
    private int bitrate;
    /**
     * Both limits start at NO_LIMIT, but the public constructor always overwrites them, so -1
     * survives only when it arrives through a Parcel.
     */
    private int maxDurationMs = NO_LIMIT;
    private int maxFileSizeBytes = NO_LIMIT;

    public CaptureConfiguration(PredefinedCaptureConfigurations.CaptureResolution resolution,
                                PredefinedCaptureConfigurations.CaptureQuality quality,
                                int maxDurationSecs, int maxFileSizeMb) {
        videoWidth = resolution.width;
        videoHeight = resolution.height;
        // The product is cast to int, dropping any fractional part.
        bitrate = (int) (resolution.maxBitrate * quality.bitrateShare);
        maxDurationMs = maxDurationSecs * 1000;
        // For example, 5 MB gives 5 * 1048576 = 5242880 bytes; from 2048 MB up, the int product
        // overflows.
        maxFileSizeBytes = maxFileSizeMb * 1024 * 1024;
    }

    protected CaptureConfiguration(Parcel in) {
        // Reads in the exact order writeToParcel writes: width, height, bitrate, duration, file
        // size; reordering either side mixes up the values.
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        bitrate = in.readInt();
        maxDurationMs = in.readInt();
        maxFileSizeBytes = in.readInt();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoBitrate() {
        return bitrate;
    }

    /** Milliseconds, or -1 for no limit. */
    public int getMaxCaptureDuration() {
        return maxDurationMs;
    }

    /** Bytes, or -1 for no limit. */
    public int getMaxCaptureFileSize() {
        return maxFileSizeBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(bitrate);
        dest.writeInt(maxDurationMs);
        dest.writeInt(maxFileSizeBytes);
    }

    public static final Creator<CaptureConfiguration> CREATOR = new Creator<CaptureConfiguration>() {
        @Override
        public CaptureConfiguration createFromParcel(Parcel in) {
            return new CaptureConfiguration(in);
        }

        @Override
        public CaptureConfiguration[] newArray(int size) {
            return new CaptureConfiguration[size];
        }
    };
}
