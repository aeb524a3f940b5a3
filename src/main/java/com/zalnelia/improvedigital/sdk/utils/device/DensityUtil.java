/*
 * Converts between density-independent units and pixels using a fixed density scale factor.
 */
package com.zalnelia.improvedigital.sdk.utils.device;

public final class DensityUtil {

    public float density;

    public DensityUtil(float density) {
        this.density = density;
    }

    public final int toPixels(float dp) {
        // Adding 0.5 before truncating rounds positive values, e.g. dp 11 at density 1.5 gives
        // 16.5 + 0.5 = 17.
        return (int) (dp * density + 0.5f);
    }

    public final int toDp(float px) {
        return (int) (px / density + 0.5f);
    }
}
