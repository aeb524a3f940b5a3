/*
 * Checks the SDK's one-time initialization under Robolectric. A null context is ignored and gets
 * no callback, a real activity receives a READY status, and a second call answers at once with the
 * same stored status object.
 */
package com.zalnelia.improvedigital.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.zalnelia.improvedigital.sdk.initialization.AdNetworkStatus;
import com.zalnelia.improvedigital.sdk.internal.AdsModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ImproveDigitalAdsTest {

    @Test
    public void initializeReportsReadyAndASecondCallAnswersAtOnce() throws Exception {
        // Clears the singleton so that the test starts uninitialized, whatever ran before it in
        // the same sandbox.
        AdsModule.instance = null;
        // fail runs only if the callback is called; the assertion below also shows that no module
        // was created.
        ImproveDigitalAds.initialize(null, new Settings(), status -> fail("a null context is not reported"));
        assertNull(AdsModule.instance);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings settings = new Settings();
        settings.setWithUserConsent(true);
        AtomicReference<AdNetworkStatus> first = new AtomicReference<>();

        ImproveDigitalAds.initialize(activity, settings, first::set);
        // The first status arrives asynchronously, so the test waits while the main looper's clock
        // moves.
        TestSupport.waitFor(() -> first.get() != null);

        assertEquals(AdNetworkStatus.State.READY, first.get().state);
        assertTrue(ImproveDigitalAds.isInitialized());
        assertSame(first.get(), ImproveDigitalAds.getInitializationStatus());
        assertTrue(ImproveDigitalAds.getSettings().isWithUserConsent());

        AtomicReference<AdNetworkStatus> second = new AtomicReference<>();
        // The second call passes null settings and does not wait: the assertion on the next line
        // shows that the stored status is handed over synchronously.
        ImproveDigitalAds.initialize(activity, null, second::set);
        assertSame(first.get(), second.get());

        Settings replaced = new Settings();
        ImproveDigitalAds.setSettings(replaced);
        assertSame(replaced, ImproveDigitalAds.getSettings());
    }
}
