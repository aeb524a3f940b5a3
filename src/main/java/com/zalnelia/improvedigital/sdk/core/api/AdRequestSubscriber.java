/*
 * Performs one blocking HTTP fetch of a request's URL when an RxJava observable is subscribed. It
 * emits the response body on success, and the fetch error or the thrown exception otherwise. Every
 * request, response and error is logged.
 */
package com.zalnelia.improvedigital.sdk.core.api;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.zalnelia.improvedigital.sdk.core.network.HttpFetcher;
import com.zalnelia.improvedigital.sdk.core.network.RequestUrlProvider;

public final class AdRequestSubscriber implements ObservableOnSubscribe<String> {
    public final AdRequestApi apiClient;
    public final RequestUrlProvider request;

    public AdRequestSubscriber(AdRequestApi apiProvider, RequestUrlProvider requestUrlProvider) {
        apiClient = apiProvider;
        request = requestUrlProvider;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) {
        try {
            apiClient.networkLogger.logRequest(request);
            final HttpFetcher.FetchResult result = apiClient.httpClient.fetch(request.getUrl());
            final int responseCode = result.statusCode;
            // Any 2xx status counts as success, both ends included: a 204 emits its body, while a
            // 300 or 404 takes the error branch.
            if (responseCode >= 200 && responseCode <= 299) {
                // Emission is skipped once the subscriber has disposed, so a cancelled request
                // delivers no late result.
                AdRequestApi.emitIfActive(apiClient, emitter, () -> {
                    emitter.onNext(result.body);
                });
                apiClient.networkLogger.logResponse(result.statusCode, result.body, request);
            } else {
                apiClient.networkLogger.logError(responseCode, result.error.getMessage(), request);
                AdRequestApi.emitIfActive(apiClient, emitter, () -> {
                    emitter.onError(result.error);
                });
            }
            emitter.onComplete();
        } catch (Exception e) {
            // Exceptions from logging or fetching are logged with status 400 and passed on as the
            // error; onComplete is not reached on this path.
            apiClient.networkLogger.logError(400, e.getMessage(), request);
            AdRequestApi.emitIfActive(apiClient, emitter, () -> {
                emitter.onError(e);
            });
        }
    }
}
