/*
 * Checks LogDispatcher through Robolectric's log capture. Warnings and errors land under the
 * CrashReport tag with their priority, while debug messages and empty or null messages do not. A
 * throwable adds its stack trace to the text and is attached to the entry.
 */
package com.draderio.alarmflexcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.draderio.alarmflexcore.d.LogDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmFlexApplicationTest {
    @Before
    public void setUp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AlarmFlexApplication);
        // Clears logs from earlier work so each test sees only its own entries.
        ShadowLog.clear();
    }

    private static List<ShadowLog.LogItem> crashReports() {
        return ShadowLog.getLogsForTag("CrashReport");
    }

    private static boolean reported(int priority, String message) {
        for (ShadowLog.LogItem item : crashReports()) {
            if (item.type == priority && item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void warningsAndErrorsGoToTheCrashReportsAndDebugDoesNot() {
        LogDispatcher.debug("debug %d", 1);
        assertTrue(crashReports().isEmpty());

        // A message given without arguments must come out verbatim, % sign included.
        LogDispatcher.warn("100% sure");
        assertTrue(reported(Log.WARN, "100% sure"));
        // Example: %02d:%02d with 7 and 5 gives 07:05.
        LogDispatcher.error("alarm at %02d:%02d", 7, 5);
        assertTrue(reported(Log.ERROR, "alarm at 07:05"));
    }

    @Test
    public void aThrowableIsReportedWithItsTraceAndAnEmptyMessageWithoutOneIsDropped() {
        LogDispatcher.error("");
        LogDispatcher.warn(null);
        assertTrue(crashReports().isEmpty());

        IllegalStateException failure = new IllegalStateException("boom");
        // Expected text: the formatted n=5, a newline, then the trace, which names
        // IllegalStateException: boom.
        LogDispatcher.errorThrowable(failure, "n=%d", 5);
        boolean traced = false;
        boolean thrown = false;
        for (ShadowLog.LogItem item : crashReports()) {
            traced |= item.msg.startsWith("n=5\n") && item.msg.contains("IllegalStateException: boom");
            thrown |= item.throwable == failure;
        }
        assertTrue(traced);
        assertTrue(thrown);

        ShadowLog.clear();
        // With a null message, the entry starts directly with the trace.
        LogDispatcher.warnThrowable(failure, null);
        assertEquals(Log.WARN, crashReports().get(0).type);
        assertTrue(crashReports().get(0).msg.startsWith("java.lang.IllegalStateException: boom"));
    }
}
