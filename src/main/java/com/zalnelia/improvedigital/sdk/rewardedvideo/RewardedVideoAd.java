/*
 * Loads and shows a full-screen rewarded video ad. The static load validates its inputs, fetches
 * ad data off the main thread and hands a LOADED instance to the load listener on the main thread.
 * show stores the ad data in the shared cache and registers this instance's event channel under
 * its id. It then subscribes to that channel and starts AdsActivity with both keys as extras.
 * Channel events are routed to the full-screen and reward listeners, and a close or display error
 * tears the subscription and registration down and sets the state back to NONE.
 */
package com.zalnelia.improvedigital.sdk.rewardedvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.zalnelia.improvedigital.sdk.ImproveDigitalAds;
import com.zalnelia.improvedigital.sdk.OnUserEarnedRewardListener;
import com.zalnelia.improvedigital.sdk.core.AdDataCache;
import com.zalnelia.improvedigital.sdk.core.AdState;
import com.zalnelia.improvedigital.sdk.core.FullScreenAdEventListener;
import com.zalnelia.improvedigital.sdk.core.api.AdRequestApi;
import com.zalnelia.improvedigital.sdk.core.channel.AdClosedEvent;
import com.zalnelia.improvedigital.sdk.core.channel.AdDisplayedEvent;
import com.zalnelia.improvedigital.sdk.core.channel.AdEvent;
import com.zalnelia.improvedigital.sdk.core.channel.AdEventChannel;
import com.zalnelia.improvedigital.sdk.core.channel.AdEventChannelContainer;
import com.zalnelia.improvedigital.sdk.core.channel.AdStatusEvent;
import com.zalnelia.improvedigital.sdk.core.channel.DisplayErrorEvent;
import com.zalnelia.improvedigital.sdk.core.models.AdData;
import com.zalnelia.improvedigital.sdk.core.models.AdRequest;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.core.schedulers.AdsRxSchedulers;
import com.zalnelia.improvedigital.sdk.fullscreenad.AdsActivity;
import com.zalnelia.improvedigital.sdk.internal.AdsModule;
import com.zalnelia.improvedigital.sdk.internal.ServiceLocator;
import com.zalnelia.improvedigital.sdk.utils.ImproveDigitalUuid;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.UUID;

public class RewardedVideoAd {
    public static final String ERROR_CONTEXT = "RewardedAd";
    private final AdsRxSchedulers adsRxSchedulers;
    private final AdRequestApi adsApiClient;
    private final ImproveDigitalUuid improveDigitalUUID;
    /**
     * This id is generated once per instance and used both as the key in the event channel
     * container and as an intent extra.
     */
    private final String adEventChannelId;
    /**
     * The flag is shared by all instances. While it is true, further load calls return at once
     * without calling their listener. It is reset on both success and failure of the fetch.
     */
    private static boolean isLoading = false;
    private OnUserEarnedRewardListener onUserEarnedRewardListener;
    private FullScreenAdEventListener fullScreenAdEventListener;
    private AdData adData;
    private String adCacheId;
    private AdState adState = AdState.NONE;
    private AdsModule internalImproveDigitalAds;
    private AdDataCache adDataCache;
    private AdEventChannel adEventChannel;
    private AdEventChannelContainer adEventChannelContainer;
    private Disposable adEventChannelDisposable;


    public RewardedVideoAd(AdsModule adsModule, AdRequestApi adsApiClient,
            AdsRxSchedulers adsRxSchedulers, AdEventChannelContainer adEventChannelContainer,
            AdEventChannel adEventChannel, AdDataCache adDataCache, ImproveDigitalUuid uuidGenerator) {
        this.internalImproveDigitalAds = adsModule;
        this.adsApiClient = adsApiClient;
        this.adsRxSchedulers = adsRxSchedulers;
        this.adEventChannelContainer = adEventChannelContainer;
        this.adEventChannel = adEventChannel;
        adEventChannelId = uuidGenerator.generateId();
        this.adDataCache = adDataCache;
        improveDigitalUUID = uuidGenerator;
    }

