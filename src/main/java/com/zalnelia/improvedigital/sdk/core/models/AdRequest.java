/*
 * Builds the request URL for an ad from a placement id, format code, ad type, optional banner
 * size, settings, and device, screen and connectivity data. getUrl picks a base and appends
 * format-specific size and video parameters onto the shared query that buildBaseUri assembles.
 * That shared query holds the placement, advertising id, bundle, carrier, connection speed,
 * consent flags and device details. Network state and permissions are read each time getUrl runs,
 * not at construction, so repeated calls can differ.
 */
package com.zalnelia.improvedigital.sdk.core.models;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.zalnelia.improvedigital.sdk.Settings;
import com.zalnelia.improvedigital.sdk.banner.BannerAdSize;
import com.zalnelia.improvedigital.sdk.core.channel.IndexMapper;
import com.zalnelia.improvedigital.sdk.core.network.RequestUrlProvider;
import com.zalnelia.improvedigital.sdk.internal.AdsModule;
import com.zalnelia.improvedigital.sdk.internal.ServiceLocator;
import com.zalnelia.improvedigital.sdk.utils.connectivity.NetworkOperatorProvider;
import com.zalnelia.improvedigital.sdk.utils.device.DensityUtil;
import com.zalnelia.improvedigital.sdk.utils.device.DeviceInfo;

public final class AdRequest implements RequestUrlProvider {
    public Context context;
    public String placementId;
    /**
     * Compared with 4 to set is_rewarded on the video query; AdTypeNames names 4 as
     * REWARDED_VIDEO.
     */
    public int adType;
    /**
     * A 1-based code: getUrl subtracts one, so 2 selects the banner query, 3 selects the video
     * query, and anything else yields an empty string.
     */
    public int formatIndex;
    public DensityUtil densityUtil;
    public DeviceInfo deviceInfo;
    public NetworkOperatorProvider connectivity;
    public Settings settings;
    /**
     * Only the banner query reads this; when it is null, both w and h are sent as 1.
     */
    public final BannerAdSize bannerSize;

    /**
     * Fills the density, device-info and connectivity collaborators from ServiceLocator; the other
     * constructor takes them as arguments instead.
     */
    public AdRequest(Context context, String placementId, int adType, int formatIndex,
                     BannerAdSize bannerSize, Settings settings) {
        this(
                context,
                placementId,
                adType,
                formatIndex,
                bannerSize,
                ServiceLocator.getScreenInfo(),
                ServiceLocator.getDeviceInfoProvider(),
                ServiceLocator.getConnectivityMonitor(),
                settings
        );
    }

    /**
     * Stores every argument as given, without checks. A null deviceInfo, connectivity or settings
     * only fails later, when buildBaseUri dereferences it.
     */
    public AdRequest(Context context,
              String placementId,
              int adType,
              int formatIndex,
              BannerAdSize bannerSize,
              DensityUtil densityUtil,
              DeviceInfo deviceInfo,
              NetworkOperatorProvider connectivity,
              Settings settings) {

        this.context = context;
        this.adType = adType;
        this.formatIndex = formatIndex;
        this.placementId = placementId;
        this.densityUtil = densityUtil;
        this.deviceInfo = deviceInfo;
        this.connectivity = connectivity;
        this.settings = settings;
        this.bannerSize = bannerSize;

    }

    @Override
    public final String getUrl() {
        // Returns early, before any collaborator is touched, when the placement id is null or
        // empty.
        if (this.placementId == null || this.placementId.isEmpty()) return "";

        // Example: formatIndex 2 becomes 1 (banner) and 3 becomes 2 (video). A formatIndex of 1
        // becomes 0 and falls to the default, returning "". A formatIndex of 0 makes decrement
        // throw.
        switch (IndexMapper.decrement(formatIndex)) {
            case 1:
                // Banner query: the shared parameters plus the banner width and height, each
                // resolved against the context.
                return buildBaseUri(serverUrl("https://ad.360yield.com/adm"))
                        .appendQueryParameter(
                                "w", String.valueOf(bannerSize != null ? bannerSize.getWidth(context) : 1)
                        ).appendQueryParameter(
                                "h", String.valueOf(bannerSize != null ? bannerSize.getHeight(context) : 1)
                        )
                        .build().toString();

            case 2:
                // Video query: w and h are the screen size passed through toDp, while player_width
                // and player_height send the raw screen values. is_rewarded is 1 only for adType
                // 4; for example, adType 3 sends 0.
                return buildBaseUri(serverUrl("https://ad.360yield.com/advast"))
                        .appendQueryParameter(
                                "w", String.valueOf(densityUtil.toDp(deviceInfo.screenWidth))
                        ).appendQueryParameter(
                                "h", String.valueOf(densityUtil.toDp(deviceInfo.screenHeight))
                        )
                        .appendQueryParameter(
                                "minduration", deviceInfo.minDuration
                        )
                        .appendQueryParameter(
                                "maxduration", deviceInfo.maxDuration
                        )
                        .appendQueryParameter(
                                "player_width", String.valueOf(deviceInfo.screenWidth)
                        )
                        .appendQueryParameter(
                                "player_height", String.valueOf(deviceInfo.screenHeight)
                        )
                        .appendQueryParameter(
                                "referrer", deviceInfo.referrer
                        )
                        .appendQueryParameter(
                                "vast_version", deviceInfo.vastVersion
                        )
                        .appendQueryParameter(
                                "video_format_type", deviceInfo.videoFormat
                        ).appendQueryParameter(
                                "is_rewarded", String.valueOf(adType == 4 ? 1 : 0)
                        ).build().toString();
            default:
                return "";
        }
    }

