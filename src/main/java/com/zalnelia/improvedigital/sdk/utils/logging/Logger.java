package com.zalnelia.improvedigital.sdk.utils.logging;

import android.util.Log;

import com.zalnelia.improvedigital.sdk.internal.AdsModule;

public final class Logger {

    private static final String LOG_TAG = "ImproveDigitalAds";

    /**
     * Log a message at debug level (level 1).
     *
     * @param message Message to log
     */
    public static void log(String message) {

        logAtLevel(message, 1);
    }

    /**
     * Log different levels of messages depending on the configuration level of logging.
     * Lets you specify a logging level: 1 debug, 2 and 6 verbose, 3 error, 4 warning, 5 info.
     * Error, warning and info are always logged; debug and verbose only when debug mode is
     * enabled or no settings are present.
     *
     * @param message Message
     * @param level   Level
     */
    public static void logAtLevel(String message, int level) {
        if (level == 0) {
            throw new NullPointerException();
        }

        // Error, warning and info are written regardless of debug mode; levels 1, 2 and 6 pass
        // through.
        switch (level) {
            case 3:
                Log.e(LOG_TAG, message);
                break;
            case 4:
                Log.w(LOG_TAG, message);
                break;
            case 5:
                Log.i(LOG_TAG, message);
                break;
            default:
                break;
        }

        // Before settings exist, every debug and verbose message is written.
        if (AdsModule.getInstance().settings != null
                && !AdsModule.getInstance().settings.isDebugModeEnabled()) {
            return;
        }

        // Levels 3 to 5 were handled above and are not repeated; unknown levels write nothing.
        switch (level) {
            case 1:
                Log.d(LOG_TAG, message);
                break;
            case 2:
            case 6:
                Log.v(LOG_TAG, message);
                break;
            default:
                break;
        }
    }
}
