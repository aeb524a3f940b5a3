package com.zalnelia.improvedigital.sdk.initialization;

/**
 * Module initialization callbacks
 */
public interface OnInitializationCompleted {

    /**
     * Called when module initialization completed
     *
     * @param status the network status with state
     * @see AdNetworkStatus
     */
    void onInitializationCompleted(AdNetworkStatus status);
}
