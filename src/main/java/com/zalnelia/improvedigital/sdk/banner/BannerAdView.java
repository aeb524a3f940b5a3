/*
 * A RelativeLayout that apps place in their layouts and that hands loading and lifecycle work to a
 * BannerAdController created by every constructor. loadAd refuses to proceed until
 * ImproveDigitalAds is initialized, wires the controller's dependencies from ServiceLocator on the
 * first call, loads, and then starts the refresh scheduler if auto refresh is on. destroy tears
 * down the scheduler, visibility tracker, pending subscriptions and presenter, then drops the
 * controller and detaches the view. Because the controller reference is set to null, no method
 * that touches it may be called after destroy.
 */
package com.zalnelia.improvedigital.sdk.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.zalnelia.improvedigital.sdk.ImproveDigitalAds;
import com.zalnelia.improvedigital.sdk.banner.scheduler.RefreshScheduler;
import com.zalnelia.improvedigital.sdk.banner.visibilitytracker.VisibilityTracker;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.internal.AdsModule;
import com.zalnelia.improvedigital.sdk.internal.ServiceLocator;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.ExecutorService;

public class BannerAdView extends RelativeLayout {
    /**
     * One controller per view; it is null after destroy.
     */
    private BannerAdController bannerAdController;

    public BannerAdView(Context context) {
        super(context);
        initialize(context, null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        bannerAdController = new BannerAdController(this, attrs);
    }

    /**
     * Loads the Ad for the given View.
     */
    public void loadAd() {
        BannerAdController controller = bannerAdController;
        // The NotInitialized failure goes through the controller, so it reaches an event listener
        // that was set earlier.
        if (!ImproveDigitalAds.isInitialized()) {
            ErrorCodes errorCode = ErrorCodes.NotInitialized;
            controller.onLoadFailed(new AdsError(errorCode, errorCode.getMessage(), ImproveDigitalAds.ERROR_CONTEXT));
            return;
        }

        // Dependencies are resolved on the first load only.
        if (!controller.loadStarted) {
            controller.loadStarted = true;
            controller.sdk = AdsModule.getInstance();
            // The scheduler exists only from the first successful loadAd on, so startAutoRefresh
            // before that only sets the flag.
            controller.refreshScheduler = new RefreshScheduler(ServiceLocator.schedulers, controller.refreshRunnable);
            controller.presenter = ServiceLocator.bannerPresenter;
            controller.adRequestApi = ServiceLocator.apiClient;
            controller.schedulerProvider = ServiceLocator.schedulers;
            controller.presenterRegistry = ServiceLocator.presenterRegistry;
            controller.logger = ServiceLocator.logger;
            controller.privacyPolicy = ServiceLocator.privacyPolicyManager;
            controller.visibilityObserver = ServiceLocator.visibilityObserver;
            controller.trackingClient = ServiceLocator.trackingManager;
        }

        // The load is started before the scheduler, so the first ad does not wait for a refresh
        // tick.
        controller.loadAd();

        if (controller.autoRefreshEnabled) {
            controller.refreshScheduler.start();
        }
    }

    /**
     * Takes effect on the next load, since each AdRequest reads the size when it is built.
     */
    public void setBannerAdSize(BannerAdSize bannerAdSize) {
        bannerAdController.adSize = bannerAdSize;
    }

    /**
     * Any earlier child is removed, so the view holds at most the one content view added here.
     */
    public void addAdView(View contentView, LayoutParams layoutParams) {
        removeAllViews();
        addView(contentView, layoutParams);
    }

    public void startAutoRefresh() {
        BannerAdController controller = bannerAdController;
        controller.autoRefreshEnabled = true;
        RefreshScheduler refreshScheduler = controller.refreshScheduler;
        if (refreshScheduler != null) {
            refreshScheduler.start();
        }
    }

    /**
     * Clearing the flag also keeps the next loadAd from restarting the scheduler.
     */
    public void stopAutoRefresh() {
        BannerAdController controller = bannerAdController;
        controller.autoRefreshEnabled = false;
        RefreshScheduler refreshScheduler = controller.refreshScheduler;
        if (refreshScheduler != null) {
            Disposable refreshDisposable = refreshScheduler.subscription;
            if (refreshDisposable != null) {
                refreshDisposable.dispose();
                refreshScheduler.subscription = null;
            }
        }
    }

    public void destroy() {
        BannerAdController controller = bannerAdController;
        controller.destroyed = true;

        RefreshScheduler refreshScheduler = controller.refreshScheduler;
        if (refreshScheduler != null) {
            Disposable refreshDisposable = refreshScheduler.subscription;
            if (refreshDisposable != null) {
                refreshDisposable.dispose();
                refreshScheduler.subscription = null;
            }
        }

        // The listener and view references are cleared early, so callbacks arriving during
        // teardown reach no app code.
        controller.eventListener = null;
        controller.adView = null;

        // Same tracker shutdown that onVisibilityChanged performs once the banner becomes visible.
        VisibilityTracker visibilityTracker = controller.visibilityTracker;
        if (visibilityTracker != null) {
            visibilityTracker.target = null;
            ExecutorService executorService = visibilityTracker.executor;
            if (executorService != null) {
                executorService.shutdown();
            }
            visibilityTracker.tracking = false;
            visibilityTracker.executor = null;
        }

        // In-flight fetch and tracking requests are cancelled so their callbacks cannot run
        // against the cleared fields.
        if (controller.loadDisposable != null && !controller.loadDisposable.isDisposed()) {
            controller.loadDisposable.dispose();
        }

        if (controller.trackingDisposable != null && !controller.trackingDisposable.isDisposed()) {
            controller.trackingDisposable.dispose();
        }

        if (controller.adViewPresenter != null) {
            controller.adViewPresenter.destroy();
            controller.adViewPresenter = null;
        }

        controller.loadDisposable = null;
        controller.trackingDisposable = null;
        controller.adData = null;
        controller.contentView = null;

        // After this, any public method that reads bannerAdController throws NullPointerException.
        bannerAdController = null;
        removeAllViews();
        // Detaches the view only when the parent is a ViewGroup; otherwise it stays where it is.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(this);
        }
    }

    /**
     * Every method is an empty default, so a subclass overrides only the events it needs.
     */
    public static class BannerAdEventListener {
        public void onAdLoaded(final BannerAdView adView) {
            // Stub for customisation
        }
        public void onAdFailedToLoad(final BannerAdView adView, final AdsError adsError) {
            // Stub for customisation
        }

        public void onAdClicked(final BannerAdView adView) {
            // Stub for customisation
        }

        public void onAdDisplayed(final BannerAdView adView) {
            // Stub for customisation
        }

        public void onAdFailedToDisplay(final BannerAdView adView, final AdsError adsError) {
            // Stub for customisation
        }
    }

    /**
     * Used by the next loadAd or refresh; a null or empty value makes that load fail with
     * NullPlacementId.
     */
    public void setPlacementId(String placementId) {
        bannerAdController.placementId = placementId;
    }

    public void setBannerAdEventListener(BannerAdEventListener eventListener) {
        bannerAdController.eventListener = eventListener;
    }
}
