/*
 * Callbacks an AdView raises back to its presenter; the HTML and image views invoke them only
 * while a listener is set.
 */
package com.zalnelia.improvedigital.sdk.core.ui;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;

public interface AdViewListener {
    /**
     * Called when the ad has finished loading and the countdown can start.
     */
    void onAdLoaded();
    /**
     * Called when the ad is clicked, with the url it tried to open if there is one.
     */
    void onClick(String url);
    /**
     * Called when the ad could not be loaded.
     */
    void onError(AdsError error);
}
