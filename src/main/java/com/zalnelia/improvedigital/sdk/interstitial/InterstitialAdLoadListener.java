package com.zalnelia.improvedigital.sdk.interstitial;

import com.zalnelia.improvedigital.sdk.core.AdLoadListener;

/**
 * An event listener for interstitial ads.
 */

public class InterstitialAdLoadListener extends AdLoadListener<InterstitialAd> {
}
