/*
 * Ad event marker sent when the video ad has played to its end; only its type matters.
 */
package com.zalnelia.improvedigital.sdk.core.channel;

public final class AdCompletedEvent implements AdEvent {
}
