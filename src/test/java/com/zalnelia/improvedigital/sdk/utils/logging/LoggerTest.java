/*
 * Checks what Logger writes under the ImproveDigitalAds tag with and without debug mode. lines()
 * reads Robolectric's captured log as priority number and message. Debug mode is switched on by
 * replacing the global Settings, and the captured log is cleared before each test.
 */
package com.zalnelia.improvedigital.sdk.utils.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.zalnelia.improvedigital.sdk.ImproveDigitalAds;
import com.zalnelia.improvedigital.sdk.Settings;
import com.zalnelia.improvedigital.sdk.TestSupport;
import com.zalnelia.improvedigital.sdk.core.tracking.BurlRequest;
import com.zalnelia.improvedigital.sdk.internal.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.initializedActivity();
        ShadowLog.clear();
    }

    private static List<String> lines() {
        return ShadowLog.getLogsForTag("ImproveDigitalAds").stream()
                .map(log -> log.type + " " + log.msg).collect(Collectors.toList());
    }

    private static void debugMode(boolean enabled) {
        Settings settings = new Settings();
        settings.setDebugModeEnabled(enabled);
        ImproveDigitalAds.setSettings(settings);
    }

    @Test
    public void debugModeMakesHttpLoggerWriteTheRequestAndTheReply() throws Exception {
        String burl = TestSupport.server().baseUrl() + "/burl?p=1000";
        // With debug mode off, tracking a burl writes nothing. Awaiting the terminal event makes
        // sure the request has finished before the log is read.
        TestObserver<String> quiet = ServiceLocator.apiClient.trackEvent(new BurlRequest(burl)).test();
        quiet.awaitTerminalEvent();
        assertTrue(lines().isEmpty());

        debugMode(true);
        TestObserver<String> logged = ServiceLocator.apiClient.trackEvent(new BurlRequest(burl)).test();
        logged.awaitTerminalEvent();
        String base = TestSupport.server.baseUrl();
        // The request line shows the path without its query. The query follows as its own p : 1000
        // line, then the end marker, the status line and the body.
        assertEquals(List.of(Log.DEBUG + " --> GET " + base + "/burl", Log.DEBUG + " QueryParameters: \np : 1000\n",
                Log.DEBUG + " --> END GET", Log.DEBUG + " <-- 200 " + base + "/burl", Log.DEBUG + " Response: ok"), lines());
    }

    @Test
    public void errorWarningAndInfoAreAlwaysWrittenDebugAndVerboseOnlyInDebugMode() {
        // Levels 1 to 7 map as follows: 3 error, 4 warn and 5 info are always written. With debug
        // mode on, 1 is debug, 2 and 6 are verbose, and 7 writes nothing at all.
        for (int level = 1; level <= 7; level++) {
            Logger.logAtLevel("level " + level, level);
        }
        assertEquals(List.of(Log.ERROR + " level 3", Log.WARN + " level 4", Log.INFO + " level 5"), lines());

        ShadowLog.clear();
        debugMode(true);
        Logger.logAtLevel("level 1", 1);
        Logger.logAtLevel("level 2", 2);
        Logger.logAtLevel("level 6", 6);
        Logger.logAtLevel("level 7", 7);
        assertEquals(List.of(Log.DEBUG + " level 1", Log.VERBOSE + " level 2", Log.VERBOSE + " level 6"), lines());
    }
}
