package com.zalnelia.improvedigital.sdk;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.zalnelia.improvedigital.sdk.initialization.AdNetworkStatus;
import com.zalnelia.improvedigital.sdk.initialization.OnInitializationCompleted;
import com.zalnelia.improvedigital.sdk.internal.AdsModule;
import com.zalnelia.improvedigital.sdk.internal.ServiceLocator;

/**
 * Manages essential SDK object lifecycle and settings.
 */
public class ImproveDigitalAds {

    // Context passed along with SDK errors.
    public static final String ERROR_CONTEXT = "com.zalnelia.improvedigital.sdk.ImproveDigitalAds";

    /**
     * Initialize the Improve Digital Ad SDK.
     *
     * @param context     a context
     * @param settings    the settings object
     * @param initListener an instance of {@link OnInitializationCompleted} that you can specify to get notified about the
     *                    initialization
     */

    public static void initialize(@Nullable final Context context, final Settings settings, final OnInitializationCompleted initListener) {
        // A null context stops initialization before the shared module is created, so the listener
        // is never called in this case.
        if (context == null) {
            Log.e("ImproveDigitalAds", "Ads module cannot be initialized. Context is null.");
            return;
        }

        // Creation and the initialized check share one lock, so concurrent calls build a single
        // AdsModule.
        synchronized (AdsModule.lock) {
            if (AdsModule.instance == null) {
                AdsModule.instance = new AdsModule(ServiceLocator.logger);
            }

            // An already initialized module answers the listener, if any, at once with the stored
            // status instead of initializing again.
            if (AdsModule.instance.initialized) {
                if (initListener != null) {
                    initListener.onInitializationCompleted(AdsModule.instance.networkStatus);
                }
                return;
            }

            AdsModule.instance.initialize(context, settings, initListener);
        }
    }

    /**
     * Updates the current settings.
     *
     * @param settings the settings object
     */
    public static void setSettings(Settings settings) {
        // Before initialize has created the module this call does nothing and the settings are
        // dropped.
        if (AdsModule.getInstance() != null) {
            AdsModule.getInstance().settings = settings;
        }
    }

    /**
     * Retrieves the current settings.
     *
     * @return the settings object
     */
    @Nullable
    public static Settings getSettings() {
        // Returns null until initialize has created the module.
        return (AdsModule.getInstance() != null) ? AdsModule.getInstance().settings : null;
    }

    /**
     * Retrieves whether ImproveDigital Ads is initialized.
     *
     * @return result flag
     */
    public static boolean isInitialized() {
        // These getters read the module outside the lock.
        return (AdsModule.getInstance() != null) && AdsModule.getInstance().initialized;
    }

    /**
     * Retrieves the network status from initialization.
     *
     * @return AdNetworkStatus
     */
    @Nullable
    public static AdNetworkStatus getInitializationStatus() {
        return (AdsModule.getInstance() != null) ? AdsModule.getInstance().networkStatus : null;
    }
}
