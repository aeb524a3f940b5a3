/*
 * Immutable result of SDK initialization: a network name, a message and a READY or NOT_READY
 * state, all fixed at construction.
 */
package com.zalnelia.improvedigital.sdk.initialization;

/**
 * The outcome of initialization that OnInitializationCompleted receives.
 */
public final class AdNetworkStatus {
    public enum State {
        READY,
        NOT_READY
    }

    public final String networkName;
    public final String message;
    public final State state;

    public AdNetworkStatus(String networkName, String message, State state) {
        this.networkName = networkName;
        this.message = message;
        this.state = state;
    }
}
