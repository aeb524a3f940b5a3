/*
 * Loads rewarded videos through RewardedVideoAd.load by placement id, shows them, and checks the
 * reward, the full-screen events and the failure codes. load() waits for the ad or a load failure,
 * then attaches a reward listener and TestSupport.recorder. Rewards and full-screen events
 * therefore share one list in the order they arrive. Showing only records the AdsActivity intent
 * under Robolectric, so the test builds that activity itself.
 */
package com.zalnelia.improvedigital.sdk.rewardedvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalnelia.improvedigital.sdk.TestSupport;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.fullscreenad.AdsActivity;
import com.zalnelia.improvedigital.sdk.fullscreenad.videoad.VideoAdPresenter;
import com.zalnelia.improvedigital.sdk.internal.AdsModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.initializedActivity();
    }

    private RewardedVideoAd load(String placementId) throws Exception {
        AtomicReference<RewardedVideoAd> loaded = new AtomicReference<>();
        // The count taken before the call lets the wait end on a failure from this load alone.
        int before = events.size();
        RewardedVideoAd.load(activity, placementId, new RewardedVideoAdLoadListener() {
            @Override
            public void onAdLoaded(RewardedVideoAd ad) {
                loaded.set(ad);
            }

            @Override
            public void onAdFailedToLoad(AdsError error) {
                events.add("failed to load " + error.getErrorCodes());
            }
        });
        TestSupport.waitFor(() -> loaded.get() != null || events.size() > before);
        RewardedVideoAd ad = loaded.get();
        if (ad != null) {
            // Both listeners write to events, so the list order is the order of their callbacks.
            ad.setOnUserEarnedRewardListener(() -> events.add("reward"));
            ad.setFullScreenAdEventListener(TestSupport.recorder(events));
        }
        return ad;
    }

    @Test
    public void aRewardedVideoIsDisplayedRewardsTheUserAndCloses() throws Exception {
        RewardedVideoAd ad = load("3000");
        ad.show(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AdsActivity adsActivity = Robolectric.buildActivity(AdsActivity.class, intent).setup().get();
        // The ad loaded for placement 3000 is expected to be presented by VideoAdPresenter.
        assertTrue(adsActivity.presenter instanceof VideoAdPresenter);

        // The test drives no playback; it only waits for the reward to arrive.
        TestSupport.waitFor(() -> events.contains("reward"));
        // Back is the close path here; no close button is touched.
        adsActivity.onBackPressed();
        TestSupport.waitFor(() -> events.contains("closed"));
        assertEquals(List.of("displayed", "reward", "closed"), events);
        assertTrue(adsActivity.isFinishing());
    }

    @Test
    public void loadFailsWithoutInitializationActivityOrPlacementAndRunsOneAtATime() throws Exception {
        // The finally block restores the flag so the later loads in this test work even if load
        // throws.
        AdsModule.instance.initialized = false;
        try {
            load("3000");
        } finally {
            AdsModule.instance.initialized = true;
        }
        RewardedVideoAd.load(RuntimeEnvironment.getApplication(), "3000", new RewardedVideoAdLoadListener() {
            @Override
            public void onAdFailedToLoad(AdsError error) {
                events.add("failed to load " + error.getErrorCodes());
            }
        });
        load("");
        assertEquals(List.of("failed to load NotInitialized", "failed to load NonActivityContext",
                "failed to load NullPlacementId"), events);

        AtomicReference<RewardedVideoAd> first = new AtomicReference<>();
        RewardedVideoAd.load(activity, "3000", new RewardedVideoAdLoadListener() {
            @Override
            public void onAdLoaded(RewardedVideoAd ad) {
                first.set(ad);
            }
        });
        // Both loads use the same placement. This one starts while the first is still running and
        // is expected never to report onAdLoaded, which the count after the pause checks.
        RewardedVideoAd.load(activity, "3000", new RewardedVideoAdLoadListener() {
            @Override
            public void onAdLoaded(RewardedVideoAd ad) {
                events.add("second loaded");
            }
        });
        TestSupport.waitFor(() -> first.get() != null);
        // The pause and the looper run let any late callback arrive before the count is read.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(3, events.size());
    }

    @Test
    public void showFailsForANonActivityContextAnAdShownAlreadyOrNotLoaded() throws Exception {
        RewardedVideoAd ad = load("3000");
        // After a failed show on the application context, this ad answers the next show with
        // NotLoaded.
        ad.show(RuntimeEnvironment.getApplication());
        ad.show(activity);
        ad = load("3000");
        ad.show(activity);
        // A second show of the freshly loaded ad fails with BadRequest. No AdsActivity is built
        // here, so no displayed event follows.
        ad.show(activity);
        assertEquals(List.of("failed to display NonActivityContext", "failed to display NotLoaded",
                "failed to display BadRequest"), events);
    }
}
