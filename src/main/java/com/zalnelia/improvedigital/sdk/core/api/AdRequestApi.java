/*
 * Builds RxJava pipelines for ad requests and tracking calls. Each pipeline runs an
 * AdRequestSubscriber, which fetches the request's URL with the shared HTTP client and logger, and
 * fetchAd then parses the body into AdData. Errors that reach the caller are always AdsError: ones
 * already of that type pass through, and anything else is wrapped with the UnKnown code and the
 * original message.
 */
package com.zalnelia.improvedigital.sdk.core.api;

import androidx.annotation.NonNull;

import com.zalnelia.improvedigital.sdk.ImproveDigitalAds;
import com.zalnelia.improvedigital.sdk.core.models.AdData;
import com.zalnelia.improvedigital.sdk.core.models.AdRequest;
import com.zalnelia.improvedigital.sdk.core.models.AdResponse;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.core.network.HttpFetcher;
import com.zalnelia.improvedigital.sdk.core.network.HttpLogger;
import com.zalnelia.improvedigital.sdk.core.tracking.BurlRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public final class AdRequestApi {
    public ApiConfig settings;
    public HttpFetcher httpClient;
    public HttpLogger networkLogger;

    public AdRequestApi(HttpFetcher httpClient, ApiConfig settings, HttpLogger networkLogger) {
        this.httpClient = httpClient;
        this.networkLogger = networkLogger;
        this.settings = settings;
    }

    /**
     * A parse failure thrown as AdsError inside map keeps its specific error code, because
     * onErrorResumeNext wraps only throwables that are not AdsError.
     */
    public Observable<AdData> fetchAd(AdRequest adRequest) {
        return Observable.create(new AdRequestSubscriber(this, adRequest))
                .map(bodyText -> parseAd(adRequest, bodyText))
                .onErrorResumeNext(throwable -> {
                            if (throwable instanceof AdsError) {
                                return Observable.error(throwable);
                            }
                            return Observable.error(new AdsError(ErrorCodes.UnKnown, throwable.getMessage(), ImproveDigitalAds.ERROR_CONTEXT));
                        }
                );
    }

    /**
     * Returns the raw response body without parsing; only errors are normalised.
     */
    public Observable<String> trackEvent(BurlRequest burlRequest) {
        return Observable.create(new AdRequestSubscriber(this, burlRequest))
                .onErrorResumeNext(throwable -> {
                            if (throwable instanceof AdsError) {
                                return Observable.error(throwable);
                            }
                            return Observable.error(new AdsError(ErrorCodes.UnKnown, throwable.getMessage(), ImproveDigitalAds.ERROR_CONTEXT));
                        }
                );
    }

    @NonNull
    private AdData parseAd(AdRequest adRequest, String response) throws AdsError {
        AdResponse adResponse = new AdResponse(response, adRequest.adType);

        if (!adResponse.isError) {
            return new AdData(adResponse);
        }

        ErrorCodes error = adResponse.errorCode;
        throw new AdsError(error, error.getMessage());
    }

    /**
     * Runs the emission only while the emitter is not disposed, so nothing is pushed to a
     * subscriber that has gone away.
     */
    public static void emitIfActive(AdRequestApi api, ObservableEmitter<String> emitter, Runnable runnable) {
        if (!emitter.isDisposed()) {
            runnable.run();
        }
    }
}
