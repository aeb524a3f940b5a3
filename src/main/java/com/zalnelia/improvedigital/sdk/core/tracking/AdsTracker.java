/*
 * Holds the AdRequestApi passed in at construction in a public final field.
 */
package com.zalnelia.improvedigital.sdk.core.tracking;

import com.zalnelia.improvedigital.sdk.core.api.AdRequestApi;

public final class AdsTracker {
    public final AdRequestApi api;

    public AdsTracker(AdRequestApi api) {
        this.api = api;
    }
}
