/*
 * Plays a full-screen video ad through ExoPlayer with the IMA extension, and turns lifecycle and
 * ad events into SDK events. The constructor builds the player view, which createView hands to the
 * host. handleLifecycle calls startPlayer and releasePlayer at the START/STOP or RESUME/PAUSE
 * edges, depending on API level, and DESTROY tears everything down. Each start creates a new
 * player and media source but reuses one ImaAdsLoader and one VideoAdLoadListener. IMA callbacks
 * arrive in onAdEvent, and load failures come back through the listener.
 */
package com.zalnelia.improvedigital.sdk.fullscreenad.videoad;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelia.improvedigital.sdk.core.channel.AdCompletedEvent;
import com.zalnelia.improvedigital.sdk.core.channel.AdEventChannel;
import com.zalnelia.improvedigital.sdk.core.channel.AdDisplayedEvent;
import com.zalnelia.improvedigital.sdk.core.channel.AdStatusEvent;
import com.zalnelia.improvedigital.sdk.core.channel.DisplayErrorEvent;
import com.zalnelia.improvedigital.sdk.core.models.AdData;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.fullscreenad.AdsActivityHost;
import com.zalnelia.improvedigital.sdk.fullscreenad.AdsActivity;
import com.zalnelia.improvedigital.sdk.fullscreenad.FullScreenAdPresenter;
import com.zalnelia.improvedigital.sdk.utils.externalappintent.ExternalAppIntentHandler;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.Util;

public final class VideoAdPresenter extends FullScreenAdPresenter implements AdEvent.AdEventListener {
    @NonNull
    public VideoAdMediaFactory factory;
    @Nullable
    public Activity activity;
    @Nullable
    public ImaAdsLoader adsLoader;
    /**
     * Null whenever no player is running. RESUME relies on this on newer API levels to retry a
     * start that did not happen at START.
     */
    @Nullable
    public ExoPlayer player;
    @Nullable
    public StyledPlayerView playerView;
    @Nullable
    public AdsMediaSource mediaSource;
    @Nullable
    public Handler handler;
    /**
     * Created lazily by startPlayer and kept afterwards, so releasePlayer removes the same
     * instance that was added.
     */
    @Nullable
    public VideoAdLoadListener eventListener;

    public VideoAdPresenter(
            @Nullable AdsActivityHost container,
            @NonNull AdEventChannel eventChannel,
            @NonNull ExternalAppIntentHandler externalIntentLauncher,
            @Nullable Activity activity,
            @NonNull AdData adData,
            @NonNull VideoAdMediaFactory factory,
            @NonNull Handler handler,
            @NonNull Logger logger
    ) {
        super(container, eventChannel, externalIntentLauncher, adData, logger);

        this.factory = factory;
        this.activity = activity;
        this.handler = handler;
        // The player view is created up front, so createView has a view before the player exists; a
        // null activity is passed straight to the factory.
        this.playerView = factory.createPlayerView(activity);
    }

    @NonNull
    @Override
    public final View createView() {
        return playerView;
    }

    @Override
    public final void handleLifecycle(LifecycleState state) {
        // Above API 23 the player exists from START to STOP; at 23 and below it exists from RESUME
        // to PAUSE. Either way it is started and released once per visible cycle.
        switch (state) {
            case CREATE:
                break;
            case START:
                if (Util.SDK_INT > 23) {
                    logger.logAtLevel("FullScreenVideoAdPresenter onStart", 1);
                    startPlayer();
                    if (playerView != null) {
                        playerView.onResume();
                    }
                }
                break;
            case RESUME:
                // On newer levels this still starts the player when START left it null, for
                // example because startPlayer returned early with no host. With a running player
                // the branch is skipped, so RESUME after START builds no second player.
                if (Util.SDK_INT <= 23 || player == null) {
                    logger.logAtLevel("FullScreenVideoAdPresenter onResume", 1);
                    startPlayer();
                    if (playerView != null) {
                        playerView.onResume();
                    }
                }
                break;
            case PAUSE:
                if (Util.SDK_INT <= 23) {
                    logger.logAtLevel("FullScreenVideoAdPresenter onPause", 1);
                    if (playerView != null) {
                        playerView.onPause();
                    }
                    releasePlayer();
                }
                break;
            case STOP:
                if (Util.SDK_INT > 23) {
                    if (playerView != null) {
                        playerView.onPause();
                    }
                    releasePlayer();
                }
                break;
            case DESTROY:
                // Releases the IMA loader for good, drops the activity and ad data, and clears the
                // overlay views. Releasing the player is left to PAUSE or STOP, which come before
                // DESTROY.
                super.clear();
                logger.logAtLevel("FullScreenVideoAdPresenter onDestroy", 1);
                if (adsLoader != null) {
                    adsLoader.release();
                    adsLoader = null;
                }
                adData = null;
                activity = null;

                if (playerView != null) {
                    @Nullable ViewGroup vg = playerView.getAdViewGroup();
                    if (vg != null) {
                        vg.removeAllViews();
                    }
                }
                playerView = null;
                break;
        }
    }

