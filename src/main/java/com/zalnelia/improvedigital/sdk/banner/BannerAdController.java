/*
 * Runs one banner's cycle of loading, rendering and impression tracking for the BannerAdView that
 * owns it. loadAd checks the destroyed flag, the placement id and the Activity context, builds an
 * AdRequest, fetches it on an IO thread and hands the result to renderAd on the main thread.
 * renderAd swaps in an HTML or image presenter by ad type and registers this controller as its
 * listener. The dependency fields are filled by BannerAdView.loadAd on its first call, and loadAd
 * dereferences sdk and adRequestApi, so it must not run before then. A visibility callback above
 * zero percent stops the tracker and sends the burl request once.
 */
package com.zalnelia.improvedigital.sdk.banner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalnelia.improvedigital.sdk.ImproveDigitalAds;
import com.zalnelia.improvedigital.sdk.banner.parser.AttributeParser;
import com.zalnelia.improvedigital.sdk.banner.presenter.AdPresenter;
import com.zalnelia.improvedigital.sdk.banner.presenter.BasePresenter;
import com.zalnelia.improvedigital.sdk.banner.presenter.BannerPresenter;
import com.zalnelia.improvedigital.sdk.banner.presenter.HtmlPresenter;
import com.zalnelia.improvedigital.sdk.banner.presenter.ImagePresenter;
import com.zalnelia.improvedigital.sdk.banner.presenter.PresenterRegistry;
import com.zalnelia.improvedigital.sdk.banner.scheduler.RefreshScheduler;
import com.zalnelia.improvedigital.sdk.banner.visibilitytracker.VisibilityListener;
import com.zalnelia.improvedigital.sdk.banner.visibilitytracker.VisibilityObserver;
import com.zalnelia.improvedigital.sdk.banner.visibilitytracker.VisibilityTracker;
import com.zalnelia.improvedigital.sdk.core.api.AdRequestApi;
import com.zalnelia.improvedigital.sdk.core.models.AdData;
import com.zalnelia.improvedigital.sdk.core.models.AdRequest;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.core.schedulers.AdsRxSchedulers;
import com.zalnelia.improvedigital.sdk.core.tracking.AdsTracker;
import com.zalnelia.improvedigital.sdk.core.tracking.BurlRequest;
import com.zalnelia.improvedigital.sdk.core.ui.HtmlAdBridge;
import com.zalnelia.improvedigital.sdk.core.ui.HtmlAdView;
import com.zalnelia.improvedigital.sdk.core.ui.ImageAdView;
import com.zalnelia.improvedigital.sdk.internal.AdsModule;
import com.zalnelia.improvedigital.sdk.internal.ServiceLocator;
import com.zalnelia.improvedigital.sdk.privacypolicy.AdAttributionView;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;

public final class BannerAdController implements AdPresenter.AdPresenterListener, VisibilityListener {
    /**
     * Used whenever neither layout attributes nor setBannerAdSize supply a size.
     */
    public BannerAdSize adSize = BannerAdSize.SMART_BANNER;
    /**
     * An empty id makes every loadAd fail with NullPlacementId until attributes or setPlacementId
     * provide one.
     */
    public String placementId = "";

    public BannerAdView adView;
    /**
     * Set by BannerAdView.destroy; from then on each loadAd reports ViewDestroyed instead of
     * fetching.
     */
    public boolean destroyed;

    /**
     * Lets BannerAdView.loadAd look up the ServiceLocator dependencies only on its first call.
     */
    public boolean loadStarted;

    public boolean autoRefreshEnabled = true;

    public RefreshScheduler refreshScheduler;
    public AdsModule sdk;
    public View contentView;
    public AdData adData;
    public BasePresenter adViewPresenter;

    public VisibilityTracker visibilityTracker;

    public BannerAdView.BannerAdEventListener eventListener;

    public Disposable loadDisposable;
    public AdRequestApi adRequestApi;
    public AdsRxSchedulers schedulerProvider;

    public BannerPresenter presenter;
    public PresenterRegistry presenterRegistry;

    public Disposable trackingDisposable;
    /**
     * Becomes true only after the burl request succeeds, so a failed request leaves it false and a
     * later visibility event can send it again.
     */
    public boolean impressionTracked;
    public VisibilityObserver visibilityObserver;
    public AdsTracker trackingClient;
    public AdAttributionView privacyPolicy;
    public Logger logger;
    /**
     * Passed to the RefreshScheduler built in BannerAdView.loadAd, so the scheduler can call
     * loadAd again through it.
     */
    public final Runnable refreshRunnable = this::loadAd;

    /**
     * attrs is null when the view is built from code; placement id and size then keep their
     * defaults.
     */
    public BannerAdController(BannerAdView adView, AttributeSet attrs) {
        if (attrs != null) {
            AttributeParser attributeParser = new AttributeParser(attrs);
            this.placementId = attributeParser.getPlacementId();
            this.adSize = attributeParser.getAdSize();
        }

        this.adView = adView;
    }

