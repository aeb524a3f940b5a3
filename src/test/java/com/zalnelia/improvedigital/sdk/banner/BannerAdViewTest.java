/*
 * Drives BannerAdView from end to end against TestSupport's ad server, using an initialized
 * activity and a banner placed in the activity's content. A listener appends each callback to
 * events. The private bannerAdController is read by reflection to reach its presenter, its size,
 * its refresh scheduler and its visibility tracker. Where a WebView would report its page as
 * loaded, the tests call onPageFinished on the shadow's client themselves. Timing rests on
 * TestSupport.waitFor and on moving the main looper's clock.
 */
package com.zalnelia.improvedigital.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalnelia.improvedigital.sdk.R;
import com.zalnelia.improvedigital.sdk.TestSupport;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.core.ui.HtmlAdView;
import com.zalnelia.improvedigital.sdk.core.ui.ImageAdView;
import com.zalnelia.improvedigital.sdk.internal.AdsModule;
import com.zalnelia.improvedigital.sdk.internal.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // TestSupport initializes the SDK only once per sandbox but resets it to default Settings
        // before every test.
        activity = TestSupport.initializedActivity();
    }

    private BannerAdView banner(String placementId) {
        BannerAdView view = new BannerAdView(activity);
        view.setPlacementId(placementId);
        view.setBannerAdSize(BannerAdSize.BANNER);
        // Only four callbacks are overridden, so display failures go unrecorded; the interface
        // must give defaults for the others.
        view.setBannerAdEventListener(new BannerAdView.BannerAdEventListener() {
            @Override
            public void onAdLoaded(BannerAdView adView) {
                events.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(BannerAdView adView, AdsError error) {
                events.add("failed " + error.getErrorCodes());
            }

            @Override
            public void onAdClicked(BannerAdView adView) {
                events.add("clicked");
            }

            @Override
            public void onAdDisplayed(BannerAdView adView) {
                events.add("displayed");
            }
        });
        // Putting the banner in the content view gives it a parent, which the destroy checks later
        // expect to be cleared.
        FrameLayout root = new FrameLayout(activity);
        root.addView(view);
        activity.setContentView(root);
        return view;
    }

    /**
     * Reflection is used because the field is private; renaming the field makes getDeclaredField
     * throw, and every test that uses it fails.
     */
    static BannerAdController controller(BannerAdView view) throws Exception {
        Field field = BannerAdView.class.getDeclaredField("bannerAdController");
        field.setAccessible(true);
        return (BannerAdController) field.get(view);
    }

    /** Plays the WebView's part: the html page of the banner has finished loading. */
    private void finishHtmlPage(BannerAdView view) throws Exception {
        // adViewPresenter stays null until the ad response arrives. The exception is wrapped
        // because a BooleanSupplier cannot throw a checked one.
        TestSupport.waitFor(() -> {
            try {
                return controller(view).adViewPresenter != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        HtmlAdView html = (HtmlAdView) controller(view).adViewPresenter.adView;
        shadowOf(html.webView).getWebViewClient().onPageFinished(html.webView, "");
    }

    /**
     * The banner's first child is the attribution wrapper and the ad view is the wrapper's first
     * child; the last test shows that the badge is child 1.
     */
    private static View attributionContent(BannerAdView view) {
        ViewGroup wrapper = (ViewGroup) view.getChildAt(0);
        return wrapper.getChildAt(0);
    }

    @Test
    public void htmlAndImageAdsLoadIntoTheAttributionWrapperAtTheBannerSize() throws Exception {
        BannerAdView html = banner("1000");
        html.loadAd();
        finishHtmlPage(html);
        TestSupport.waitFor(() -> events.contains("loaded"));
        assertTrue(attributionContent(html) instanceof HtmlAdView);
        // The wrapper's layout width equals BANNER's width in pixels, which is 320 dp times the
        // device density.
        assertEquals(controller(html).adSize.getWidthInPixels(), html.getChildAt(0).getLayoutParams().width);

        // Cleared so that the next wait sees only the image banner's own loaded event.
        events.clear();
        BannerAdView image = banner("1001");
        image.loadAd();
        // No page callback is played here: the image ad reports loaded without one.
        TestSupport.waitFor(() -> events.contains("loaded"));
        assertTrue(attributionContent(image) instanceof ImageAdView);
    }

    @Test
    public void layoutAttributesGiveThePlacementAndTheSize() throws Exception {
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placementId, "1001")
                .addAttribute(R.attr.adSize, "MEDIUM_RECTANGLE")
                .build();
        BannerAdView view = new BannerAdView(activity, attributes);
        assertEquals("1001", controller(view).placementId);
        assertEquals(BannerAdSize.MEDIUM_RECTANGLE, controller(view).adSize);
    }

    @Test
    public void aShownBannerSendsItsBurlOnceAndATapOpensTheClickUrl() throws Exception {
        BannerAdView view = banner("1000");
        view.loadAd();
        finishHtmlPage(view);
        TestSupport.waitFor(() -> events.contains("displayed"));
        // Burl requests are counted once the ad is displayed. A later visibility report must not
        // add another, and the 300 ms sleep lets any such request reach the server.
        long burls = requests("GET /burl?p=1000");
        controller(view).onVisibilityChanged(100);
        Thread.sleep(300);
        assertEquals(burls, requests("GET /burl?p=1000"));
        assertTrue(burls >= 1);

        HtmlAdView html = (HtmlAdView) attributionContent(view);
        String click = TestSupport.server.baseUrl() + "/click?p=1000";
        // Calling shouldOverrideUrlLoading plays a tap on a link in the page; the SDK reports a
        // click and starts an intent with that URL.
        shadowOf(html.webView).getWebViewClient().shouldOverrideUrlLoading(html.webView, click);
        assertTrue(events.contains("clicked"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(click, opened.getDataString());

        // The controller is taken before destroy, so its fields can still be checked afterwards.
        BannerAdController controller = controller(view);
        view.destroy();
        assertNull(view.getParent());
        assertEquals(0, view.getChildCount());
        // After destroy, the refresh subscription, the load and the presenter are all cleared, and
        // the view has no parent and no children.
        assertNull(controller.refreshScheduler.subscription);
        assertTrue(controller.loadDisposable == null && controller.adViewPresenter == null);
    }

    private static long requests(String prefix) {
        return TestSupport.server.requests.stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void autoRefreshReloadsEveryThirtySecondsUntilItIsStopped() throws Exception {
        BannerAdView view = banner("1001");
        // Hidden, so no visible report stops the first ad's visibility tracker.
        view.setVisibility(View.INVISIBLE);
        view.loadAd();
        TestSupport.waitFor(() -> events.contains("loaded"));
        // The & after the id keeps longer placement ids that begin with 1001 out of the count.
        long loads = requests("GET /adm?p=1001&");
        // The first ad's tracker is kept so the test can check that a refresh shuts it down.
        ScheduledExecutorService firstTracker = controller(view).visibilityTracker.executor;

        // Thirty seconds of looper time must cause exactly one new ad request and a second loaded
        // event.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> requests("GET /adm?p=1001&") == loads + 1);
        TestSupport.waitFor(() -> events.stream().filter("loaded"::equals).count() == 2);
        assertTrue(firstTracker.isShutdown());

        view.stopAutoRefresh();
        // After stopping, sixty seconds of looper time bring no request; the sleep gives any stray
        // one time to arrive.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(loads + 1, requests("GET /adm?p=1001&"));

        view.startAutoRefresh();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        TestSupport.waitFor(() -> requests("GET /adm?p=1001&") == loads + 2);
    }

    @Test
    public void loadFailsWithoutInitializationPlacementOrActivity() throws Exception {
        // The flag is set directly, and finally restores it even if loadAd throws, because later
        // tests share this module.
        AdsModule.instance.initialized = false;
        try {
            banner("1000").loadAd();
        } finally {
            AdsModule.instance.initialized = true;
        }
        // An empty placement id fails with NullPlacementId, the same as a missing one.
        banner("").loadAd();
        BannerAdView withApplication = new BannerAdView(RuntimeEnvironment.getApplication());
        withApplication.setPlacementId("1000");
        withApplication.setBannerAdEventListener(new BannerAdView.BannerAdEventListener() {
            @Override
            public void onAdFailedToLoad(BannerAdView adView, AdsError error) {
                events.add("failed " + error.getErrorCodes());
            }
        });
        withApplication.loadAd();
        // The list is checked right after the calls, with no waiting, so all three failures are
        // reported synchronously and in call order.
        assertEquals(List.of("failed " + ErrorCodes.NotInitialized, "failed " + ErrorCodes.NullPlacementId,
                "failed " + ErrorCodes.NonActivityContext), events);
    }

    @Test
    public void theBadgeOfTheAttributionWrapperOpensThePrivacyPolicyPage() {
        ViewGroup wrapper = (ViewGroup) ServiceLocator.privacyPolicyManager
                .wrapWithAttribution(activity, new View(activity));
        // Child 1 of the wrapper is the badge, added after the wrapped view; the wrapper is built
        // straight from the manager, with no ad at all.
        wrapper.getChildAt(1).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.adnetwork.example/privacy-policy/", opened.getDataString());
    }
}
