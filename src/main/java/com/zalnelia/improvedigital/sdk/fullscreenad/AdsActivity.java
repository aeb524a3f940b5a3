/*
 * Runs a full screen ad. onCreate looks up the event channel and the cached AdData named in the
 * intent, builds a presenter for the ad type, inflates the layout and attaches the presenter's
 * view, then forwards every lifecycle callback to the presenter as a LifecycleState. Any failure
 * before that point finishes the activity, and a DisplayErrorEvent is reported whenever a channel
 * exists. The presenter calls startCountdown once the ad loads, and the close button, revealed
 * when the countdown ends, sends an AdClosedEvent and finishes.
 */
package com.zalnelia.improvedigital.sdk.fullscreenad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnelia.improvedigital.sdk.R;
import com.zalnelia.improvedigital.sdk.core.channel.AdEventChannel;
import com.zalnelia.improvedigital.sdk.core.channel.AdEventChannelContainer;
import com.zalnelia.improvedigital.sdk.core.channel.DisplayErrorEvent;
import com.zalnelia.improvedigital.sdk.core.channel.AdClosedEvent;
import com.zalnelia.improvedigital.sdk.core.models.AdData;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.core.ui.HtmlAdBridge;
import com.zalnelia.improvedigital.sdk.core.ui.HtmlAdView;
import com.zalnelia.improvedigital.sdk.core.ui.ImageAdView;
import com.zalnelia.improvedigital.sdk.fullscreenad.videoad.VideoAdMediaFactory;
import com.zalnelia.improvedigital.sdk.fullscreenad.videoad.VideoAdPresenter;
import com.zalnelia.improvedigital.sdk.internal.ServiceLocator;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

/**
 * Activity that shows a full screen ad and passes its lifecycle on to the presenter.
 */
public class AdsActivity extends Activity implements AdsActivityHost {
    /**
     * Null until onCreate succeeds and null again after onDestroy, which is why every callback
     * checks it.
     */
    public FullScreenAdPresenter presenter;
    public ImageButton closeButton;
    public CountDownTimer countdownTimer;
    public TextView countdownText;
    public FrameLayout countdownContainer;
    public FrameLayout contentContainer;
    public TextView privacyPolicyText;
    public LinearLayout privacyPolicy;
    public ImageView privacyPolicyImage;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        String adEventChannelKey = intent.getStringExtra("extra_ad_event_channel_key");
        AdEventChannelContainer channelContainer = ServiceLocator.eventChannel;
        AdEventChannel eventChannel;
        // Reads the shared channel map while holding the container's monitor, so the lookup is
        // serialized with any other code that synchronizes on the same container.
        synchronized (channelContainer) {
            // A missing extra is replaced by an empty key, so the map lookup never receives null.
            eventChannel = channelContainer.cache.get(
                adEventChannelKey != null ? adEventChannelKey : ""
            );
        }

        // Without a channel there is nowhere to report the failure, so it is only logged before
        // finishing.
        if (eventChannel == null) {
            Logger.logAtLevel(
                "No AdEventChannel found for adEventKey: " + adEventChannelKey,
                3
            );
            finish();
            return;
        }

        String adDataKey = intent.getStringExtra("extra_ad_cache_key");
        AdData adData = ServiceLocator.adDataCache.getAd(adDataKey != null ? adDataKey : "");

        if (adData == null) {
            String message = "No AdData found for adCacheKey : " + adDataKey;

            // The error is sent on the channel before finishing, so the caller learns the ad could
            // not be shown.
            eventChannel.subject.onNext(new DisplayErrorEvent(new AdsError(
                ErrorCodes.NoAdData,
                message
            )));

            Logger.logAtLevel(message, 3);
            finish();
            return;
        }

        // Picks the presenter by ad type; any type other than vast, image or html leaves presenter
        // null, which is handled below.
        switch (adData.type) {
            case "vast":
                this.presenter = new VideoAdPresenter(
                    this,
                    eventChannel,
                    ServiceLocator.externalIntentLauncher,
                    this,
                    adData,
                    new VideoAdMediaFactory(),
                    new Handler(Looper.getMainLooper()),
                    ServiceLocator.logger
                );
                break;

            case "image":
                this.presenter = new ImageFullScreenAdPresenter(
                    this,
                    eventChannel,
                    ServiceLocator.externalIntentLauncher,
                    ServiceLocator.logger,
                    adData,
                    new ImageAdView(this)
                );
                break;

            case "html":
                this.presenter = new HtmlFullScreenAdPresenter(
                    this,
                    eventChannel,
                    ServiceLocator.externalIntentLauncher,
                    ServiceLocator.logger,
                    new HtmlAdView(this, new HtmlAdBridge(this)),
                    adData
                );
                break;
        }

        if (this.presenter == null) {
            String message = "Unable to create FullScreenAdPresenter for AdType: " + adData.type;
            eventChannel.subject.onNext(new DisplayErrorEvent(new AdsError(
                ErrorCodes.InvalidAdType,
                message
            )));
            Logger.logAtLevel(message, 3);

            finish();
            return;
        }

        // The layout is inflated only after a presenter exists, so the early exits above never
        // build views.
        setContentView(R.layout.activity_zalnelia_ads);

