/*
 * Writes request, response and error traces for a URL supplied by a RequestUrlProvider. Each
 * method checks the debug flag in the AdsModule singleton's settings and prints nothing when it is
 * off. Responses and errors are logged against the URL with its query part removed, while requests
 * list the query parameters one per line.
 */
package com.zalnelia.improvedigital.sdk.core.network;

import com.zalnelia.improvedigital.sdk.internal.AdsModule;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

public final class HttpLogger {

    public Logger logger;

    public HttpLogger(Logger logger) {
        this.logger = logger;
    }

    public final void logRequest(RequestUrlProvider requestUrlProvider) {
        if (!AdsModule.getInstance().settings.isDebugModeEnabled()) return;
        String[] requestUrlComponents = requestUrlProvider.getUrl().split("\\?");
        logger.logAtLevel("--> GET " + requestUrlComponents[0], 1);
        // Query parameters are listed only when the URL splits into exactly two parts; a URL with
        // no "?" or with more than one reports "No QueryParameters".
        logger.logAtLevel(requestUrlComponents.length == 2 ? getQueryParameters(requestUrlComponents[1]) : "No QueryParameters", 1);
        logger.logAtLevel("--> END GET", 1);
    }

    /**
     * Given "a=1&b", this yields "a : 1" and "b :  " lines. A pair containing more than one "=",
     * such as "k=a=b", splits into three parts and is omitted.
     */
    private String getQueryParameters(String parameterString) {
        String[] parameters = parameterString.split("&");
        StringBuilder queryStringBuilder = new StringBuilder();
        queryStringBuilder.append("QueryParameters: \n");
        for (String keyValue : parameters) {
            String[] keyAndValue = keyValue.split("=");
            if (keyAndValue.length == 1) {
                queryStringBuilder.append(keyAndValue[0]).append(" :  \n");
            } else if (keyAndValue.length == 2) {
                queryStringBuilder.append(keyAndValue[0])
                        .append(" : ")
                        .append(keyAndValue[1])
                        .append("\n");
            }
        }
        return queryStringBuilder.toString();
    }

    public final void logResponse(int responseCode, String response, RequestUrlProvider requestUrlProvider) {
        if (!AdsModule.getInstance().settings.isDebugModeEnabled()) return;
        String responseUrl = requestUrlProvider.getUrl().split("\\?")[0];
        if (AdsModule.getInstance().settings.isDebugModeEnabled()) {
            logger.logAtLevel("<-- " + responseCode + " " + responseUrl, 1);
            logger.logAtLevel("Response: " + response, 1);
        }
    }

    public final void logError(int errorCode, String errorString, RequestUrlProvider requestUrlProvider) {
        // Unlike the other methods, the URL is fetched from the provider before the debug check,
        // so getUrl runs even when nothing is logged.
        String requestUrl = requestUrlProvider.getUrl().split("\\?")[0];
        if (AdsModule.getInstance().settings.isDebugModeEnabled()) {
            logger.logAtLevel("<-- " + errorCode + "  " + requestUrl, 1);
            logger.logAtLevel("Error: " + errorString, 1);
            logger.logAtLevel("<-- END HTTP", 1);
        }
    }
}
