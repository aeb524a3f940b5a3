/*
 * Runs DisplayMetricsTask against the activity's own DisplayMetrics, with densityDpi set in turn
 * to several values. It checks the density bucket and screen width that the task writes into
 * DeviceInfo.
 */
package com.zalnelia.improvedigital.sdk.utils.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.zalnelia.improvedigital.sdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayMetricsTaskTest {

    @Test
    public void densityDpiFallsIntoItsBucket() throws Exception {
        Activity activity = TestSupport.initializedActivity();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        DeviceInfo device = new DeviceInfo();
        // Values between standard densities still fall in a bucket: 213 gives HDPI, 280 XHDPI, 420
        // XXHDPI and 600 XXXHDPI. 100 is below 120 and gives null, and because the same DeviceInfo
        // is reused, that null also shows the field is overwritten.
        int[] dpis = {120, 160, 213, 280, 420, 600, 100};
        String[] buckets = {"LDPI", "MDPI", "HDPI", "XHDPI", "XXHDPI", "XXXHDPI", null};
        for (int i = 0; i < dpis.length; i++) {
            metrics.densityDpi = dpis[i];
            new DisplayMetricsTask(device, activity).call();
            assertEquals(buckets[i], device.densityBucket);
        }
        assertEquals(metrics.widthPixels, device.screenWidth);
    }
}
