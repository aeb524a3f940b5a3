/*
 * Presents an image ad: on CREATE the AdData's adMarkup is handed to the ImageAdView as the image
 * URL, and DESTROY cancels the load and drops the view. A loaded image sends an AdDisplayedEvent
 * and starts the countdown in the top end corner. A tap opens the AdData's clickUrl, and a failed
 * download sends a DisplayErrorEvent, which closes the activity.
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
import com.zalnelia.improvedigital.sdk.core.ui.AdViewListener;
import com.zalnelia.improvedigital.sdk.core.ui.ImageAdView;
import com.zalnelia.improvedigital.sdk.utils.externalappintent.ExternalAppIntentHandler;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

public final class ImageFullScreenAdPresenter
    extends FullScreenAdPresenter
    implements AdViewListener {
    public ImageAdView imageAdView;

    public ImageFullScreenAdPresenter(
        AdsActivityHost host,
        AdEventChannel eventChannel,
        ExternalAppIntentHandler externalLauncher,
        Logger logger,
        AdData adData,
        ImageAdView imageAdView
    ) {
        super(host, eventChannel, externalLauncher, adData, logger);

        this.imageAdView = imageAdView;
        this.imageAdView.setAdViewListener(this);
    }

    public View createView() {
        return imageAdView;
    }

    public void handleLifecycle(LifecycleState state) {
        switch (state) {
            case CREATE:
                if (imageAdView != null && adData != null) {
                    // Both null checks skip loading if DESTROY has already run.
                    imageAdView.loadAd(adData.adMarkup);
                }

                break;

            case START:
            case RESUME:
            case PAUSE:
            case STOP:
                break;

            case DESTROY:
                // Clearing first means callbacks during teardown no longer reach the channel or
                // the host.
                super.clear();

                if (imageAdView != null) {
                    imageAdView.destroy();
                    imageAdView = null;
                }

                adData = null;
                break;
        }
    }

    @Override
    public void onClick(String url) {
        // The tapped view reports no URL, so the target comes from clickUrl; after DESTROY, adData
        // is null and taps are dropped.
        if (adData != null) {
            sendEvent(new AdClickedEvent(adData.clickUrl));
        }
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
        // A DisplayErrorEvent both reports the error and, through sendEvent, finishes the
        // activity.
        sendEvent(new DisplayErrorEvent(error));
    }
}
