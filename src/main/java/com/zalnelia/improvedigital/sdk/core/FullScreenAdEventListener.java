/*
 * Provides empty default callbacks for full-screen ad events, so subclasses override only the ones
 * they need.
 */
package com.zalnelia.improvedigital.sdk.core;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;

public abstract class FullScreenAdEventListener {
    public void onAdDisplayed() {}
    public void onAdFailedToDisplay(AdsError adError) { }
    public void onAdClosed() {}
    /**
     * Ad clicked.
     */
    public void onAdClicked() {}
}