    /**
     * Checks run in this order: listener, SDK initialized, Activity context, non-empty placement.
     * A null listener throws, while each later failure is reported through onAdFailedToLoad and
     * returns.
     */
    @SuppressLint("CheckResult")
    public static void load(@NonNull Context context,
            @NonNull String placementId,
            @NonNull RewardedVideoAdLoadListener rewardedVideoAdLoadListener) {
        if (rewardedVideoAdLoadListener == null) {
            throw new IllegalArgumentException("RewardedVideoAdLoadListener can't be null");
        }

        if (!ImproveDigitalAds.isInitialized()) {
            rewardedVideoAdLoadListener.onAdFailedToLoad(new AdsError(ErrorCodes.NotInitialized,
                    ErrorCodes.NotInitialized.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (!(context instanceof Activity)) {
            rewardedVideoAdLoadListener.onAdFailedToLoad(new AdsError(ErrorCodes.NonActivityContext,
                    ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (placementId == null || placementId.isEmpty()) {
            rewardedVideoAdLoadListener.onAdFailedToLoad(new AdsError(ErrorCodes.NullPlacementId,
                    ErrorCodes.NullPlacementId.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (isLoading) {
            return;
        }

        isLoading = true;

        AdRequest adRequest = new AdRequest(context,
                placementId,
                4,
                3,
                null,
                ImproveDigitalAds.getSettings());

        // The fetch runs on the io scheduler and results arrive on the main thread, so the
        // listener callbacks and the flag reset happen there.
        ServiceLocator.apiClient.fetchAd(adRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        adData -> {
                            isLoading = false;

                            // A fresh instance is built per successful load with its own
                            // AdEventChannel, while the container, cache and id generator come
                            // from ServiceLocator. It is marked LOADED so show will accept it.
                            RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(
                                    AdsModule.getInstance(),
                                    ServiceLocator.apiClient,
                                    ServiceLocator.schedulers,
                                    ServiceLocator.eventChannel,
                                    new AdEventChannel(),
                                    ServiceLocator.adDataCache,
                                    ServiceLocator.uuidGenerator
                            );
                            rewardedVideoAd.adData = adData;
                            rewardedVideoAd.adState = AdState.LOADED;
                            rewardedVideoAdLoadListener.onAdLoaded(rewardedVideoAd);
                        },
                        throwable -> {
                            isLoading = false;
                            rewardedVideoAdLoadListener.onAdFailedToLoad((AdsError) throwable);
                        }
                );
    }

    /**
     * Used for failures found before anything is registered, so it only resets the state and
     * notifies, without cleanUp.
     */
    private void sendDisplayError(AdsError adsError) {
        adState = AdState.NONE;
        if (fullScreenAdEventListener != null) {
            fullScreenAdEventListener.onAdFailedToDisplay(adsError);
        }
    }

    /**
     * Dispatches each channel event by its runtime type, and an event of any other type is
     * ignored.
     */
    private void handleAdEvent(AdEvent adEvent) {
        if (adEvent instanceof AdDisplayedEvent) {
            onAdDisplayed();
        } else if (adEvent instanceof AdClosedEvent) {
            onAdClosed();
        } else if (adEvent instanceof DisplayErrorEvent) {
            onDisplayError(((DisplayErrorEvent) adEvent).error);
        } else if (adEvent instanceof AdStatusEvent) {
            handleVideoEvent((AdStatusEvent) adEvent);
        }
    }

    // Event type 5 grants the reward, type 3 is a click.
    private void handleVideoEvent(AdStatusEvent videoAdEvent) {
        if (videoAdEvent.code == 5) {
            onUserRewardEarned();
        } else if (videoAdEvent.code == 3) {
            onAdClicked();
        }
    }

    /**
     * cleanUp runs before the callback, so the channel is already completed and unregistered when
     * onAdClosed fires.
     */
    private void onAdClosed() {
        cleanUp();
        if (fullScreenAdEventListener != null) {
            fullScreenAdEventListener.onAdClosed();
        }
    }

    private void onAdClicked() {
        if (fullScreenAdEventListener != null) {
            fullScreenAdEventListener.onAdClicked();
        }
    }

    private void onAdDisplayed() {
        if (fullScreenAdEventListener != null) {
            fullScreenAdEventListener.onAdDisplayed();
        }
    }

    private void onDisplayError(AdsError fullscreenError) {
        cleanUp();
        if (fullScreenAdEventListener != null) {
            fullScreenAdEventListener.onAdFailedToDisplay(fullscreenError);
        }
    }

    private void onUserRewardEarned() {
        if (onUserEarnedRewardListener != null) {
            onUserEarnedRewardListener.onUserEarnedReward();
        }
    }

    /**
     * Disposes the subscription before completing the subject, so this instance stops handling
     * events. It then removes its channel from the container. Each step checks for null or an
     * already-disposed state first.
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
            // The removal from the container's cache map is done while holding the container's own
            // monitor.
            synchronized (adEventChannelContainer) {
                adEventChannelContainer.cache.remove(adEventChannelId);
            }
        }

        adState = AdState.NONE;
    }

    @VisibleForTesting
    public static boolean isIsLoading() {
        return isLoading;
    }

    /**
     * Lets tests clear or force the shared loading flag between runs.
     */
    @VisibleForTesting
    public static void setIsLoading(boolean isLoading) {
        RewardedVideoAd.isLoading = isLoading;
    }

    /**
     * Rejects in this order: SDK not initialized, already shown, never loaded, non-Activity
     * context. Any other state, such as LOADED, goes on to display.
     */
    public void show(Context context) {
        if (!internalImproveDigitalAds.initialized) {
            sendDisplayError(new AdsError(ErrorCodes.NotInitialized,
                    ErrorCodes.NotInitialized.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (adState == AdState.SHOWED) {
            sendDisplayError(new AdsError(ErrorCodes.BadRequest,
                    "The ad has already been shown.", ERROR_CONTEXT));
            return;
        }

        if (adState == AdState.NONE) {
            sendDisplayError(new AdsError(ErrorCodes.NotLoaded,
                    ErrorCodes.NotLoaded.getMessage(), ERROR_CONTEXT));
            return;
        }

        if (!(context instanceof Activity)) {
            sendDisplayError(new AdsError(ErrorCodes.NonActivityContext,
                    ErrorCodes.NonActivityContext.getMessage(), ERROR_CONTEXT));
            return;
        }

        // Each show stores the ad under a new key. For example, creativeId "c1" gives "c1"
        // followed by a random 36-character UUID. Without a cache the key stays null and the
        // activity receives a null extra.
        if (adDataCache != null) {
            adCacheId = adData.creativeId + UUID.randomUUID().toString();
            adDataCache.putAd(adCacheId, adData);
        }
        // The channel is registered and subscribed before startActivity is called, so handling is
        // in place when the activity begins.
        adEventChannelContainer.putAd(adEventChannelId, adEventChannel);
        adEventChannelDisposable = adEventChannel.subject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::handleAdEvent,
                        Throwable::printStackTrace
                );

        Intent intent = new Intent(context, AdsActivity.class);
        intent.putExtra("extra_ad_cache_key", adCacheId);
        intent.putExtra("extra_ad_event_channel_key", adEventChannelId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Setting SHOWED right after the start means a second show call is rejected with
        // BadRequest even before any event arrives.
        adState = AdState.SHOWED;
    }

    public void setFullScreenAdEventListener(FullScreenAdEventListener fullScreenAdEventListener) {
        this.fullScreenAdEventListener = fullScreenAdEventListener;
    }

    public void setOnUserEarnedRewardListener(
            OnUserEarnedRewardListener onUserEarnedRewardListener) {
        this.onUserEarnedRewardListener = onUserEarnedRewardListener;
    }

    /**
     * Lets tests put the ad into a state such as LOADED without going through load.
     */
    @VisibleForTesting
    public void setAdState(AdState adState) {
        this.adState = adState;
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
    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    @VisibleForTesting
    public String getAdCacheId() {
        return adCacheId;
    }

    @VisibleForTesting
    public String getAdEventChannelId() {
        return adEventChannelId;
    }
}
