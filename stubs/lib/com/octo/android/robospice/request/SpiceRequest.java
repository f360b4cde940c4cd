// Stand-in for RoboSpice's SpiceRequest<T>: a request the manager runs off the main thread.
package com.octo.android.robospice.request;

public abstract class SpiceRequest<T> {

    private final Class<T> resultType;

    public SpiceRequest(Class<T> resultType) {
        this.resultType = resultType;
    }

    /** Runs on a background thread; its result or exception goes to the listener. */
    public abstract T loadDataFromNetwork() throws Exception;

    public Class<T> getResultType() {
        return resultType;
    }
}
