/*
 * Holds device and app details in public mutable fields. The two load methods fill the static and
 * configuration values, while AdvertisingIdTask, DisplayMetricsTask and InstallReferrerTask fill
 * advertisingId, screen metrics, density and referrer from background callables.
 */
package com.zalnelia.improvedigital.sdk.utils.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * This class contains all information of the device.
 */
public final class DeviceInfo {

    public String platform;
    public String packageName;
    public String advertisingId;
    public int screenWidth;
    public int screenHeight;
    public int screenSize;
    public String manufacturer;
    public String model;
    public String vastVersion;
    public String minDuration;
    public String maxDuration;
    public String osVersion;
    public String videoFormat;
    public float density;
    public String densityBucket;
    public String referrer;

    /**
     * Name of the private preferences file where InstallReferrerTask and ReferrerStateListener
     * cache the referrer between runs.
     */
    public static final String ASYNC_PREF_KEY = "GamedockAds";
    /**
     * Key inside that preferences file for the cached install referrer string.
     */
    public static final String REFERRER_KEY = "ZalneliaAds-Referrer";

    /**
     * Load different information about application.
     * @param context of application
     */
    public void loadAppInfo(Context context) {
        // An exception here leaves any field not yet assigned unchanged.
        try {
            this.platform = "android";
            this.osVersion = Build.VERSION.RELEASE;
            this.packageName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load information about device.
     * @param context of application
     */
    public void loadDeviceInfo(Context context) {
        try {
            this.manufacturer = Build.MANUFACTURER;
            this.model = Build.MODEL;
            // The video fields are fixed strings, not read from the device.
            this.vastVersion = "4.0";
            this.minDuration = "1";
            this.maxDuration = "45";
            this.videoFormat = "mp4";

            // 5 for large (or bigger) screens, 4 otherwise
            int layoutSize = context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;
            // Masking strips the other screenLayout bits first, so a normal screen (size 2) or an
            // undefined size (0) yields 4, and large or xlarge yields 5.
            this.screenSize = layoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
                    ? 5 : 4;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
