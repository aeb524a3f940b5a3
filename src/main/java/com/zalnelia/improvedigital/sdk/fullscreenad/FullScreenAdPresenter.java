/*
 * Base class for the full screen presenters. It holds the host activity, the event channel, the
 * URL launcher and the ad data, and routes every ad event through sendEvent. sendEvent emits the
 * event on the channel, then closes the host for dismissal or error events, or opens the URL
 * carried by an AdClickedEvent. clear drops the host, channel and ad data, after which sendEvent
 * neither emits nor finishes.
 */
package com.zalnelia.improvedigital.sdk.fullscreenad;

import android.view.View;

import com.zalnelia.improvedigital.sdk.core.channel.AdEvent;
import com.zalnelia.improvedigital.sdk.core.channel.AdEventChannel;
import com.zalnelia.improvedigital.sdk.core.channel.AdClickedEvent;
import com.zalnelia.improvedigital.sdk.core.channel.DisplayErrorEvent;
import com.zalnelia.improvedigital.sdk.core.channel.AdClosedEvent;
import com.zalnelia.improvedigital.sdk.core.models.AdData;
import com.zalnelia.improvedigital.sdk.utils.externalappintent.ExternalAppIntentHandler;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

public abstract class FullScreenAdPresenter {
    /**
     * False unless set; AdsActivity ignores the back key while it is false.
     */
    public boolean backPressEnabled;
    public ExternalAppIntentHandler externalLauncher;
    public AdsActivityHost host;
    public Logger logger;
    public AdEventChannel eventChannel;
    public AdData adData;

    /**
     * Mirrors the Activity callbacks that AdsActivity forwards through handleLifecycle.
     */
    public enum LifecycleState {
        CREATE, START, RESUME, PAUSE, STOP, DESTROY
    }

    public FullScreenAdPresenter(
        AdsActivityHost host,
        AdEventChannel eventChannel,
        ExternalAppIntentHandler externalLauncher,
        AdData adData,
        Logger logger
    ) {
        this.host = host;
        this.eventChannel = eventChannel;
        this.externalLauncher = externalLauncher;
        this.adData = adData;
        this.logger = logger;
    }

    public abstract View createView();

    public abstract void handleLifecycle(LifecycleState state);

    public final void sendEvent(AdEvent event) {
        if (eventChannel != null) {
            Logger.logAtLevel("AdEvent: " + event.toString(), 1);
            eventChannel.subject.onNext(event);
        }

        if (event instanceof AdClosedEvent || event instanceof DisplayErrorEvent) {
            // host must be an AdsActivity for this cast to succeed.
            if (host != null) {
                ((AdsActivity) host).finish();
            }

            return;
        }

        // After clear, an AdClickedEvent is ignored because host is null; otherwise its url is
        // opened.
        if (event instanceof AdClickedEvent && host != null) {
            externalLauncher.openUrl(
                (AdsActivity) host,
                ((AdClickedEvent) event).url
            );
        }
    }

    public void clear() {
        this.host = null;
        this.eventChannel = null;
        this.adData = null;
    }
}
