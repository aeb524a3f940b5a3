/*
 * Supplies the full request URL, including any query, for HttpLogger.
 */
package com.zalnelia.improvedigital.sdk.core.network;

public interface RequestUrlProvider {
    String getUrl();
}
