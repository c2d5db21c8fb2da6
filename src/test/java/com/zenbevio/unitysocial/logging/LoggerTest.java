/*
 * Checks under Robolectric that Logger writes to the UnitySocial tag with a "[Class.method:line]"
 * prefix naming its caller, obeys its static enabled and debugEnabled switches, and replaces empty
 * or null messages with a fixed warning. ShadowLog collects the entries so their level and text
 * can be compared in order.
 */
package com.zenbevio.unitysocial.logging;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    /** Logger: per-level and global flags, the caller's class.method:line prefix, empty messages replaced. */
    @Test
    public void logsWithCallerPrefixPerEnabledLevel() {
        ShadowLog.clear();
        // The Logger.info call sits on the next line, so line + 1 is the line it must report. The
        // offsets +4, +5 and +9 count down from there to the debug("shown"), warning("") and
        // error(null) calls, so moving or adding a line between them breaks the test.
        int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        Logger.info("one %d", 1);
        Logger.debugEnabled = false;
        Logger.debug("hidden");
        Logger.debugEnabled = true;
        Logger.debug("shown");
        Logger.warning("");
        // With the global switch off, even the error level, which has no switch of its own here,
        // must write nothing.
        Logger.enabled = false;
        Logger.error("hidden");
        Logger.enabled = true;
        Logger.error(null);
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySocial")) {
            logs.add(item.type + " " + item.msg);
        }
        String at = "[LoggerTest.logsWithCallerPrefixPerEnabledLevel:";
        String empty = "] DO NOT USE EMPTY MESSAGES, use UnitySocialDeviceLog.entered() instead";
        assertEquals(List.of(Log.INFO + " " + at + line + "] one 1", Log.DEBUG + " " + at + (line + 4) + "] shown",
                Log.WARN + " " + at + (line + 5) + empty, Log.ERROR + " " + at + (line + 9) + empty), logs);
    }
}
