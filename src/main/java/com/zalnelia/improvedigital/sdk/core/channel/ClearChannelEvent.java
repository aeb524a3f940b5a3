/*
 * Ad event marker that has no payload; only its type matters.
 */
package com.zalnelia.improvedigital.sdk.core.channel;

public final class ClearChannelEvent implements AdEvent {
}
