/*
 * Checks BannerAdSize's arithmetic directly, with no Robolectric runner. The smart sizes use width
 * -1 and height -2, a density of 2 and a chosen screen; the other cases cover fixed sizes, name
 * lookup and rejected dimensions.
 */
package com.zalnelia.improvedigital.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.zalnelia.improvedigital.sdk.utils.device.DensityUtil;
import com.zalnelia.improvedigital.sdk.utils.device.DeviceInfo;

import org.junit.Test;

public class BannerAdSizeTest {

    private static BannerAdSize smart(int screenWidth, int screenHeight) {
        DeviceInfo device = new DeviceInfo();
        device.screenWidth = screenWidth;
        device.screenHeight = screenHeight;
        // -1 and -2 are the full-width and auto-height markers, which the last test shows are
        // named FULLxAUTO.
        return new BannerAdSize(-1, -2, "smart_banner", new DensityUtil(2f), device);
    }

    @Test
    public void aFullWidthSnapsToTheClosestAcceptedWidthNotAboveIt() {
        BannerAdSize size = smart(0, 0);
        assertEquals(320, size.getClosestWidthDpToAccepted(400));
        assertEquals(728, size.getClosestWidthDpToAccepted(800));
        // With 200 dp the result is 300, which is above the given width.
        assertEquals(300, size.getClosestWidthDpToAccepted(200));
        // A screen 1000 px wide at density 2 is 500 dp wide, which snaps down to 468. In pixels
        // that is 468 times 2, giving 936.
        assertEquals(468, smart(1000, 0).getWidth(null));
        assertEquals(936, smart(1000, 0).getWidthInPixels());
    }

    @Test
    public void smartBannerHeightsFollowTheScreenHeight() {
        // Heights go by screen height in dp: 800/2 = 400 gives 32, 1440/2 = 720 gives 50, and
        // 1442/2 = 721 gives 90.
        assertEquals(32, smart(0, 800).getHeight(null));
        assertEquals(50, smart(0, 1440).getHeight(null));
        assertEquals(90, smart(0, 1442).getHeight(null));
        assertEquals(100, smart(0, 1440).getHeightInPixels());
        BannerAdSize fixed = new BannerAdSize(300, 250, "300x250_as", new DensityUtil(1.5f), new DeviceInfo());
        // A fixed 300x250 size at density 1.5 is 250 times 1.5, giving 375 px, while getHeight
        // still reports 250.
        assertEquals(375, fixed.getHeightInPixels());
        assertEquals(250, fixed.getHeight(null));
    }

    @Test
    public void namesAndInvalidSizes() {
        assertSame(BannerAdSize.LEADERBOARD, BannerAdSize.getBannerAdSizeByName("LEADERBOARD"));
        // Lookup is case-sensitive, and an unknown name falls back to SMART_BANNER.
        assertSame(BannerAdSize.SMART_BANNER, BannerAdSize.getBannerAdSizeByName("leaderboard"));
        assertEquals("FULLxAUTO_as", new BannerAdSize(-1, -2).getSize());
        assertEquals(new BannerAdSize(320, 50), BannerAdSize.BANNER);
        // Each marker is accepted only in its own dimension: -2 is rejected as a width and -1 as a
        // height.
        assertThrows(IllegalArgumentException.class, () -> new BannerAdSize(-2, 50));
        assertThrows(IllegalArgumentException.class, () -> new BannerAdSize(320, -1));
    }
}
