/*
 * Builds ad request URLs through AdRequest and checks the query parameters they carry: consent and
 * COPPA handling, the path and sizes for each ad type, and the reported connection type. Every
 * case goes through url(), which parses AdRequest.getUrl() as a Uri so single parameters can be
 * read. All cases share a DeviceInfo set before each test with a fixed advertising id and a 1080
 * by 1920 screen. The COPPA case also replaces the global settings through
 * ImproveDigitalAds.setSettings, not only the Settings passed to the request.
 */
package com.zalnelia.improvedigital.sdk.core.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.zalnelia.improvedigital.sdk.ImproveDigitalAds;
import com.zalnelia.improvedigital.sdk.Settings;
import com.zalnelia.improvedigital.sdk.TestSupport;
import com.zalnelia.improvedigital.sdk.banner.BannerAdSize;
import com.zalnelia.improvedigital.sdk.internal.ServiceLocator;
import com.zalnelia.improvedigital.sdk.utils.connectivity.NetworkOperatorProvider;
import com.zalnelia.improvedigital.sdk.utils.device.DensityUtil;
import com.zalnelia.improvedigital.sdk.utils.device.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {
    private Activity activity;
    private final DeviceInfo device = new DeviceInfo();

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.initializedActivity();
        device.advertisingId = "ad-id";
        device.screenWidth = 1080;
        device.screenHeight = 1920;
    }

    /**
     * Density is fixed at 2, so a size the request derives from the screen width is halved: the
     * 1080-pixel screen gives w=540 for ad type 4.
     */
    private Uri url(String placementId, int adType, int formatIndex, BannerAdSize size, Settings settings) {
        return Uri.parse(new AdRequest(activity, placementId, adType, formatIndex, size,
                new DensityUtil(2f), device, new NetworkOperatorProvider(), settings).getUrl());
    }

    @Test
    public void consentAndCoppaDecideWhatIsSent() {
        Settings settings = new Settings();
        // With default Settings no consent string is expected, and the advertising id still goes
        // out as ifa even though lmt is 1.
        Uri withoutConsent = url("p1", 2, 2, BannerAdSize.BANNER, settings);
        assertNull(withoutConsent.getQueryParameter("gdpr_consent"));
        assertEquals("0", withoutConsent.getQueryParameter("gdpr"));
        assertEquals("1", withoutConsent.getQueryParameter("lmt"));
        assertEquals("ad-id", withoutConsent.getQueryParameter("ifa"));

        settings.setWithUserConsent(true);
        settings.setGdprConsentString("tcf");
        Settings coppa = new Settings();
        coppa.setCOPPACompliant(true);
        // COPPA is switched on only in the global settings, not in the Settings given to the
        // request, yet ifa is expected empty. The consent string still comes from the request's
        // own settings.
        ImproveDigitalAds.setSettings(coppa);
        Uri withConsent = url("p1", 2, 2, BannerAdSize.BANNER, settings);
        assertEquals("tcf", withConsent.getQueryParameter("gdpr_consent"));
        assertEquals("0", withConsent.getQueryParameter("lmt"));
        assertEquals("", withConsent.getQueryParameter("ifa"));
    }

    @Test
    public void bannerAndVideoQueriesCarryTheirSizes() {
        Settings settings = new Settings();
        Uri banner = url("p1", 2, 2, BannerAdSize.LEADERBOARD, settings);
        assertEquals("/adm", banner.getPath());
        assertEquals("728", banner.getQueryParameter("w"));
        assertEquals("90", banner.getQueryParameter("h"));
        // Ad type 3 with no banner size is expected to send w=1.
        assertEquals("1", url("p1", 3, 2, null, settings).getQueryParameter("w"));

        // Ad type 4 with format 3 goes to /advast. Its w is the screen width over the density,
        // 1080 / 2 = 540, while player_height keeps the raw 1920 pixels.
        Uri rewarded = url("p1", 4, 3, null, settings);
        assertEquals("/advast", rewarded.getPath());
        assertEquals("540", rewarded.getQueryParameter("w"));
        assertEquals("1920", rewarded.getQueryParameter("player_height"));
        assertEquals("1", rewarded.getQueryParameter("is_rewarded"));
        assertEquals("0", url("p1", 3, 3, null, settings).getQueryParameter("is_rewarded"));

        // Format index 1, or an empty placement id, gives an empty URL instead of an exception,
        // and Uri.parse of an empty string prints back as empty.
        assertEquals("", url("p1", 2, 1, null, settings).toString());
        assertEquals("", url("", 2, 2, null, settings).toString());
    }

    @Test
    public void theConnectionTypeGivesTheConnectionSpeed() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's ConnectivityManager shadow supplies the active network that the request
        // reads.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", url("p1", 2, 2, null, new Settings()).getQueryParameter("conn_speed"));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Without the phone-state permission, a mobile connection is expected to report none, the
        // same as no active network at all.
        assertFalse(ServiceLocator.contextProvider.canReadPhoneState());
        assertEquals("none", url("p1", 2, 2, null, new Settings()).getQueryParameter("conn_speed"));

        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("none", url("p1", 2, 2, null, new Settings()).getQueryParameter("conn_speed"));
    }
}
