package com.zalnelia.improvedigital.sdk.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalnelia.improvedigital.sdk.TestSupport;
import com.zalnelia.improvedigital.sdk.core.FullScreenAdEventListener;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.ui.HtmlAdView;
import com.zalnelia.improvedigital.sdk.fullscreenad.AdsActivity;
import com.zalnelia.improvedigital.sdk.fullscreenad.HtmlFullScreenAdPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.initializedActivity();
    }

    private InterstitialAd load(InterstitialPlacement placement) throws Exception {
        AtomicReference<InterstitialAd> loaded = new AtomicReference<>();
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
        TestSupport.waitFor(() -> loaded.get() != null || !events.isEmpty());
        InterstitialAd ad = loaded.get();
        if (ad != null) {
            ad.setFullScreenAdEventListener(new FullScreenAdEventListener() {
                @Override
                public void onAdDisplayed() {
                    events.add("displayed");
                }

                @Override
                public void onAdFailedToDisplay(AdsError error) {
                    events.add("failed to display " + error.getErrorCodes());
                }

                @Override
                public void onAdClosed() {
                    events.add("closed");
                }

                @Override
                public void onAdClicked() {
                    events.add("clicked");
                }
            });
        }
        return ad;
    }

    @Test
    public void anInterstitialIsDisplayedClickedAndClosedAfterTheCountdown() throws Exception {
        InterstitialAd ad = load(InterstitialPlacement.staticPlacement("2000"));
        ad.show(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<AdsActivity> screen = Robolectric.buildActivity(AdsActivity.class, intent).setup();
        AdsActivity adsActivity = screen.get();

        HtmlAdView html = (HtmlAdView) ((HtmlFullScreenAdPresenter) adsActivity.presenter).adView;
        shadowOf(html.webView).getWebViewClient().onPageFinished(html.webView, "");
        TestSupport.waitFor(() -> events.contains("displayed"));
        TestSupport.waitFor(() -> TestSupport.server.requests.contains("GET /burl?p=2000"));

        String click = TestSupport.server.baseUrl() + "/click?p=2000";
        shadowOf(html.webView).getWebViewClient().shouldOverrideUrlLoading(html.webView, click);
        TestSupport.waitFor(() -> events.contains("clicked"));
        assertEquals(click, shadowOf(adsActivity).getNextStartedActivity().getDataString());

        assertEquals(View.GONE, adsActivity.closeButton.getVisibility());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> adsActivity.closeButton.getVisibility() == View.VISIBLE);
        adsActivity.closeButton.performClick();
        TestSupport.waitFor(() -> events.contains("closed"));
        assertTrue(adsActivity.isFinishing());
        assertEquals(List.of("displayed", "clicked", "closed"), events);
    }
}
