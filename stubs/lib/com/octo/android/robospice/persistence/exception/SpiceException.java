// Stand-in for RoboSpice's SpiceException (readable name): the failure of a request, handed to
// the request listener. The obfuscated com.g.a.a.c.a.e extends it.
package com.octo.android.robospice.persistence.exception;

public class SpiceException extends Exception {

    public SpiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
