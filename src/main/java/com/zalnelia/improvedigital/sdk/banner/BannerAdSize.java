/*
 * Describes a banner's dimensions in dp together with a size label, offering preset constants and
 * a lookup by name. Negative sentinels select adaptive sizing: width -1 resolves to an accepted
 * width chosen from the screen width, and height -2 resolves to 32, 50 or 90 dp depending on the
 * screen height. getWidth and getHeight return dp, while the pixel variants convert the same
 * values through DensityUtil. Equality and hashing depend only on width and height.
 */
package com.zalnelia.improvedigital.sdk.banner;

import android.content.Context;

import com.zalnelia.improvedigital.sdk.internal.ServiceLocator;
import com.zalnelia.improvedigital.sdk.utils.device.DensityUtil;
import com.zalnelia.improvedigital.sdk.utils.device.DeviceInfo;

public class BannerAdSize {
    public static final BannerAdSize BANNER = new BannerAdSize(320, 50, "320x50_mb");
    public static final BannerAdSize LARGE_BANNER = new BannerAdSize(320, 100, "320x100_as");
    public static final BannerAdSize FULL_BANNER = new BannerAdSize(468, 60, "468x60_as");
    public static final BannerAdSize LEADERBOARD = new BannerAdSize(728, 90, "728x90_as");
    public static final BannerAdSize MEDIUM_RECTANGLE = new BannerAdSize(300, 250, "300x250_as");
    // A width of -1 stands for full width, a height of -2 for automatic height.
    public static final BannerAdSize SMART_BANNER = new BannerAdSize(-1, -2, "smart_banner");

    /**
     * Accepted widths in ascending order; getClosestWidthDpToAccepted relies on the first entry as
     * its fallback.
     */
    private static int[] bannerAcceptedWidthDps = new int[] { 300, 320, 468, 728 };

    private int width;
    private int height;
    private String size;
    private DensityUtil densityUtil;
    private DeviceInfo deviceInfo;

    public BannerAdSize(int width, int height) {
        // Derives the label from the numbers; for example (300, 250) gives 300x250_as and (-1, -2)
        // gives FULLxAUTO_as.
        this(width, height, ((width == -1) ? "FULL" : String.valueOf(width)) + "x" + ((height == -2) ? "AUTO" : String.valueOf(height))  + "_as");
    }

    public BannerAdSize(int width, int height, String size) {
        // Density and device info are taken from ServiceLocator each time an instance is built,
        // including the static presets when the class loads.
        this(width, height, size, ServiceLocator.getScreenInfo(), ServiceLocator.getDeviceInfoProvider());
    }

    public BannerAdSize(int width, int height, String size, DensityUtil densityUtil, DeviceInfo deviceInfo) {
        // The only negative values accepted are -1 and -3 for width and -2 and -4 for height; for
        // example a width of -5 throws.
        if (width < 0 && width != -1 && width != -3) {
            throw new IllegalArgumentException("Invalid width for AdSize: " + width);
        }

        if (height < 0 && height != -2 && height != -4) {
            throw new IllegalArgumentException("Invalid height for AdSize: " + height);
        }

        this.width = width;
        this.height = height;
        this.size = size;
        this.densityUtil = densityUtil;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Any unrecognised name, including SMART_BANNER itself, yields SMART_BANNER; a null name
     * throws NullPointerException from the string switch.
     */
    public static BannerAdSize getBannerAdSizeByName(String name) {
        switch (name) {
            case "BANNER":
                return BANNER;
            case "LARGE_BANNER":
                return LARGE_BANNER;
            case "FULL_BANNER":
                return FULL_BANNER;
            case "LEADERBOARD":
                return LEADERBOARD;
            case "MEDIUM_RECTANGLE":
                return MEDIUM_RECTANGLE;
            default:
                return SMART_BANNER;
        }
    }

    /**
     * Returns the largest accepted width not above the input, or 300 when none fits. For example
     * 400 gives 320 (300 and 320 fit, and 320 is closer), 800 gives 728, and 250 gives 300.
     */
    public int getClosestWidthDpToAccepted(int sizeInDps) {
        int closestDp = bannerAcceptedWidthDps[0];
        int minSizeDiff = Math.abs(bannerAcceptedWidthDps[0] - sizeInDps);

        for (int targetDp : bannerAcceptedWidthDps) {
            int sizeDiff = Math.abs(targetDp - sizeInDps);
            if (sizeDiff < minSizeDiff && targetDp <= sizeInDps) {
                minSizeDiff = sizeDiff;
                closestDp = targetDp;
            }
        }

        return closestDp;
    }

    public int getWidthInPixels() {
        if (width == -1) {
            // The screen width is converted to dp, snapped to an accepted width, then converted
            // back; for example a 411 dp screen yields the pixel width of 320 dp.
            return densityUtil.toPixels(getClosestWidthDpToAccepted(densityUtil.toDp(deviceInfo.screenWidth)));
        }

        return densityUtil.toPixels(width);
    }

    public int getHeightInPixels() {
        if (height == -2) {
            // For example, a screen 640 dp tall falls in the second band and gets a 50 dp banner.
            int smartHeight = densityUtil.toDp(deviceInfo.screenHeight);

            // Smart Banners have standardized heights based on the screen height.
            if (smartHeight <= 400) {
                return densityUtil.toPixels(32.0F);
            } else if (smartHeight <= 720) {
                return densityUtil.toPixels(50.0F);
            }

            return densityUtil.toPixels(90.0F);
        }

        return densityUtil.toPixels(height);
    }

    public int getWidth(Context context) {
        if (this.width == -1) {
            // Same snapping as getWidthInPixels, but the result stays in dp.
            return getClosestWidthDpToAccepted(this.densityUtil.toDp(this.deviceInfo.screenWidth));
        }

        return this.width;
    }

    public int getHeight(Context context) {
        if (this.height == -2) {
            int smartHeight = this.densityUtil.toDp(this.deviceInfo.screenHeight);

            // Smart Banners have standardized heights based on the screen height.
            if (smartHeight <= 400) {
                return 32;
            } else if (smartHeight <= 720) {
                return 50;
            }

            return 90;
        }

        return this.height;
    }

    public String getSize() {
        return size;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BannerAdSize)) return false;

        BannerAdSize that = (BannerAdSize) other;
        // The label is ignored, so new BannerAdSize(320, 50) equals BANNER even though their
        // labels differ.
        return this.width == that.width && this.height == that.height;
    }

    /**
     * Returns a hashcode based on the width and height of the AdSize.
     */
    @Override
    public int hashCode() {
        // Summing width and height keeps equal sizes hashing equally; for example BANNER gives 217
        // + 320 + 50 = 587.
        return 217 + width + height;
    }
}
