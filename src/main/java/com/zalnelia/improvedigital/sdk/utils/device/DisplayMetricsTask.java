/*
 * Reads the display metrics of the given context and writes pixel width, height, the raw density
 * factor and a named density bucket into the shared DeviceInfo. It runs as a Callable, and callers
 * read the results from deviceInfo rather than from the empty return value.
 */
package com.zalnelia.improvedigital.sdk.utils.device;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

import java.util.concurrent.Callable;

public final class DisplayMetricsTask implements Callable {

    public final DeviceInfo deviceInfo;
    public final Context context;

    public DisplayMetricsTask(DeviceInfo deviceInfo, Context context) {
        this.deviceInfo = deviceInfo;
        this.context = context;
    }

    @Override
    public Object call() {
        // If anything throws, the fields written before the failure keep their new values and the
        // rest stay as they were.
        try {
            // widthPixels and heightPixels reflect the current orientation of this context's
            // resources, so the two values swap when the device rotates.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            deviceInfo.screenWidth = metrics.widthPixels;
            deviceInfo.screenHeight = metrics.heightPixels;
            Logger.log("Retrieved Device Width: " + metrics.widthPixels);
            Logger.log("Retrieved Device Height: " + metrics.heightPixels);

            // Get device density
            String density = null;
            // Each dpi takes the bucket of the standard density grouped with it; any dpi not listed
            // leaves densityBucket null.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    density = "LDPI";
                    break;

                case DisplayMetrics.DENSITY_MEDIUM:
                    density = "MDPI";
                    break;

                case DisplayMetrics.DENSITY_HIGH:
                // DENSITY_TV (213 dpi) is grouped with high density, so a 213 dpi screen reports
                // "HDPI".
                case DisplayMetrics.DENSITY_TV:
                    density = "HDPI";
                    break;

                case DisplayMetrics.DENSITY_280:
                case DisplayMetrics.DENSITY_XHIGH:
                    density = "XHDPI";
                    break;

                case DisplayMetrics.DENSITY_340:
                case DisplayMetrics.DENSITY_360:
                // For example, a 420 dpi device falls through these cases to "XXHDPI".
                case DisplayMetrics.DENSITY_400:
                case DisplayMetrics.DENSITY_420:
                case DisplayMetrics.DENSITY_440:
                case DisplayMetrics.DENSITY_450:
                case DisplayMetrics.DENSITY_XXHIGH:
                    density = "XXHDPI";
                    break;

                case DisplayMetrics.DENSITY_560:
                case DisplayMetrics.DENSITY_600:
                case DisplayMetrics.DENSITY_XXXHIGH:
                    density = "XXXHDPI";
                    break;
            }

            deviceInfo.densityBucket = density;
            // This is the scale relative to 160 dpi, e.g. 2.0 for a 320 dpi screen; DensityUtil
            // uses this kind of factor for its conversions.
            deviceInfo.density = metrics.density;
            Logger.log("Retrieved Device Density: " + density);
            Logger.log("Retrieved Device Density Value: " + metrics.density);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
