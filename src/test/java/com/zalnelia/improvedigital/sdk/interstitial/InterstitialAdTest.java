/*
 * Loads interstitials through InterstitialAd.load, shows them, and checks the load listener, the
 * full-screen events and the failure codes. load() waits until the ad arrives or a load failure
 * lands in events. It then attaches TestSupport.recorder, so later full-screen events go into the
 * same list, which each test compares with the expected order. Under Robolectric, showing an ad
 * only records the intent for AdsActivity. The tests therefore build that activity from the intent
 * themselves and drive its presenter, WebView and buttons by hand.
 */
package com.zalnelia.improvedigital.sdk.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalnelia.improvedigital.sdk.TestSupport;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.ui.HtmlAdView;
import com.zalnelia.improvedigital.sdk.fullscreenad.AdsActivity;
import com.zalnelia.improvedigital.sdk.fullscreenad.HtmlFullScreenAdPresenter;
import com.zalnelia.improvedigital.sdk.internal.AdsModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private Activity activity;
    /**
     * JUnit creates a new instance for each test method, so every test starts with an empty list;
     * it collects load failures and full-screen events alike.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.initializedActivity();
    }

    private InterstitialAd load(InterstitialPlacement placement) throws Exception {
        AtomicReference<InterstitialAd> loaded = new AtomicReference<>();
        // Counting the existing events lets the wait end on a failure added by this call only.
        int before = events.size();
        InterstitialAd.load(activity, placement, new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loaded.set(ad);
            }

            @Override
            public void onAdFailedToLoad(AdsError error) {
                events.add("failed to load " + error.getErrorCodes());
            }
        });
        TestSupport.waitFor(() -> loaded.get() != null || events.size() > before);
        InterstitialAd ad = loaded.get();
        if (ad != null) {
            // The event listener is attached only after a successful load, so it never sees load
            // failures; after a failure the method returns null.
            ad.setFullScreenAdEventListener(TestSupport.recorder(events));
        }
        return ad;
    }

    @Test
    public void anInterstitialIsDisplayedClickedAndClosedAfterTheCountdown() throws Exception {
        InterstitialAd ad = load(InterstitialPlacement.staticPlacement("2000"));
        ad.show(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its presenter and views
        // exist before they are used.
        ActivityController<AdsActivity> screen = Robolectric.buildActivity(AdsActivity.class, intent).setup();
        AdsActivity adsActivity = screen.get();

        HtmlAdView html = (HtmlAdView) ((HtmlFullScreenAdPresenter) adsActivity.presenter).adView;
        // The shadow WebView loads no page, so the test calls onPageFinished itself; the displayed
        // event and the burl request are awaited only after this call.
        shadowOf(html.webView).getWebViewClient().onPageFinished(html.webView, "");
        TestSupport.waitFor(() -> events.contains("displayed"));
        TestSupport.waitFor(() -> TestSupport.server.requests.contains("GET /burl?p=2000"));

        adsActivity.privacyPolicy.performClick();
        assertEquals("https://adnetwork.example/privacy-policy/",
                shadowOf(adsActivity).getNextStartedActivity().getDataString());

        String click = TestSupport.server.baseUrl() + "/click?p=2000";
        // A link followed inside the ad counts as a click: it fires clicked and opens the URL in a
        // new activity.
        shadowOf(html.webView).getWebViewClient().shouldOverrideUrlLoading(html.webView, click);
        TestSupport.waitFor(() -> events.contains("clicked"));
        assertEquals(click, shadowOf(adsActivity).getNextStartedActivity().getDataString());

        // The close button starts hidden. Advancing the main looper by 5 seconds lets the
        // countdown run out and show it.
        assertEquals(View.GONE, adsActivity.closeButton.getVisibility());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> adsActivity.closeButton.getVisibility() == View.VISIBLE);
        adsActivity.closeButton.performClick();
        TestSupport.waitFor(() -> events.contains("closed"));
        assertTrue(adsActivity.isFinishing());
        assertEquals(List.of("displayed", "clicked", "closed"), events);
    }

    @Test
    public void loadFailsWithoutInitializationActivityOrPlacementAndRunsOneAtATime() throws Exception {
        // Marks the SDK as not initialized; the finally block restores the flag so the later loads
        // in this test work even if load throws.
        AdsModule.instance.initialized = false;
        try {
            load(InterstitialPlacement.staticPlacement("2000"));
        } finally {
            AdsModule.instance.initialized = true;
        }
        InterstitialAd.load(RuntimeEnvironment.getApplication(), InterstitialPlacement.staticPlacement("2000"),
                new InterstitialAdLoadListener() {
                    @Override
                    public void onAdFailedToLoad(AdsError error) {
                        events.add("failed to load " + error.getErrorCodes());
                    }
                });
        load(InterstitialPlacement.vastPlacement(""));
        assertEquals(List.of("failed to load NotInitialized", "failed to load NonActivityContext",
                "failed to load NullPlacementId"), events);

        AtomicReference<InterstitialAd> first = new AtomicReference<>();
        InterstitialAdLoadListener second = new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                events.add("second loaded");
            }
        };
        InterstitialAd.load(activity, InterstitialPlacement.staticPlacement("2001"), new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                first.set(ad);
            }
        });
        // This second load starts while the first is still running.
        InterstitialAd.load(activity, InterstitialPlacement.staticPlacement("2000"), second);
        TestSupport.waitFor(() -> first.get() != null);
        // The pause and the looper run give any late callback time to arrive. A count of 3, only
        // the earlier failures, means the second listener never got onAdLoaded.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(3, events.size());
    }

    @Test
    public void showFailsForANonActivityContextAnAdShownAlreadyOrNotLoaded() throws Exception {
        InterstitialAd ad = load(InterstitialPlacement.staticPlacement("2001"));
        // The show on the application context fails, and the expected list shows that the same ad
        // then answers a show on an activity with NotLoaded.
        ad.show(RuntimeEnvironment.getApplication());
        ad.show(activity);
        ad = load(InterstitialPlacement.staticPlacement("2001"));
        ad.show(activity);
        // A second show right after a successful one fails with BadRequest before AdsActivity is
        // even built.
        ad.show(activity);
        AdsActivity adsActivity = Robolectric.buildActivity(AdsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Only one AdsActivity intent was started for the two shows.
        assertNull(shadowOf(activity).getNextStartedActivity());
        TestSupport.waitFor(() -> events.contains("displayed"));
        // Showing again after the ad was displayed is also BadRequest.
        ad.show(activity);
        assertEquals(List.of("failed to display NonActivityContext", "failed to display NotLoaded",
                "failed to display BadRequest", "displayed", "failed to display BadRequest"), events);
        assertTrue(adsActivity.presenter != null);
    }
}
