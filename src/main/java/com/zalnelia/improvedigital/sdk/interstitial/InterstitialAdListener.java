package com.zalnelia.improvedigital.sdk.interstitial;

import com.zalnelia.improvedigital.sdk.core.FullScreenAdEventListener;

/**
 * This class can be extended to detect different stages and state of a Interstitial ad during its deliver life-cycle and any
 * error  that occurred during delivery.
 */

@SuppressWarnings("unused")
public class InterstitialAdListener extends FullScreenAdEventListener {
}
