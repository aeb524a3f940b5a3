/*
 * Sets up the SDK. initialize copies user settings, fills every ServiceLocator slot with new
 * service objects, then loads the advertising id, install referrer and display metrics off the
 * main thread. The callback then gets an AdNetworkStatus on the main thread: READY after all three
 * loaders and the device and app info loads succeed, or NOT_READY with the error message on the
 * first failure.
 */
package com.zalnelia.improvedigital.sdk.internal;

import android.content.Context;
import android.util.Log;

import com.zalnelia.improvedigital.sdk.Settings;
import com.zalnelia.improvedigital.sdk.core.AdDataCache;
import com.zalnelia.improvedigital.sdk.core.api.AdRequestApi;
import com.zalnelia.improvedigital.sdk.core.api.ApiConfig;
import com.zalnelia.improvedigital.sdk.core.channel.AdEventChannelContainer;
import com.zalnelia.improvedigital.sdk.core.network.HttpFetcher;
import com.zalnelia.improvedigital.sdk.core.network.HttpLogger;
import com.zalnelia.improvedigital.sdk.core.schedulers.AdsRxSchedulers;
import com.zalnelia.improvedigital.sdk.core.tracking.AdsTracker;
import com.zalnelia.improvedigital.sdk.banner.presenter.BannerPresenter;
import com.zalnelia.improvedigital.sdk.banner.presenter.PresenterRegistry;
import com.zalnelia.improvedigital.sdk.banner.visibilitytracker.VisibilityObserver;
import com.zalnelia.improvedigital.sdk.initialization.AdNetworkStatus;
import com.zalnelia.improvedigital.sdk.initialization.OnInitializationCompleted;
import com.zalnelia.improvedigital.sdk.privacypolicy.AdAttributionView;
import com.zalnelia.improvedigital.sdk.utils.ContextProvider;
import com.zalnelia.improvedigital.sdk.utils.ImproveDigitalUuid;
import com.zalnelia.improvedigital.sdk.utils.connectivity.NetworkOperatorProvider;
import com.zalnelia.improvedigital.sdk.utils.device.AdvertisingIdTask;
import com.zalnelia.improvedigital.sdk.utils.device.DensityUtil;
import com.zalnelia.improvedigital.sdk.utils.device.InstallReferrerTask;
import com.zalnelia.improvedigital.sdk.utils.device.DeviceInfo;
import com.zalnelia.improvedigital.sdk.utils.device.DisplayMetricsTask;
import com.zalnelia.improvedigital.sdk.utils.externalappintent.ExternalAppIntentHandler;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public final class AdsModule {
    /**
     * Shared singleton slot read by getInstance. It is volatile, so a value written on one thread
     * is seen by others.
     */
    public static final Object lock = new Object();
    public static volatile AdsModule instance;
    /**
     * Starts with the defaults of new Settings(). initialize overwrites three of its values when
     * settings are passed.
     */
    @NonNull
    public Settings settings = new Settings();
    public Logger logger;
    /**
     * Set true only in onComplete, so it stays false after a failed or unfinished initialization.
     */
    public boolean initialized;
    public AdNetworkStatus networkStatus;

    public AdsModule(@NonNull Logger logger) {
        this.logger = logger;
    }

    /**
     * Logs a warning when no instance is stored but still returns null, so callers must check the
     * result.
     */
    public static AdsModule getInstance() {
        if (instance == null) {
            @NonNull String warnTxt = "Ads module was not initialized correctly." +
                    " Make sure you first call " +
                    "ImproveDigitalAds.initialize(...) before using the instance.";
            Log.w("ImproveDigitalAds", warnTxt);
        }

        return instance;
    }

    public final void initialize(
            @NonNull Context context,
            @Nullable Settings settings,
            @Nullable OnInitializationCompleted callback) {
        // Only consent, the GDPR string and the debug flag are copied. A null settings keeps
        // whatever the module already holds.
        if (settings != null) {
            this.settings.setWithUserConsent(settings.isWithUserConsent());
            this.settings.setGdprConsentString(settings.getGdprConsentString());
            this.settings.setDebugModeEnabled(settings.isDebugModeEnabled());
        }

        // Each call replaces every slot, so objects fetched before a second initialize keep
        // pointing at the old services. Order matters where one service feeds another: the logger
        // comes before the HTTP logger, event channel and cache, and the API client before the
        // tracker.
        ServiceLocator.deviceInfoProvider = new DeviceInfo();
        ServiceLocator.logger = new Logger();
        // Only the application context is kept, so the locator does not hold on to an activity
        // that was passed in.
        ServiceLocator.contextProvider = new ContextProvider(context.getApplicationContext());
        ServiceLocator.screenInfo = new DensityUtil(context.getResources().getDisplayMetrics().density);
        ServiceLocator.connectivityMonitor = new NetworkOperatorProvider();
        HttpFetcher httpFetcher = new HttpFetcher();
        HttpLogger httpLogger = new HttpLogger(ServiceLocator.logger);
        ApiConfig apiConfig = new ApiConfig();
        ServiceLocator.apiClient = new AdRequestApi(httpFetcher, apiConfig, httpLogger);
        ServiceLocator.schedulers = new AdsRxSchedulers();
        ServiceLocator.eventChannel = new AdEventChannelContainer(ServiceLocator.logger);
        ServiceLocator.adDataCache = new AdDataCache(ServiceLocator.logger);
        ServiceLocator.uuidGenerator = new ImproveDigitalUuid();
        ServiceLocator.externalIntentLauncher = new ExternalAppIntentHandler();
        ServiceLocator.trackingManager = new AdsTracker(ServiceLocator.apiClient);
        ServiceLocator.privacyPolicyManager = new AdAttributionView();
        ServiceLocator.presenterRegistry = new PresenterRegistry();
        ServiceLocator.bannerPresenter = new BannerPresenter();
        ServiceLocator.visibilityObserver = new VisibilityObserver();

        DeviceInfo deviceInfo = ServiceLocator.deviceInfoProvider;
        // device data is fetched in parallel before the module is reported ready
        Observable<String> userData = Observable.merge(
                Observable.fromCallable(new AdvertisingIdTask(deviceInfo, context)),
                Observable.fromCallable(new InstallReferrerTask(deviceInfo, context)),
                Observable.fromCallable(new DisplayMetricsTask(deviceInfo, context)));
        // The three callables run one after another on a single new thread, because fromCallable
        // runs on subscription and merge subscribes to each in turn. Results come back on the main
        // thread. The Disposable is not kept, so the work cannot be cancelled.
        userData.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull String s) {
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        logger.logAtLevel(
                                "Improve Digital Ads Module Initialization failed :"
                                        + e.getMessage(),
                                1);
                        networkStatus = new AdNetworkStatus("ImproveDigital", e.getMessage(),
                                AdNetworkStatus.State.NOT_READY);
                        if (callback != null) {
                            callback.onInitializationCompleted(networkStatus);
                        }
                        e.printStackTrace();
                    }

                    // Reached only after all three loaders succeed; device and app info are
                    // then loaded on the main thread before READY is reported.
                    @Override
                    public void onComplete() {
                        deviceInfo.loadDeviceInfo(context);
                        deviceInfo.loadAppInfo(context);
                        initialized = true;
                        logger.logAtLevel("Improve Digital Ads Module Initialized", 1);
                        networkStatus = new AdNetworkStatus("ImproveDigital", "",
                                AdNetworkStatus.State.READY);
                        if (callback != null) {
                            callback.onInitializationCompleted(networkStatus);
                        }
                    }
                });
    }
}
