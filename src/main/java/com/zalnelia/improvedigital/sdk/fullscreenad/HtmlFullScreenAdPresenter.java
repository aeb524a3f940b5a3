/*
 * Presents an HTML ad by registering itself as the AdView's listener, loading the ad markup on
 * CREATE and releasing the view on DESTROY. When loading completes, it sends an AdDisplayedEvent
 * and starts the countdown in the top end corner. Clicks forward the WebView's URL as an
 * AdClickedEvent, and load errors are sent as a DisplayErrorEvent, which closes the activity.
 */
package com.zalnelia.improvedigital.sdk.fullscreenad;

import android.view.Gravity;
import android.view.View;

import com.zalnelia.improvedigital.sdk.core.channel.AdEventChannel;
import com.zalnelia.improvedigital.sdk.core.channel.AdClickedEvent;
import com.zalnelia.improvedigital.sdk.core.channel.AdDisplayedEvent;
import com.zalnelia.improvedigital.sdk.core.channel.DisplayErrorEvent;
import com.zalnelia.improvedigital.sdk.core.models.AdData;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.ui.AdView;
import com.zalnelia.improvedigital.sdk.core.ui.AdViewListener;
import com.zalnelia.improvedigital.sdk.utils.externalappintent.ExternalAppIntentHandler;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

public final class HtmlFullScreenAdPresenter
    extends FullScreenAdPresenter
    implements AdViewListener {
    public AdView adView;

    public HtmlFullScreenAdPresenter(
        AdsActivityHost host,
        AdEventChannel eventChannel,
        ExternalAppIntentHandler externalLauncher,
        Logger logger,
        AdView adView,
        AdData adData
    ) {
        super(host, eventChannel, externalLauncher, adData, logger);

        this.adView = adView;
        // Registering in the constructor means callbacks raised during the CREATE load already
        // reach this presenter.
        this.adView.setAdViewListener(this);
    }

    public View createView() {
        return adView != null ? adView.getAdView() : null;
    }

    public void handleLifecycle(LifecycleState state) {
        switch (state) {
            case CREATE:
                if (adData != null) {
                    adView.loadAd(adData.adMarkup);
                }

                break;

            case START:
            case RESUME:
            case PAUSE:
            case STOP:
                break;

            case DESTROY:
                // clear runs before the view is destroyed, so any callback fired during teardown
                // can neither emit on the channel nor finish the host.
                super.clear();

                if (adView != null) {
                    adView.destroy();
                }

                adData = null;
                break;
        }
    }

    @Override
    public void onClick(String url) {
        // The URL is the one the WebView tried to navigate to, so the page decides the click
        // target.
        sendEvent(new AdClickedEvent(url));
    }

    @Override
    public void onAdLoaded() {
        sendEvent(new AdDisplayedEvent());

        if (host != null) {
            ((AdsActivity) host).startCountdown(Gravity.TOP | Gravity.END);
        }
    }

    @Override
    public void onError(AdsError error) {
        sendEvent(new DisplayErrorEvent(error));
    }
}
