/*
 * Checks AdDataCache for a single key: a later put replaces an earlier one, a get removes what it
 * returns, and a null key gives null.
 */
package com.zalnelia.improvedigital.sdk.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zalnelia.improvedigital.sdk.TestSupport;
import com.zalnelia.improvedigital.sdk.core.models.AdData;
import com.zalnelia.improvedigital.sdk.core.models.AdResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdDataCacheTest {

    @Test
    public void aStoredAdIsHandedOutOnce() throws Exception {
        TestSupport.initializedActivity();
        AdDataCache cache = new AdDataCache(null);
        AdData first = new AdData(new AdResponse("{}", 3));
        AdData second = new AdData(new AdResponse("{}", 3));
        cache.putAd("key", first);
        cache.putAd("key", second);
        // The second put has overwritten the first, so the stored ad is the later object.
        assertSame(second, cache.getAd("key"));
        // The first get removed the entry, so a second get finds nothing.
        assertNull(cache.getAd("key"));
        assertNull(cache.getAd(null));
    }
}
