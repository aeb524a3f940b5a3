/*
 * Common marker type for every event sent through an AdEventChannel.
 */
package com.zalnelia.improvedigital.sdk.core.channel;

public interface AdEvent {
}
