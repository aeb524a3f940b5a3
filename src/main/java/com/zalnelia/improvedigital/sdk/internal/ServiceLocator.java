/*
 * Static registry through which SDK classes reach shared services. AdsModule.initialize assigns
 * every field, replacing the earlier values on each call, and the getters return the stored field
 * unchanged. Until that first initialize runs, every field and getter yields null.
 */
package com.zalnelia.improvedigital.sdk.internal;

import androidx.annotation.NonNull;

import com.zalnelia.improvedigital.sdk.banner.presenter.BannerPresenter;
import com.zalnelia.improvedigital.sdk.banner.presenter.PresenterRegistry;
import com.zalnelia.improvedigital.sdk.banner.visibilitytracker.VisibilityObserver;
import com.zalnelia.improvedigital.sdk.core.AdDataCache;
import com.zalnelia.improvedigital.sdk.core.api.AdRequestApi;
import com.zalnelia.improvedigital.sdk.core.channel.AdEventChannelContainer;
import com.zalnelia.improvedigital.sdk.core.schedulers.AdsRxSchedulers;
import com.zalnelia.improvedigital.sdk.core.tracking.AdsTracker;
import com.zalnelia.improvedigital.sdk.privacypolicy.AdAttributionView;
import com.zalnelia.improvedigital.sdk.utils.ContextProvider;
import com.zalnelia.improvedigital.sdk.utils.ImproveDigitalUuid;
import com.zalnelia.improvedigital.sdk.utils.connectivity.NetworkOperatorProvider;
import com.zalnelia.improvedigital.sdk.utils.device.DensityUtil;
import com.zalnelia.improvedigital.sdk.utils.device.DeviceInfo;
import com.zalnelia.improvedigital.sdk.utils.externalappintent.ExternalAppIntentHandler;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

/**
 * Service locator for all modules used within the SDK
 */
public final class ServiceLocator {
    /**
     * AdsModule.initialize hands this same object to the advertising id, referrer and display
     * metrics loaders, and then loads device and app info into it.
     */
    public static DeviceInfo deviceInfoProvider;
    /**
     * Distinct from AdsModule's own logger field. The HTTP logger, event channel and ad data cache
     * are built with this one.
     */
    public static Logger logger;
    public static ContextProvider contextProvider;
    public static DensityUtil screenInfo;
    public static NetworkOperatorProvider connectivityMonitor;
    /**
     * Used for ad requests and, through the AdsTracker built on it, for tracking calls.
     */
    public static AdRequestApi apiClient;
    public static AdsRxSchedulers schedulers;
    public static AdEventChannelContainer eventChannel;
    public static AdDataCache adDataCache;
    public static ImproveDigitalUuid uuidGenerator;
    public static ExternalAppIntentHandler externalIntentLauncher;
    public static AdsTracker trackingManager;
    public static AdAttributionView privacyPolicyManager;
    public static PresenterRegistry presenterRegistry;
    public static BannerPresenter bannerPresenter;
    public static VisibilityObserver visibilityObserver;

    /**
     * Only these three services have getters; the rest are reached through the public fields.
     */
    @NonNull
    public static DeviceInfo getDeviceInfoProvider() {
        return deviceInfoProvider;
    }

    @NonNull
    public static DensityUtil getScreenInfo() {
        return screenInfo;
    }

    @NonNull
    public static NetworkOperatorProvider getConnectivityMonitor() {
        return connectivityMonitor;
    }
}
