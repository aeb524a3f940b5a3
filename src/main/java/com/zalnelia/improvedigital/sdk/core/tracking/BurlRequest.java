/*
 * Wraps one URL string as a RequestUrlProvider, and getUrl returns the mutable url field as it is
 * currently set.
 */
package com.zalnelia.improvedigital.sdk.core.tracking;

import com.zalnelia.improvedigital.sdk.core.network.RequestUrlProvider;

public final class BurlRequest implements RequestUrlProvider {
    public String url;

    public BurlRequest(String url) {
        this.url = url;
    }

    @Override
    public final String getUrl() {
        return url;
    }
}
