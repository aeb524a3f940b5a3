/*
 * Reads the device's advertising ID through Google Play services and stores it on the shared
 * DeviceInfo; the work happens as a side effect of call(), not through its return value.
 */
package com.zalnelia.improvedigital.sdk.utils.device;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

import java.util.concurrent.Callable;

public final class AdvertisingIdTask implements Callable {

    public final DeviceInfo deviceInfo;
    public final Context context;

    public AdvertisingIdTask(DeviceInfo deviceInfo, Context context) {
        this.deviceInfo = deviceInfo;
        this.context = context;
    }

    @Override
    public Object call() {
        try {
            // This library call blocks, and it must not run on the main thread, so this task
            // belongs on a background executor.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String advertisingId = adInfo.getId();
            Logger.log("Retrieved Advertising Id: " + advertisingId);
            deviceInfo.advertisingId = advertisingId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The empty string carries nothing; callers read the ID from deviceInfo.
        return "";
    }
}
