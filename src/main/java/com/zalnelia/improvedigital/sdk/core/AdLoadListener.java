package com.zalnelia.improvedigital.sdk.core;

import androidx.annotation.NonNull;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;

/**
 * Listener to get notified about Ad loaded/failed events.
 */
public class AdLoadListener<Ad> {
    /**
     * Ad loaded.
     */
    public void onAdLoaded(@NonNull Ad ad) {
    }

    /**
     * Failed to load the Ad for error
     */
    public void onAdFailedToLoad(@NonNull AdsError error) {
    }
}
