/*
 * Connects a loaded ad and its AdView to the banner controller that owns it. The constructor
 * registers the presenter as the view's listener, so the view's click, load and error callbacks
 * land here. Each callback reaches the controller through the listener field, which may be null
 * and is cast to BannerAdController. On load, the presenter places the view in the banner, starts
 * visibility tracking and notifies the app's event listener. destroy releases the view and every
 * reference, after which the controller is no longer updated.
 */
package com.zalnelia.improvedigital.sdk.banner.presenter;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelia.improvedigital.sdk.banner.BannerAdController;
import com.zalnelia.improvedigital.sdk.banner.BannerAdView;
import com.zalnelia.improvedigital.sdk.banner.visibilitytracker.VisibilityTracker;
import com.zalnelia.improvedigital.sdk.core.models.AdData;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.ui.AdView;
import com.zalnelia.improvedigital.sdk.core.ui.AdViewListener;
import com.zalnelia.improvedigital.sdk.utils.externalappintent.ExternalAppIntentHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public abstract class BasePresenter implements AdViewListener, AdPresenter {

    @Nullable
    public AdData ad;

    public AdView adView;

    public AdPresenterListener listener;

    public ExternalAppIntentHandler intentLauncher;

    public BasePresenter(AdData ad, AdView adView, ExternalAppIntentHandler intentLauncher) {
        this.ad = ad;
        this.adView = adView;
        // Registering here wires the subclass's view to this presenter before any refresh can load
        // content into it.
        this.adView.setAdViewListener(this);
        this.intentLauncher = intentLauncher;
    }

    @Override
    public final void onClick(@Nullable String clickUrl) {
        if (listener != null) {
            BannerAdController controller = (BannerAdController) listener;
            BannerAdView.BannerAdEventListener eventListener = controller.eventListener;
            if (eventListener != null) {
                eventListener.onAdClicked(controller.adView);
            }
        }
        if (intentLauncher != null) {
            // A null clickUrl from the view falls back to the ad's own clickUrl, and the click
            // event is reported before the URL is opened.
            intentLauncher.openUrl(adView.getContext(), clickUrl == null ? ad.clickUrl : clickUrl);
        }
    }

    @Override
    public final void onAdLoaded() {
        if (listener != null) {
            View contentView = adView.getAdView();
            BannerAdController controller = (BannerAdController) listener;
            // Must be set before the tracker below starts, because calculateVisibility reads
            // adContentView and reports 0 without it.
            controller.contentView = contentView;
            // Sized in pixels from the controller's ad size and centred in the banner's
            // RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    controller.adSize.getWidthInPixels(), controller.adSize.getHeightInPixels());
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            BannerAdView bannerAdView = controller.adView;
            bannerAdView.addAdView(controller.privacyPolicy.wrapWithAttribution(bannerAdView.getContext(), controller.contentView), params);
            // Cleared so the flag reflects the newly shown ad and not the one it replaced.
            controller.impressionTracked = false;
            // The tracker of the ad being replaced is stopped, so its thread stops reporting.
            if (controller.visibilityTracker != null && controller.visibilityTracker.executor != null) {
                controller.visibilityTracker.executor.shutdown();
            }
            // Start tracking the visibility of the newly shown ad
            ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
            // Each load builds a fresh single-thread scheduler and a tracker bound to the
            // controller; startTracking reports visibility at once and then every second.
            controller.visibilityTracker = new VisibilityTracker(controller, service);
            controller.visibilityTracker.startTracking();
            BannerAdView.BannerAdEventListener eventListener = controller.eventListener;
            if (eventListener != null) {
                eventListener.onAdLoaded(controller.adView);
            }
        }
    }

    @Override
    public final void onError(@NonNull AdsError errorCode) {
        if (listener != null) {
            BannerAdController controller = (BannerAdController) listener;
            BannerAdView.BannerAdEventListener eventListener = controller.eventListener;
            if (eventListener != null) {
                eventListener.onAdFailedToDisplay(controller.adView, errorCode);
            }
        }
    }

    public final void destroy() {
        this.listener = null;
        // The view is destroyed before its reference is dropped, and the remaining fields are
        // nulled so the presenter no longer holds the ad, the view or the launcher.
        this.adView.destroy();
        this.adView = null;
        this.intentLauncher = null;
        this.ad = null;
    }
}
