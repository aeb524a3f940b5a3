/*
 * Ad event that carries a text payload in a public, mutable field.
 */
package com.zalnelia.improvedigital.sdk.core.channel;

public final class ChannelText implements AdEvent {
    public String value;

    public ChannelText(String t) {
        this.value = t;
    }
}
