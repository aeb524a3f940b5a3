/*
 * Sends requests through the API client to TestSupport's server and reads the replies. Placement
 * 1001 with consent settings gives image AdData, and the request line the server recorded is
 * checked for its placement, consent and size parameters. An unknown placement ends the stream
 * with an AdsError carrying NoFill.
 */
package com.zalnelia.improvedigital.sdk.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalnelia.improvedigital.sdk.Settings;
import com.zalnelia.improvedigital.sdk.TestSupport;
import com.zalnelia.improvedigital.sdk.banner.BannerAdSize;
import com.zalnelia.improvedigital.sdk.core.models.AdData;
import com.zalnelia.improvedigital.sdk.core.models.AdRequest;
import com.zalnelia.improvedigital.sdk.core.models.error.AdsError;
import com.zalnelia.improvedigital.sdk.core.models.error.ErrorCodes;
import com.zalnelia.improvedigital.sdk.internal.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class AdRequestApiTest {

    @Test
    public void aRequestReachesTheServerAndItsReplyArrivesAsAdDataOrAsNoFill() throws Exception {
        Activity activity = TestSupport.initializedActivity();
        Settings settings = new Settings();
        settings.setWithUserConsent(true);
        settings.setGdprConsentString("consent-1");

        // test() subscribes to the request, and awaitTerminalEvent then blocks until it succeeds
        // or fails.
        TestObserver<AdData> reply = ServiceLocator.apiClient
                .fetchAd(new AdRequest(activity, "1001", 2, 2, BannerAdSize.BANNER, settings))
                .test();
        reply.awaitTerminalEvent();
        AdData ad = reply.values().get(0);
        assertEquals("image", ad.type);
        assertEquals(TestSupport.server.baseUrl() + "/image.png", ad.adMarkup);
        assertEquals("creative-1001", ad.creativeId);
        // The server's last recorded request is taken to be this one, so no other request may
        // reach the server between the two.
        String request = TestSupport.server.requests.get(TestSupport.server.requests.size() - 1);
        assertTrue(request, request.startsWith("GET /adm?p=1001&"));
        // withUserConsent true is sent as gdpr=1, and the consent string is sent as gdpr_consent.
        assertTrue(request, request.contains("&gdpr=1&gdpr_consent=consent-1"));
        // The size is sent in dp, as BANNER's 320 by 50, not in pixels.
        assertTrue(request, request.contains("&w=320&h=50"));

        TestObserver<AdData> error = ServiceLocator.apiClient
                .fetchAd(new AdRequest(activity, "unknown", 2, 2, BannerAdSize.BANNER, settings))
                .test();
        error.awaitTerminalEvent();
        // The predicate casts to AdsError, so any other exception type would make the check throw
        // rather than pass.
        error.assertError(e -> ((AdsError) e).getErrorCodes() == ErrorCodes.NoFill);
    }
}
