/*
 * Maps ad type codes 1 to 4 to names used in log lines. Any other code returns the literal text
 * "null", not a null reference.
 */
package com.zalnelia.improvedigital.sdk.core.models;

public final class AdTypeNames {

    public static String typeName(final int value) {
        if (value == 1) {
            return "NONE";
        } else if (value == 2) {
            return "BANNER";
        } else if (value == 3) {
            return "INTERSTITIAL";
        } else if (value == 4) {
            return "REWARDED_VIDEO";
        }
        return "null";
    }

}
