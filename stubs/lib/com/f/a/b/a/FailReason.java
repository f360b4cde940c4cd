// Stand-in for Universal Image Loader's FailReason under its readable name (a b_2).
package com.f.a.b.a;

public class FailReason extends b_2 {

    public FailReason(Throwable cause) {
        super(cause);
    }
}
