/*
 * Subclasses implement the SpiceException overload. The final override casts the exception it
 * receives to SpiceException and forwards it there, so that cast always runs.
 */
package com.bridevo.base.webservices;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * Request listener whose failure callback takes the readable SpiceException.
 */
public abstract class ItemRequestListener<T> implements c_2<T> {

    @Override
    public final void onRequestFailure(e exception) {
        onRequestFailure((SpiceException) exception);
    }

    public abstract void onRequestFailure(SpiceException exception);
}
