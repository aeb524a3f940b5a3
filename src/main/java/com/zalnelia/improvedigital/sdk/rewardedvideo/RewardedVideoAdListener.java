package com.zalnelia.improvedigital.sdk.rewardedvideo;

import com.zalnelia.improvedigital.sdk.core.FullScreenAdEventListener;

/**
 * This abstract class can be extended to detect different stages and state of a RewardedVideo ad during its deliver life-cycle and any
 * error  that occured during delivery.
 */

public abstract class RewardedVideoAdListener extends FullScreenAdEventListener {
    /**
     * If and when onUserRewardEarned is called, some reward should be delivered to the user.
     */
    public void onUserRewardEarned() {

    }
}
