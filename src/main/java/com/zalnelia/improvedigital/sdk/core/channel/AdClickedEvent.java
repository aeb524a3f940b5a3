/*
 * Ad event sent when the ad is clicked; it carries the URL to open in a public, mutable field.
 */
package com.zalnelia.improvedigital.sdk.core.channel;

public final class AdClickedEvent implements AdEvent {
    public String url;

    public AdClickedEvent(String url) {
        this.url = url;
    }
}
