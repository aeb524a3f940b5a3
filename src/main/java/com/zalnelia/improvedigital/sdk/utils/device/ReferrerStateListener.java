/*
 * Receives the result of the Install Referrer connection opened by InstallReferrerTask. On success
 * it copies the referrer into the task's DeviceInfo, caches it in the shared preferences so later
 * tasks can skip the service, and closes the client.
 */
package com.zalnelia.improvedigital.sdk.utils.device;

import android.content.SharedPreferences;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.zalnelia.improvedigital.sdk.utils.logging.Logger;

public final class ReferrerStateListener implements InstallReferrerStateListener {

    public final InstallReferrerTask task;
    public final InstallReferrerClient client;
    public final SharedPreferences preferences;

    public ReferrerStateListener(InstallReferrerTask task,
                                 InstallReferrerClient client,
                                 SharedPreferences preferences) {
        this.task = task;
        this.client = client;
        this.preferences = preferences;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Any other response code is ignored, so referrer stays unset and nothing is cached.
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                ReferrerDetails details = client.getInstallReferrer();
                if (details != null) {
                    String referrer = details.getInstallReferrer();
                    // A null referrer is not cached, so the next InstallReferrerTask opens a new
                    // connection.
                    if (referrer != null) {
                        task.deviceInfo.referrer = referrer;
                        // apply() writes in the background; the in-memory value above is already
                        // set for current readers.
                        preferences.edit().putString(DeviceInfo.REFERRER_KEY, referrer).apply();
                        Logger.log("Retrieved Install Referrer: " + referrer);
                    }
                }
                // The connection is ended after a read, whether the details held a referrer or
                // not.
                client.endConnection();
            } catch (RemoteException e) {
                e.printStackTrace();
                // A RemoteException ends the connection without setting or caching a referrer.
                client.endConnection();
            }
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }
}
