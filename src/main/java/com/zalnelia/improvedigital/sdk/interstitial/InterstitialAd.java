/*
 * Loads one interstitial ad through a static request, then shows it in a full-screen activity and
 * passes that activity's events on to an optional listener. load checks its inputs, fetches ad
 * data off the main thread and hands a new LOADED instance to the load listener. A static flag
 * lets only one load run at a time across all instances. show stores the ad data and this
 * instance's event channel in shared caches under generated keys, passes those keys to
 * AdsActivity, and subscribes to the channel. Close and display-error events undo that
 * registration and reset the state, and a displayed event also fires the burl tracking request.
 */
package com.zalnelia.improvedigital.sdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.zalnelia.improvedigital.sdk.ImproveDigitalAds;
import com.zalnelia.improvedigital.sdk.core.AdState;
import com.zalnelia.improvedigital.sdk.core.FullScreenAdEventListener;
import com.zalnelia.improvedigital.sdk.core.AdDataCache;
import com.zalnelia.improvedigital.sdk.core.channel.AdEvent;
import com.zalnelia.improvedigital.sdk.core.channel.AdClickedEvent;
import com.zalnelia.improvedigital.sdk.core.channel.AdDisplayedEvent;
import com.zalnelia.improvedigital.sdk.core.channel.AdEventChannel;
import com.zalnelia.improvedigital.sdk.core.channel.AdEventChannelContainer;
import com.zalnelia.improvedigital.sdk.core.channel.AdStatusEvent;
import com.zalnelia.improvedigital.sdk.core.channel.DisplayErrorEvent;
import com.zalnelia.improvedigital.sdk.core.channel.AdClosedEvent;
import com.zalnelia.improvedigital.sdk.core.models.AdData;
import com.zalnelia.improvedigital.sdk.core.models.AdRequest;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.core.schedulers.AdsRxSchedulers;
import com.zalnelia.improvedigital.sdk.core.tracking.AdsTracker;
import com.zalnelia.improvedigital.sdk.core.tracking.BurlRequest;
import com.zalnelia.improvedigital.sdk.fullscreenad.AdsActivity;
import com.zalnelia.improvedigital.sdk.internal.AdsModule;
import com.zalnelia.improvedigital.sdk.internal.ServiceLocator;
import com.zalnelia.improvedigital.sdk.utils.ImproveDigitalUuid;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;

/**
 * An interstitial ad object that should be used to load/display an interstitial ad.
 */
public class InterstitialAd {
    public static final String ERROR_CONTEXT = "com.zalnelia.improvedigital.sdk.interstitial.InterstitialAd";

    /**
     * Shared by every instance and by the static load; it is true from the start of a fetch until
     * its success or error callback runs, and while it is true further load calls return without
     * notifying their listener.
     */
    private static boolean isLoading = false;
    private final AdsModule internalImproveDigitalAds;
    private final AdsRxSchedulers adsRxSchedulers;
    /**
     * Moves from NONE to LOADED in load, from LOADED to SHOWED in show, and back to NONE on close,
     * on a display error or on any rejected show.
     */
    private AdState adState = AdState.NONE;
    private AdData adData;
    /**
     * Key of the ad data in the shared cache, set by show; it stays null if no cache was supplied.
     */
    private String adCacheId;
    private Disposable adEventChannelDisposable;
    private FullScreenAdEventListener fullScreenAdEventListener;

    // Internal objects and IDs
    private AdDataCache adDataCache;
    private final ImproveDigitalUuid improveDigitalUUID;
    private final String adEventChannelId;
    private AdEventChannel adEventChannel;
    private AdEventChannelContainer adEventChannelContainer;
    private AdsTracker adsTracker;
    private Logger logger;

    public InterstitialAd(final AdsModule internalImproveDigitalAds,
                          final AdsRxSchedulers adsRxSchedulers,
                          final AdEventChannelContainer adEventChannelContainer,
                          final AdEventChannel adEventChannel,
                          final AdDataCache adDataCache,
                          final ImproveDigitalUuid improveDigitalUUID,
                          final AdsTracker adsTracker,
                          final Logger logger) {
        this.internalImproveDigitalAds = internalImproveDigitalAds;
        this.adsRxSchedulers = adsRxSchedulers;
        this.adDataCache = adDataCache;
        this.improveDigitalUUID = improveDigitalUUID;
        // Generated once per instance, so each ad registers its event channel in the shared
        // container under its own key, which cleanUp later removes.
        this.adEventChannelId = improveDigitalUUID.generateId();
        this.adEventChannel = adEventChannel;
        this.adEventChannelContainer = adEventChannelContainer;
        this.adsTracker = adsTracker;
        this.logger = logger;
    }

