package com.zalnelia.improvedigital.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.squareup.picasso.PicassoProvider;
import com.zalnelia.improvedigital.sdk.core.FullScreenAdEventListener;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.initialization.AdNetworkStatus;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * Shared by the tests: the stand-in ad server, started once on a free port and named by the
 * adserver.url setting, an initialized SDK, and waiting while the main looper's clock moves.
 */
public final class TestSupport {
    public static AdServer server;

    public static AdServer server() throws IOException {
        if (server == null) {
            server = new AdServer(0);
            System.setProperty("adserver.url", server.baseUrl());
        }
        return server;
    }

    /** Initializes the SDK as an app does, once per sandbox, and resets the settings. */
    public static Activity initializedActivity() throws Exception {
        server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (!ImproveDigitalAds.isInitialized()) {
            AtomicReference<AdNetworkStatus> status = new AtomicReference<>();
            ImproveDigitalAds.initialize(activity, new Settings(), status::set);
            waitFor(() -> status.get() != null);
        }
        ImproveDigitalAds.setSettings(new Settings());
        Robolectric.setupContentProvider(PicassoProvider.class);
        return activity;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** A full-screen listener that writes each event it receives into events. */
    public static FullScreenAdEventListener recorder(List<String> events) {
        return new FullScreenAdEventListener() {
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
        };
    }
}