    /**
     * The JVM system property adserver.url, when set, replaces the scheme and host of the given
     * address, e.g. http://127.0.0.1:8089 sends /adm there.
     */
    private static String serverUrl(String url) {
        String server = System.getProperty("adserver.url");
        return server == null ? url : server + Uri.parse(url).getPath();
    }

    /**
     * Returns the builder unbuilt, so getUrl can append format-specific parameters before calling
     * build(). Parameters appear in call order, and Uri.Builder encodes each value.
     */
    public final Uri.Builder buildBaseUri(String base) {
        Uri.Builder builder = Uri.parse(base).buildUpon()
                .appendQueryParameter("p", placementId);

        // No advertising id is sent for COPPA-compliant apps
        String advertisingId;
        // Reads the COPPA flag from the AdsModule singleton's settings rather than from this
        // request's settings field.
        if (!AdsModule.getInstance().settings.isCOPPACompliant()) {
            advertisingId = deviceInfo.advertisingId;
        } else {
            advertisingId = "";
        }

        // carrier is whatever the operator provider reports for this context.
        builder = builder
                .appendQueryParameter("ifa", advertisingId)
                .appendQueryParameter("bundle", deviceInfo.packageName)
                .appendQueryParameter("carrier", connectivity.getOperatorName(context));

        // Connection type: 100 none, 101 mobile, 102 wifi
        int connectionType = 100;
        // Stays null when the service is absent or the lookup throws, which leaves connectionType
        // at 100.
        NetworkInfo networkInfo = null;
        try {
            // Exceptions are printed and swallowed, so a failed lookup becomes "no connection"
            // instead of aborting the URL.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                networkInfo = manager.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A network that exists but is not connected still counts as 100. A mobile network
            // gives 101, wifi gives 102, and any other type, e.g. bluetooth, stays at 100.
            if (networkInfo != null && networkInfo.isConnected()) {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    connectionType = 101;
                } else if (type == ConnectivityManager.TYPE_WIFI) {
                    connectionType = 102;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remains "none" unless the connection is wifi, or is mobile with a network type in one of
        // the groups below.
        String connectionSpeed = "none";
        if (connectionType == 102) {
            connectionSpeed = "wifi";
        } else if (connectionType == 101) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Without phone-state permission the network type is never read, so mobile
                // connections report "none". A null TelephonyManager throws here and is caught,
                // with the same result.
                if (ServiceLocator.contextProvider.canReadPhoneState()) {
                    // Groups the network types into edge, 3g and 4g buckets; unlisted types, such
                    // as NETWORK_TYPE_UNKNOWN, leave "none".
                    switch (telephonyManager.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            connectionSpeed = "edge";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            connectionSpeed = "3g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            connectionSpeed = "4g";
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // lmt sends 0 when isWithUserConsent is true and 1 otherwise, gdpr the reverse. devicetype
        // sends deviceInfo.screenSize, and density sends the bucket name while densityvalue sends
        // the number.
        builder = builder
                .appendQueryParameter(
                        "conn_speed",
                        connectionSpeed
                )
                .appendQueryParameter("lmt", String.valueOf((settings.isWithUserConsent() ? 0 : 1)))
                .appendQueryParameter("devicew", String.valueOf(deviceInfo.screenWidth))
                .appendQueryParameter("deviceh", String.valueOf(deviceInfo.screenHeight))
                .appendQueryParameter("density", deviceInfo.densityBucket)
                .appendQueryParameter("densityvalue", String.valueOf(deviceInfo.density))
                .appendQueryParameter("os", deviceInfo.platform)
                .appendQueryParameter("osv", deviceInfo.osVersion)
                .appendQueryParameter("make", deviceInfo.manufacturer)
                .appendQueryParameter("model", deviceInfo.model)
                .appendQueryParameter("devicetype", String.valueOf(deviceInfo.screenSize))
                .appendQueryParameter("gdpr", String.valueOf((settings.isWithUserConsent() ? 1 : 0)));
        // Without consent the gdpr_consent parameter is left out entirely, rather than sent empty.
        if (settings.isWithUserConsent()) {
            builder.appendQueryParameter("gdpr_consent", settings.getGdprConsentString());
        }
        return builder;
    }

}
