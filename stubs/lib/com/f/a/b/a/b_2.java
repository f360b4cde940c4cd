// Stand-in for Universal Image Loader's FailReason: why an image could not be loaded.
package com.f.a.b.a;

public class b_2 {

    private final Throwable cause;

    public b_2(Throwable cause) {
        this.cause = cause;
    }

    /** getCause(): the exception behind the failure, or null. */
    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "FailReason: " + cause;
    }
}