    @Override
    public final void onAdEvent(AdEvent adEvent) {
        // Each quartile or click event sends an AdStatusEvent with its own fixed type code. Any
        // event type not listed is ignored.
        switch (adEvent.getType()) {
            case STARTED:
                sendEvent(new AdDisplayedEvent());
                // With videoCloseButton the host must be an AdsActivity, or the cast throws; in
                // that branch backPressEnabled is not set.
                if (adData != null && adData.videoCloseButton) {
                    if (host != null) {
                        ((AdsActivity) host).startCountdown(Gravity.TOP | Gravity.START);
                    }
                } else {
                    backPressEnabled = true;
                }
                break;
            case FIRST_QUARTILE:
                sendTrackingEvent(2);
                break;
            case THIRD_QUARTILE:
                sendTrackingEvent(5);
                break;
            case MIDPOINT:
                sendTrackingEvent(4);
                break;
            case CLICKED:
                sendTrackingEvent(3);
                break;
            case ALL_ADS_COMPLETED:
                sendTrackingEvent(6);
                sendEvent(new AdCompletedEvent());
                break;
            default:
                break;
        }
    }

    /**
     * The guards run in order. With no host, the method returns silently so a later RESUME can
     * retry; a missing activity or missing ad data is reported as an error. Any exception thrown
     * while building or preparing is caught and reported as a PlayerError carrying its message.
     */
    public final void startPlayer() {
        try {
            if (null == host) {
                return;
            }

            if (null == activity) {
                sendEvent(new DisplayErrorEvent(new AdsError(ErrorCodes.NonActivityContext)));
                return;
            }
            if (adData == null) {
                sendEvent(new DisplayErrorEvent(new AdsError(ErrorCodes.NoAdData)));
                return;
            }

            // A new player is built per start because releasePlayer releases the previous one. The
            // controller is hidden, so the viewer gets no seek or pause controls.
            player = new ExoPlayer.Builder(activity).build();
            playerView.setPlayer(player);
            playerView.setUseController(false);

            // The loader outlives the players: it is built once, with this presenter as its ad
            // event listener, and is only rebound to each new player.
            if (adsLoader == null) {
                adsLoader = new ImaAdsLoader.Builder(activity)
                        .setAdEventListener(this)
                        .build();
            }

            adsLoader.setPlayer(player);

            // The ad markup is the payload of the ad tag. Load callbacks are posted to handler.
            mediaSource = factory.createAdsMediaSource(activity, adData.adMarkup,
                    adsLoader, playerView);
            mediaSource.addEventListener(handler, (eventListener == null) ?
                    eventListener = new VideoAdLoadListener(this) : eventListener);

            player.setMediaSource(mediaSource);
            // Playback is requested before prepare, so the ad starts as soon as enough is
            // buffered.
            player.setPlayWhenReady(/* playWhenReady= */ true);
            player.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
            sendEvent(new DisplayErrorEvent(
                    new AdsError(ErrorCodes.PlayerError, ex.getMessage())
            ));
        }
    }

    /**
     * Undoes startPlayer: it detaches the load listener, releases and nulls the player so the
     * RESUME check sees none, unbinds the view, and unbinds the loader while keeping it for the
     * next start. Here the overlay views are cleared only when no loader exists; DESTROY also
     * clears them.
     */
    public final void releasePlayer() {
        if (mediaSource != null) {
            mediaSource.removeEventListener(eventListener);
        }
        if (player != null) {
            player.release();
            player = null;
        }
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
        } else if (playerView != null) {
            @Nullable ViewGroup vg = playerView.getAdViewGroup();
            if (vg != null) {
                vg.removeAllViews();
            }
        }
    }

    public final void sendTrackingEvent(int type) {
        sendEvent(new AdStatusEvent(type));
    }
}
