/*
 * Returns the name of the current mobile network operator from the telephony service, falling back
 * to "none" when that name is null or empty or the lookup throws.
 */
package com.zalnelia.improvedigital.sdk.utils.connectivity;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * This class help retrieve the network operator
 */
public final class NetworkOperatorProvider {

    public final String getOperatorName(Context context) {
        String operatorName = "none";
        try {
            TelephonyManager telephonyManager
                    = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager.getNetworkOperatorName() != null
                    && !telephonyManager.getNetworkOperatorName().isEmpty()) {
                operatorName = telephonyManager.getNetworkOperatorName();
            }
        } catch (Exception e) {
            // A null context or a missing telephony service throws here too, so callers always get
            // a string and never an exception.
            e.printStackTrace();
            return operatorName;
        }
        return operatorName;
    }
}