    /**
     * Loads the Ad for the given View.
     */
    public void loadAd() {
        // Checked first, so a destroyed view reports ViewDestroyed even if its placement id is
        // also missing.
        if (destroyed) {
            ErrorCodes errorCode = ErrorCodes.ViewDestroyed;
            onLoadFailed(new AdsError(errorCode, errorCode.getMessage(), ImproveDigitalAds.ERROR_CONTEXT));

            return;
        }

        // Both null and empty ids fail here before any request object is built.
        if (placementId == null || placementId.isEmpty()) {
            ErrorCodes errorCode = ErrorCodes.NullPlacementId;
            onLoadFailed(new AdsError(errorCode, errorCode.getMessage(), ImproveDigitalAds.ERROR_CONTEXT));

            return;
        }

        // For example, a view inflated with the application context fails here with
        // NonActivityContext.
        if (!(adView.getContext() instanceof Activity)) {
            ErrorCodes errorCode = ErrorCodes.NonActivityContext;
            onLoadFailed(new AdsError(errorCode, errorCode.getMessage(), ImproveDigitalAds.ERROR_CONTEXT));

            return;
        }

        // The request reads the module's settings at load time, so a change through
        // ImproveDigitalAds.setSettings applies from the next load or refresh on.
        AdRequest adRequest = new AdRequest(
            adView.getContext(),
            placementId,
            2,
            2,
            adSize,
            sdk.settings
        );

        // Cancels a fetch still in flight, so that an older response from an earlier refresh
        // cannot render after a newer request has started.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }

        // Failures are cast to AdsError and sent to onLoadFailed; successes go to renderAd on the
        // main thread.
        loadDisposable = adRequestApi.fetchAd(adRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(adData -> renderAd(adData), throwable -> onLoadFailed((AdsError) throwable));
    }

    /**
     * Renders the received ad.
     *
     * @param adData ad information
     */
    private void renderAd(AdData adData) {
        // Kept so trackImpression can read the burl of the ad that is currently shown.
        this.adData = adData;
        Context context = adView.getContext();

        // The presenter of the previous ad is destroyed before a new one replaces it on refresh.
        if (adViewPresenter != null) {
            adViewPresenter.destroy();
        }

        View banner;
        // Only the exact strings html and image produce a view; any other type leaves banner null.
        if (adData.type.equals("html")) {
            banner = new HtmlAdView(context, new HtmlAdBridge(context));
        } else if (adData.type.equals("image")) {
            banner = new ImageAdView(context);
        } else {
            banner = null;
        }

        // Uses the same type test as above, so each cast always matches the view just built.
        if (adData.type.equals("html")) {
            adViewPresenter = new HtmlPresenter(adData, (HtmlAdView) banner, ServiceLocator.externalIntentLauncher);
        } else if (adData.type.equals("image")) {
            adViewPresenter = new ImagePresenter(adData, ServiceLocator.externalIntentLauncher, (ImageAdView) banner);
        } else {
            adViewPresenter = null;
        }

        // The presenter reports back to this controller, and refresh starts showing the new ad.
        if (adViewPresenter != null) {
            adViewPresenter.listener = this;
            adViewPresenter.refresh();
        } else {
            // An unknown type is reported as a display failure, not a load failure, and no
            // presenter remains set.
            AdsError error = new AdsError(
                ErrorCodes.InvalidAdType,
                "Failed to request banner with invalid adUnitId: " + null,
                ImproveDigitalAds.ERROR_CONTEXT
            );
            if (eventListener != null) {
                eventListener.onAdFailedToDisplay(adView, error);
            }
        }
    }

    /**
     * After destroy the listener is null, so the failure is silently dropped.
     */
    public void onLoadFailed(AdsError adsError) {
        if (eventListener != null) {
            eventListener.onAdFailedToLoad(adView, adsError);
        }
    }

    public void onVisibilityChanged(int percentage) {
        // Any positive percentage counts as seen; for example 1 percent stops the tracker and
        // triggers tracking, while 0 only logs.
        if (percentage > 0) {
            if (visibilityTracker != null) {
                visibilityTracker.target = null;
                ExecutorService executorService = visibilityTracker.executor;
                if (executorService != null) {
                    executorService.shutdown();
                }
                visibilityTracker.tracking = false;
                visibilityTracker.executor = null;
            }
            trackImpression();
        }

        // Every reported percentage is logged, including zero.
        Logger.logAtLevel("Banner ad visibility percentage: " + percentage, 1);
    }

    /**
     * Sends the burl tracking request once the banner has become visible.
     */
    public void trackImpression() {
        // Does nothing when an impression was already tracked, no ad has been rendered yet, or the
        // ad has no burl.
        if (!impressionTracked && adData != null && adData.burl != null) {
            BurlRequest burlRequest = new BurlRequest(adData.burl);

            // Disposes an earlier tracking request still in flight before sending a new one.
            if (trackingDisposable != null && !trackingDisposable.isDisposed()) {
                trackingDisposable.dispose();
            }

            trackingDisposable = trackingClient.api.trackEvent(burlRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            // onAdDisplayed fires only after the burl request succeeds, not when
                            // the view first appears.
                            if (eventListener != null) {
                                eventListener.onAdDisplayed(adView);
                            }
                            impressionTracked = true;
                        },
                        throwable -> onTrackingFailed(throwable)
                );
        }
    }

    /**
     * A failure is only logged; impressionTracked stays false.
     */
    private void onTrackingFailed(Throwable error) {
        Logger.logAtLevel("Banner burl tracking failed", 3);
    }
}
