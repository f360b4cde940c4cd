// Stand-in for RoboSpice's RequestListener<T>: receives a request's result or failure on the
// main thread.
package com.g.a.a.e.b;

import com.g.a.a.c.a.e;

public interface c_2<T> {

    void onRequestFailure(e exception);

    void onRequestSuccess(T result);
}
