// Stand-in for RoboSpice's SpiceService: the service class a manager is created with. Its
// createCacheManager supplies the cache that every manager of that service class shares.
package com.octo.android.robospice;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.octo.android.robospice.persistence.CacheManager;

import java.util.HashMap;
import java.util.Map;

public abstract class SpiceService extends Service {

    private static final Map<Class<?>, CacheManager> CACHE_MANAGERS = new HashMap<Class<?>, CacheManager>();

    public abstract CacheManager createCacheManager(Application application);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The cache manager of the given service class, created once through an instance of that
     * class. application may be null when no manager of the class has been started yet.
     */
    public static synchronized CacheManager getCacheManager(Class<?> serviceClass, Application application) {
        CacheManager cacheManager = CACHE_MANAGERS.get(serviceClass);
        if (cacheManager == null) {
            try {
                SpiceService service = (SpiceService) serviceClass.getDeclaredConstructor().newInstance();
                cacheManager = service.createCacheManager(application);
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalArgumentException("not a SpiceService: " + serviceClass, e);
            }
            CACHE_MANAGERS.put(serviceClass, cacheManager);
        }
        return cacheManager;
    }
}
