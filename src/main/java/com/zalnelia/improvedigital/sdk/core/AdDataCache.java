/*
 * Holds ad data by key for one-time pickup: a stored ad is handed out once and then removed. Both
 * methods synchronize on the cache, so threads may put and take ads at the same time.
 */
package com.zalnelia.improvedigital.sdk.core;

import androidx.annotation.VisibleForTesting;

import com.zalnelia.improvedigital.sdk.core.models.AdData;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

import java.util.HashMap;

public final class AdDataCache {

    @VisibleForTesting
    public final HashMap<String, AdData> cache;

    public Logger logger;

    public AdDataCache(Logger logger) {
        this.logger = logger;
        cache = new HashMap<>();
    }

    //Returns null if no ad found
    public synchronized AdData getAd(final String key) {
        if(key == null) {
            return null;
        }

        // Because remove is used, a second getAd for the same key returns null; a repeated putAd
        // replaces the earlier ad.
        return cache.remove(key);
    }

    public synchronized void putAd(final String key, final AdData ad) {
        Logger.logAtLevel("AdDataCache putting ad with key: " + key, 1);
        cache.put(key, ad);
    }
}