        this.countdownContainer = findViewById(R.id.countdownContainerView);
        this.contentContainer = findViewById(R.id.contentContainerView);

        this.countdownText = findViewById(R.id.countdownTextView);

        this.closeButton = findViewById(R.id.closeButton);
        this.closeButton.setOnClickListener(this::onCloseClicked);

        // A five second countdown that ticks every second; when it ends, the number hides and the
        // close button appears. It is created here but started only by startCountdown.
        this.countdownTimer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so one is added: 4999 ms shows 5,
                // 1200 ms shows 2, and 999 ms shows 1 rather than 0.
                long seconds = (millisUntilFinished / 1000) + 1;
                countdownText.setText(String.valueOf(seconds));
            }

            public void onFinish() {
                countdownText.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }
        };

        // createView may return null, for example from an HTML presenter without an ad view, and
        // this is reported as an invalid ad type.
        View adView = this.presenter.createView();

        if (adView == null) {
            String message = "Unable to create FullScreenAdView for AdType: " + adData.type;
            Logger.logAtLevel(message, 3);
            eventChannel.subject.onNext(new DisplayErrorEvent(new AdsError(
                ErrorCodes.InvalidAdType,
                message
            )));

            finish();
            return;
        }

        // The view is attached before the CREATE state below, so the ad starts loading inside a
        // view that is already in the layout.
        contentContainer.addView(adView);

        setupPrivacyPolicy();

        if (this.presenter != null) {
            // For the HTML and image presenters, CREATE starts loading the ad, and their
            // onAdLoaded later calls startCountdown.
            this.presenter.handleLifecycle(FullScreenAdPresenter.LifecycleState.CREATE);
        }
    }

    /**
     * Back is ignored unless the presenter enables it; super is never called, so the activity
     * closes only because sendEvent finishes the host on an AdClosedEvent.
     */
    @Override
    public final void onBackPressed() {
        if (this.presenter == null) {
            return;
        }

        if (!this.presenter.backPressEnabled) {
            return;
        }

        this.presenter.sendEvent(new AdClosedEvent());
    }

    /**
     * Close button handler: reports the dismissal on the channel, then finishes the activity
     * through the presenter's host.
     */
    private void onCloseClicked(View view) {
        if (this.presenter == null) {
            return;
        }

        this.presenter.sendEvent(new AdClosedEvent());

        if (this.presenter.host != null) {
            ((AdsActivity) this.presenter.host).finish();
        }
    }

    /**
     * Called by a presenter once its ad has loaded. position is a Gravity value for the countdown
     * corner; for example, Gravity.TOP | Gravity.END places it top right in a left-to-right
     * layout. It needs onCreate to have assigned the views and the timer.
     */
    public final void startCountdown(int position) {
        FrameLayout.LayoutParams params =
            (FrameLayout.LayoutParams) countdownContainer.getLayoutParams();
        params.gravity = position;

        countdownContainer.setLayoutParams(params);
        countdownText.setVisibility(View.VISIBLE);
        countdownTimer.start();
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (this.presenter == null) {
            return;
        }

        this.presenter.handleLifecycle(FullScreenAdPresenter.LifecycleState.START);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The immersive flags are reapplied on every resume because the system can clear them
        // while the activity is hidden or loses focus.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        // Any failure to set the orientation is printed and ignored, so the ad still shows.
        try {
            // Locks to the current orientation class but lets the sensor flip it 180 degrees, so a
            // portrait ad stays portrait across rotation.
            if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.presenter == null) {
            return;
        }

        this.presenter.handleLifecycle(FullScreenAdPresenter.LifecycleState.RESUME);
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (this.presenter == null) {
            return;
        }

        this.presenter.handleLifecycle(FullScreenAdPresenter.LifecycleState.PAUSE);
    }

    @Override
    public final void onStop() {
        super.onStop();

        if (this.presenter == null) {
            return;
        }

        this.presenter.handleLifecycle(FullScreenAdPresenter.LifecycleState.STOP);
    }

    @Override
    public final void onDestroy() {
        if (this.presenter != null) {
            // DESTROY lets the presenter release its view and clear its references before this
            // activity goes away.
            this.presenter.handleLifecycle(FullScreenAdPresenter.LifecycleState.DESTROY);
        }

        if (this.countdownTimer != null) {
            // Cancelling stops pending ticks or onFinish from touching the views of a destroyed
            // activity.
            this.countdownTimer.cancel();
        }

        this.presenter = null;

        super.onDestroy();
    }

    /**
     * Looks up the privacy badge views, which exist only after setContentView, so this must run
     * after inflation.
     */
    public final void setupPrivacyPolicy() {
        privacyPolicy = findViewById(R.id.privacyPolicy);
        privacyPolicyImage = findViewById(R.id.privacyPolicyImage);
        privacyPolicyText = findViewById(R.id.privacyPolicyText);

        privacyPolicyImage.setBackground(getDrawable(R.drawable.ic_improve_digital));
        privacyPolicyText.setText("Ads by Example Network");

        // Tapping the badge opens the privacy policy page in whatever app handles ACTION_VIEW; if
        // no handler exists, the error is printed instead of crashing.
        privacyPolicy.setOnClickListener(view -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://adnetwork.example/privacy-policy/")));
            } catch (NullPointerException | ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
    }
}
