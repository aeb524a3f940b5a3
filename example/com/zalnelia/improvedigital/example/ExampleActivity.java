/*
 * Example app screen: uses the SDK as an app does and prints every callback it receives. It
 * initializes the SDK with debug mode on and, once READY, shows a banner, then a static and a VAST
 * interstitial, then a rewarded video, and last asks for an unknown placement.
 */
package com.zalnelia.improvedigital.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zalnelia.improvedigital.sdk.ImproveDigitalAds;
import com.zalnelia.improvedigital.sdk.Settings;
import com.zalnelia.improvedigital.sdk.banner.BannerAdSize;
import com.zalnelia.improvedigital.sdk.banner.BannerAdView;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.interstitial.InterstitialAd;
import com.zalnelia.improvedigital.sdk.interstitial.InterstitialAdListener;
import com.zalnelia.improvedigital.sdk.interstitial.InterstitialAdLoadListener;
import com.zalnelia.improvedigital.sdk.interstitial.InterstitialPlacement;
import com.zalnelia.improvedigital.sdk.rewardedvideo.RewardedVideoAd;
import com.zalnelia.improvedigital.sdk.rewardedvideo.RewardedVideoAdListener;
import com.zalnelia.improvedigital.sdk.rewardedvideo.RewardedVideoAdLoadListener;

/**
 * Each full-screen ad is requested from a callback of the one before it, so the interstitials and
 * the rewarded video come one after another, while the banner loads on its own beside them.
 */
public class ExampleActivity extends Activity {
    /**
     * Public so that ExampleRunner can reach the banner's html view; it stays null until
     * initialization has completed and showBanner has run.
     */
    public BannerAdView banner;

    static void print(String line) {
        System.out.println("example: " + line);
    }

    /**
     * Joins the error codes and the message, so a failure prints as the code followed by the
     * message in brackets.
     */
    static String describe(AdsError error) {
        return error.getErrorCodes() + " (" + error.getMessage() + ")";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);

        Settings settings = new Settings();
        settings.setDebugModeEnabled(true);
        // The callback goes on whether the status is READY or NOT_READY; only the printed line
        // shows which one came back.
        ImproveDigitalAds.initialize(this, settings, status -> {
            print("OnInitializationCompleted " + status.networkName + " " + status.state);
            showBanner(layout);
            // The nested lambdas build the chain: the static placement 2000 first, then the VAST
            // placement 3000, then the rewarded video. Each next step starts only after the one
            // before it has closed or failed.
            loadInterstitial(InterstitialPlacement.staticPlacement("2000"),
                    () -> loadInterstitial(InterstitialPlacement.vastPlacement("3000"),
                            this::loadRewardedVideo));
        });
    }

    /**
     * Replaces the banner field with a new view on each call and adds it to the given layout
     * before it loads.
     */
    void showBanner(FrameLayout layout) {
        banner = new BannerAdView(this);
        banner.setPlacementId("1000");
        banner.setBannerAdSize(BannerAdSize.BANNER);
        // Every callback only prints. BannerAdViewTest shows that loading with a non-Activity
        // context fails with NonActivityContext, so the view is built here with the activity.
        banner.setBannerAdEventListener(new BannerAdView.BannerAdEventListener() {
            @Override
            public void onAdLoaded(BannerAdView adView) {
                print("BannerAdEventListener.onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(BannerAdView adView, AdsError adsError) {
                print("BannerAdEventListener.onAdFailedToLoad " + describe(adsError));
            }

            @Override
            public void onAdClicked(BannerAdView adView) {
                print("BannerAdEventListener.onAdClicked");
            }

            @Override
            public void onAdDisplayed(BannerAdView adView) {
                print("BannerAdEventListener.onAdDisplayed");
            }

            @Override
            public void onAdFailedToDisplay(BannerAdView adView, AdsError adsError) {
                print("BannerAdEventListener.onAdFailedToDisplay " + describe(adsError));
            }
        });
        layout.addView(banner);
        banner.loadAd();
    }

    /**
     * Loads one interstitial and shows it as soon as it arrives. next runs once the ad is closed,
     * or as soon as it fails to load or to display, so a failure still moves the chain on.
     */
    void loadInterstitial(InterstitialPlacement placement, Runnable next) {
        // Tags every line printed for this placement, so the two interstitials can be told apart
        // in the output.
        String name = placement.getPlacementType() + " " + placement.getPlacementId();
        InterstitialAd.load(this, placement, new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                print("InterstitialAdLoadListener.onAdLoaded " + name);
                // The event listener is attached before show(), so the events raised by that show
                // have a listener to reach.
                ad.setFullScreenAdEventListener(new InterstitialAdListener() {
                    @Override
                    public void onAdDisplayed() {
                        print("InterstitialAdListener.onAdDisplayed " + name);
                    }

                    @Override
                    public void onAdFailedToDisplay(AdsError adError) {
                        print("InterstitialAdListener.onAdFailedToDisplay " + name + " " + describe(adError));
                        next.run();
                    }

                    @Override
                    public void onAdClosed() {
                        print("InterstitialAdListener.onAdClosed " + name);
                        next.run();
                    }

                    @Override
                    public void onAdClicked() {
                        print("InterstitialAdListener.onAdClicked " + name);
                    }
                });
                // ExampleActivity.this is needed here, because inside the anonymous listener this
                // means the listener itself.
                ad.show(ExampleActivity.this);
            }

            @Override
            public void onAdFailedToLoad(AdsError error) {
                print("InterstitialAdLoadListener.onAdFailedToLoad " + name + " " + describe(error));
                // A load failure also runs next, so a placement that gives no ad does not stop the
                // chain.
                next.run();
            }
        });
    }

    void loadRewardedVideo() {
        // The rewarded video asks for placement 3000, the same id that the VAST interstitial used.
        RewardedVideoAd.load(this, "3000", new RewardedVideoAdLoadListener() {
            @Override
            public void onAdLoaded(RewardedVideoAd ad) {
                print("RewardedVideoAdLoadListener.onAdLoaded 3000");
                ad.setFullScreenAdEventListener(new RewardedVideoAdListener() {
                    @Override
                    public void onAdDisplayed() {
                        print("RewardedVideoAdListener.onAdDisplayed");
                    }

                    @Override
                    public void onAdFailedToDisplay(AdsError adError) {
                        // Unlike the interstitials, a display failure here starts nothing more, so
                        // the chain ends at this point.
                        print("RewardedVideoAdListener.onAdFailedToDisplay " + describe(adError));
                    }

                    @Override
                    public void onAdClosed() {
                        print("RewardedVideoAdListener.onAdClosed");
                        // This is the last step: it asks for placement 9999 with an empty next, so
                        // nothing follows whether that load succeeds or fails.
                        loadInterstitial(InterstitialPlacement.staticPlacement("9999"), () -> { });
                    }
                });
                // The reward has its own listener, apart from the full-screen events, and it only
                // prints.
                ad.setOnUserEarnedRewardListener(() -> print("OnUserEarnedRewardListener.onUserEarnedReward"));
                ad.show(ExampleActivity.this);
            }

            @Override
            public void onAdFailedToLoad(AdsError error) {
                // A load failure of the rewarded video also ends the chain, and placement 9999 is
                // then never requested.
                print("RewardedVideoAdLoadListener.onAdFailedToLoad " + describe(error));
            }
        });
    }
}
