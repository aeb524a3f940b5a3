/*
 * Declares the single callback used to report that a user earned a reward.
 */
package com.zalnelia.improvedigital.sdk;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward();
}
