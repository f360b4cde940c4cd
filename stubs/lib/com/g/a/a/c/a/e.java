// Stand-in for RoboSpice's SpiceException under its obfuscated name: what the manager hands to
// RequestListener.onRequestFailure. Being a readable SpiceException too, listeners written
// against either name receive it.
package com.g.a.a.c.a;

import com.octo.android.robospice.persistence.exception.SpiceException;

public class e extends SpiceException {

    public e(String message, Throwable cause) {
        super(message, cause);
    }
}
