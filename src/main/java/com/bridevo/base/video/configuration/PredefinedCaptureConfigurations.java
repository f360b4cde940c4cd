package com.bridevo.base.video.configuration;

/**
 * Named capture sizes and qualities.
 */
public class PredefinedCaptureConfigurations {

    public enum CaptureResolution {
        RES_1080P(1920, 1080, 12000000),
        RES_720P(1280, 720, 6000000),
        RES_480P(640, 480, 2000000),
        RES_360P(480, 360, 1000000);

        public final int width;
        public final int height;
        /** Bits per second at the highest quality; each quality takes a share of it. */
        public final int maxBitrate;

        CaptureResolution(int width, int height, int maxBitrate) {
            this.width = width;
            this.height = height;
            this.maxBitrate = maxBitrate;
        }
    }

    public enum CaptureQuality {
        HIGH(1.0f),
        MEDIUM(0.5f),
        LOW(0.25f);

        public final float bitrateShare;

        CaptureQuality(float bitrateShare) {
            this.bitrateShare = bitrateShare;
        }
    }
}
