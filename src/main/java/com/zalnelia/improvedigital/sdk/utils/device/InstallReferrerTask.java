/*
 * Fills DeviceInfo.referrer either from the value cached in private preferences or, when none is
 * cached, by opening an Install Referrer connection whose ReferrerStateListener writes the value
 * later.
 */
package com.zalnelia.improvedigital.sdk.utils.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.installreferrer.api.InstallReferrerClient;

import java.util.concurrent.Callable;

public final class InstallReferrerTask implements Callable {

    public final Context context;
    public final DeviceInfo deviceInfo;

    public InstallReferrerTask(DeviceInfo deviceInfo, Context context) {
        this.deviceInfo = deviceInfo;
        this.context = context;
    }

    @Override
    public Object call() {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    DeviceInfo.ASYNC_PREF_KEY,
                    Context.MODE_PRIVATE
            );
            // A cached value is present only if an earlier connection succeeded and the listener
            // stored it.
            String referrerString = pref.getString(DeviceInfo.REFERRER_KEY, null);
            if (referrerString != null) {
                deviceInfo.referrer = referrerString;
                // Returning here skips the service connection entirely on every run after the
                // first successful lookup.
                return "";
            }

            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
            // The connection is asynchronous, so call() returns before the referrer is known and
            // deviceInfo.referrer may still be null right afterwards.
            referrerClient.startConnection(new ReferrerStateListener(this, referrerClient, pref));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
