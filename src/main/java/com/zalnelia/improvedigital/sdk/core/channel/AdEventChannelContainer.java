/*
 * Stores event channels in a HashMap keyed by string.
 */
package com.zalnelia.improvedigital.sdk.core.channel;

import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

import java.util.HashMap;

public final class AdEventChannelContainer {
    public HashMap<String, AdEventChannel> cache;
    public Logger logger;

    public AdEventChannelContainer(Logger logger) {
        this.logger = logger;
        this.cache = new HashMap<>();
    }

    /**
     * Synchronized on the container. A repeated key replaces the earlier channel. The message goes
     * through the static Logger.log at level 1, not through the logger field.
     */
    public final synchronized void putAd(String key, AdEventChannel eventChannel) {
        Logger.logAtLevel("AdDataCache putting ad with key: " + key, 1);

        this.cache.put(key, eventChannel);
    }

}
