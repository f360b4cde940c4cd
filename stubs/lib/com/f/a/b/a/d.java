// Stand-in for Universal Image Loader's ImageScaleType: how far a decoded image is scaled down.
package com.f.a.b.a;

public enum d {
    /** No scaling down (the default). */
    NONE,
    /** Scaled down by an integer sample size so it still covers the target size. */
    IN_SAMPLE_INT
}
