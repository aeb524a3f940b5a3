/*
 * Load listener specialised to deliver a loaded RewardedVideoAd.
 */
package com.zalnelia.improvedigital.sdk.rewardedvideo;

import com.zalnelia.improvedigital.sdk.core.AdLoadListener;

public class RewardedVideoAdLoadListener extends AdLoadListener<RewardedVideoAd> {}
