/*
 * Ad event marker sent when the ad is closed; it has no payload, only its type matters.
 */
package com.zalnelia.improvedigital.sdk.core.channel;

public final class AdClosedEvent implements AdEvent {
}