    /**
     * Loads an ad for the given placement. The ad is returned in the
     * {@link InterstitialAdLoadListener#onAdLoaded(InterstitialAd)}.
     * Note the shared state among the created interstitial ad objects: loading the interstitial
     * ad if there's another interstitial ad being loaded will have no effect.
     *
     * @param activity  the current Activity. If the context is not an Activity, supply the
     *                  current top activity. The ads implementation accepts only an Activity
     *                  object.
     * @param placement the interstitial placement
     * @param listener  to retrieve the ad object to play the ad
     */
    public static void load(@NonNull final Context activity,
                            @NonNull final InterstitialPlacement placement,
                            @NonNull final InterstitialAdLoadListener listener) {
        // This check throws because there is no listener to report the failure to; every later
        // check reports through the listener instead.
        if (listener == null) {
            throw new IllegalArgumentException("InterstitialAdLoadListener can't be null");
        }

        if (!ImproveDigitalAds.isInitialized()) {
            listener.onAdFailedToLoad(new AdsError(ErrorCodes.NotInitialized,
                    ErrorCodes.NotInitialized.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (!(activity instanceof Activity)) {
            listener.onAdFailedToLoad(new AdsError(ErrorCodes.NonActivityContext,
                    ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        // An empty id is treated the same as a missing one.
        if (placement == null || placement.getPlacementId() == null || placement.getPlacementId().isEmpty()) {
            listener.onAdFailedToLoad(new AdsError(ErrorCodes.NullPlacementId,
                    ErrorCodes.NullPlacementId.getMessage(), ERROR_CONTEXT));
            return;
        }

        // Returns silently, so a call made while another load is running gets no callback at all.
        if (isLoading) {
            return;
        }
        // Set only after every check has passed, so a rejected call never blocks later loads.
        isLoading = true;

        final String placementId = placement.getPlacementId();
        // adType is the same fixed value for every placement; only formatType depends on the
        // placement.
        final int adType = 3;

        // 3 for VAST placements, 2 for static ones
        int formatType = 2;
        if (placement.getPlacementType() == InterstitialPlacement.PlacementType.VAST) {
            formatType = 3;
        }
        final AdRequest adRequest = new AdRequest(activity, placementId, adType, formatType, null,
                ImproveDigitalAds.getSettings());

        // The fetch runs on the io scheduler and both callbacks run on the main thread, so the
        // listener is always called there.
        ServiceLocator.apiClient.fetchAd(adRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adData -> {
                            // Cleared before the listener is called in both branches, so the
                            // listener can start the next load right away.
                            isLoading = false;
                            // Each loaded ad gets a fresh AdEventChannel but shares all other
                            // dependencies through ServiceLocator.
                            final InterstitialAd ad = new InterstitialAd(
                                    AdsModule.getInstance(),
                                    ServiceLocator.schedulers,
                                    ServiceLocator.eventChannel,
                                    new AdEventChannel(),
                                    ServiceLocator.adDataCache,
                                    ServiceLocator.uuidGenerator,
                                    ServiceLocator.trackingManager,
                                    ServiceLocator.logger);
                            ad.setAdData(adData);
                            ad.setAdState(AdState.LOADED);
                            listener.onAdLoaded(ad);
                        }, throwable -> {
                            isLoading = false;
                            listener.onAdFailedToLoad((AdsError) throwable);
                        }
                );
    }

    @VisibleForTesting
    public static boolean isIsLoading() {
        return isLoading;
    }

    @VisibleForTesting
    public static void setIsLoading(boolean isLoading) {
        InterstitialAd.isLoading = isLoading;
    }

    /**
     * Shows this interstitial ad.
     *
     * @param activity the current Activity. If the context is not an Activity, supply the
     *                 current top activity. The ads implementation accepts only an Activity object.
     */
    public void show(final Context activity) {
        // The checks run in this order: initialization, already shown, not loaded, then context
        // type. The first failure is reported through sendDisplayError, which also resets the
        // state to NONE.
        if (!internalImproveDigitalAds.initialized) {
            sendDisplayError(new AdsError(ErrorCodes.NotInitialized,
                    ErrorCodes.NotInitialized.getMessage(), ERROR_CONTEXT));
            return;
        }

        // An ad is shown at most once: once show starts the activity the state stays SHOWED until
        // close or a display error resets it.
        if (adState == AdState.SHOWED) {
            // Calling show twice gives BadRequest on the second call and NotLoaded on any third
            // call, because the BadRequest path left the state at NONE.
            sendDisplayError(new AdsError(ErrorCodes.BadRequest, "The ad has already been shown.",
                    ERROR_CONTEXT));
            return;
        }

        // If the ad was loaded but not shown yet, it will be ready
        if (adState != AdState.LOADED) {
            sendDisplayError(new AdsError(ErrorCodes.NotLoaded,
                    ErrorCodes.NotLoaded.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (!(activity instanceof Activity)) {
            sendDisplayError(new AdsError(ErrorCodes.NonActivityContext,
                    ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (adDataCache != null) {
            // The random UUID makes the key unique for each show; for example, creative id c1
            // gives c1 followed by a 36-character UUID string.
            adCacheId = adData.creativeId + UUID.randomUUID().toString();
            adDataCache.putAd(adCacheId, adData);
        }

        // The channel is registered and subscribed to before the activity starts, so events it
        // sends once running reach handleAdEvent on the main thread.
        adEventChannelContainer.putAd(adEventChannelId, adEventChannel);
        adEventChannelDisposable = adEventChannel.subject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleAdEvent,
                        Throwable::printStackTrace);

        final Intent intent = new Intent(activity, AdsActivity.class);
        // AdsActivity receives only the two keys; adCacheId is null here when no cache was
        // supplied.
        intent.putExtra("extra_ad_cache_key", adCacheId);
        intent.putExtra("extra_ad_event_channel_key", adEventChannelId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // The state changes only after startActivity returns, so if that call throws the ad stays
        // LOADED.
        adState = AdState.SHOWED;
    }

    /**
     * Sets event listener for this interstitial ad.
     *
     * @param listener listener to set.
     */
    public void setFullScreenAdEventListener(FullScreenAdEventListener listener) {
        this.fullScreenAdEventListener = listener;
    }

    /**
     * Resetting to NONE means a failed show cannot be retried on this instance, since show
     * requires LOADED; a new load is needed.
     */
    private void sendDisplayError(AdsError error) {
        adState = AdState.NONE;
        if (fullScreenAdEventListener != null) {
            fullScreenAdEventListener.onAdFailedToDisplay(error);
        }
    }

    /**
     * Events of any other type, and status events with any code other than 3, are ignored.
     */
    private void handleAdEvent(AdEvent event) {
        if (event instanceof AdDisplayedEvent) {
            onAdDisplayed();
        } else if (event instanceof AdClickedEvent) {
            onAdClicked();
        } else if (event instanceof AdClosedEvent) {
            onAdClosed();
        } else if (event instanceof DisplayErrorEvent) {
            onAdDisplayError((DisplayErrorEvent) event);
        } else if (event instanceof AdStatusEvent && ((AdStatusEvent) event).code == 3) {
            // status 3 is reported as a click
            onAdClicked();
        }
    }

    /**
     * Cleans up first, so the listener's onAdClosed sees the state NONE and the channel already
     * removed from the container.
     */
    private void onAdClosed() {
        cleanUp();
        if (fullScreenAdEventListener != null) {
            fullScreenAdEventListener.onAdClosed();
        }
    }

    /**
     * The listener receives the error carried by the event, after the channel has been torn down.
     */
    private void onAdDisplayError(DisplayErrorEvent displayErrorEvent) {
        cleanUp();
        sendDisplayError(displayErrorEvent.error);
    }

    /**
     * Undoes the registration made by show: it stops the subscription, completes the channel's
     * subject, and removes this instance's key from the shared container while holding the
     * container's lock.
     */
    private void cleanUp() {
        if (adEventChannelDisposable != null && !adEventChannelDisposable.isDisposed()) {
            adEventChannelDisposable.dispose();
        }
        if (adEventChannel != null) {
            adEventChannel.subject.onComplete();
        }
        if (adDataCache != null && adData != null) {
            adDataCache.getAd(adCacheId);
        }
        if (adEventChannelContainer != null) {
            synchronized (adEventChannelContainer) {
                adEventChannelContainer.cache.remove(adEventChannelId);
            }
        }

        adState = AdState.NONE;
    }

    private void onAdClicked() {
        if (fullScreenAdEventListener != null) {
            fullScreenAdEventListener.onAdClicked();
        }
    }

    /**
     * The listener is notified before the burl request, and each displayed event sends that
     * request again.
     */
    private void onAdDisplayed() {
        adState = AdState.SHOWED;
        if (fullScreenAdEventListener != null) {
            fullScreenAdEventListener.onAdDisplayed();
        }
        callBurl();
    }

    /**
     * Fire-and-forget: the request runs on io, success is ignored, and a failure is only logged at
     * level 3 with the creative id, which is read before the call is made.
     */
    private void callBurl() {
        if (adData == null || adData.burl == null) {
            return;
        }

        final String adId = adData.creativeId;

        adsTracker.api.trackEvent(new BurlRequest(adData.burl))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                            // Do nothing on successful burl tracking
                        },
                        throwable -> {
                            Logger.logAtLevel("Interstitial " + adId + " burl tracking failed", 3);
                        });
    }

    @VisibleForTesting
    public void setAdState(AdState state) {
        adState = state;
    }

    @VisibleForTesting
    public AdState getAdState() {
        return adState;
    }

    @VisibleForTesting
    public AdData getAdData() {
        return adData;
    }

    @VisibleForTesting
    public String getAdCacheId() {
        return adCacheId;
    }

    @VisibleForTesting
    public String getAdEventChannelId() {
        return adEventChannelId;
    }

    @VisibleForTesting
    public FullScreenAdEventListener getAdListener() {
        return null;
    }

    @VisibleForTesting
    public AdEventChannel getAdEventChannel() {
        return adEventChannel;
    }

    @VisibleForTesting
    public void setAdData(AdData data) {
        adData = data;
    }
}
