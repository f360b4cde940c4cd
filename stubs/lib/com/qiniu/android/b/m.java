// Stand-in for Qiniu's ResponseInfo: the outcome of one upload (HTTP status, error text).
package com.qiniu.android.b;

public class m {

    private final int statusCode;
    private final String error;

    public m(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    /** isOK(): the upload host answered 200 and no error occurred. */
    public boolean b() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
    }
}
