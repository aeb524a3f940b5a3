/*
 * Ad event that carries an AdsError so that subscribers can react to a failure.
 */
package com.zalnelia.improvedigital.sdk.core.channel;

import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;

public final class DisplayErrorEvent implements AdEvent {
    public AdsError error;

    public DisplayErrorEvent(AdsError error) {
        this.error = error;
    }
}
