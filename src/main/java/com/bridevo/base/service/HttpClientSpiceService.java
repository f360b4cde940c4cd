package com.bridevo.base.service;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;

/**
 * Service the request managers are created with. Cached results are kept in memory.
 */
public class HttpClientSpiceService extends SpiceService {

    @Override
    public CacheManager createCacheManager(Application application) {
        return new CacheManager();
    }
}
