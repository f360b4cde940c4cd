// Stand-in for RoboSpice's SpiceManager: runs requests on a small background pool and hands
// each result or failure to its listener on the main thread, with an optional keyed cache.
package com.g.a.a;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.g.a.a.c.a.e;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class c_2 {

    private static final int THREAD_COUNT = 3;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(THREAD_COUNT, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "spice-request-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Class<?> serviceClass;
    private volatile Application application;
    private volatile boolean started;
    /** Bumped by stop: results of requests made before it are dropped. */
    private final AtomicInteger generation = new AtomicInteger();

    public c_2(Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }

    /** start(Context). */
    public void a(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            application = (Application) appContext;
        } else if (context instanceof Application) {
            application = (Application) context;
        }
        started = true;
    }

    /** isStarted(). */
    public boolean b() {
        return started;
    }

    /** shouldStop(): results still pending are no longer delivered. */
    public void c() {
        started = false;
        generation.incrementAndGet();
    }

    /** execute(request, listener): always from the network. */
    public <T> void a(SpiceRequest<T> request, com.g.a.a.e.b.c_2<T> listener) {
        a(request, null, -1L, listener);
    }

    /**
     * execute(request, cacheKey, cacheExpiryDuration, listener). With a key and an expiry above 0,
     * a result stored under the key at most that many ms ago is returned without the network;
     * otherwise the request runs and, with a key, its result is stored under it.
     */
    public <T> void a(final SpiceRequest<T> request, final String cacheKey, final long cacheExpiryMs,
            final com.g.a.a.e.b.c_2<T> listener) {
        final int requestGeneration = generation.get();
        final CacheManager cacheManager = cacheKey == null ? null
                : SpiceService.getCacheManager(serviceClass, application);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception failure = null;
                try {
                    Class<T> type = request.getResultType();
                    if (cacheManager != null && cacheExpiryMs > 0 && type != null) {
                        result = cacheManager.loadDataFromCache(type, cacheKey, cacheExpiryMs);
                    }
                    if (result == null) {
                        result = request.loadDataFromNetwork();
                        if (cacheManager != null) {
                            cacheManager.saveDataToCacheAndReturnData(result, cacheKey);
                        }
                    }
                } catch (Exception ex) {
                    failure = ex;
                }
                deliver(requestGeneration, listener, result, failure);
            }
        });
    }

    private <T> void deliver(final int requestGeneration, final com.g.a.a.e.b.c_2<T> listener,
            final T result, final Exception failure) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (requestGeneration != generation.get()) {
                    return;
                }
                if (failure != null) {
                    listener.onRequestFailure(new e(failure.getMessage() != null
                            ? failure.getMessage() : failure.toString(), failure));
                } else {
                    listener.onRequestSuccess(result);
                }
            }
        });
    }
}
