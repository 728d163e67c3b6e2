/*
 * Checks that the log manager appends "|"-separated records to files in the app's files directory
 * and reports errors to Logcat instead of throwing them. Each print call returns a result whose
 * get() the tests call to wait for the write, and written then reads the file back. The
 * login-button log is expected to write a header line before every record. The recharge-button log
 * adds the account last passed to setAccount. The game-event log adds the event and remark and has
 * no header.
 */
package com.obvanix.sdk.mbi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MBILogManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads a log file back from the app's files directory; Files.readAllLines throws if the file
     * was never written.
     */
    private List<String> written(String fileName) throws Exception {
        return Files.readAllLines(new File(context.getFilesDir(), fileName).toPath());
    }

    @Test
    public void loginButtonLogAppendsHeaderAndContent() throws Exception {
        // The first call's result is dropped, so the four-line check below relies on that write
        // having finished by the time the second call's get() returns.
        MBILogManager.printLoginButLog(context);
        MBILogManager.printLoginButLog(context).get();
        List<String> lines = written("loginbut.log");
        // Two calls, each writing a header and a record, give 2 × 2 = 4 lines.
        assertEquals(4, lines.size());
        assertEquals("time|package|model|os", lines.get(0));
        // A record is a yyyy-MM-dd HH:mm:ss time, the package name, a non-empty model and an os
        // field that starts with "Android ". The line itself is the failure message.
        assertTrue(lines.get(1), lines.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|" + context.getPackageName() + "\\|.+\\|Android .+"));
        // The header is written again on the second call, not only when the file is new.
        assertEquals(lines.get(0), lines.get(2));
    }

    @Test
    public void rechargeButtonLogHoldsTheCurrentAccount() throws Exception {
        MBILogManager.setAccount("player1");
        MBILogManager.printRechargeButLog(context).get();
        MBILogManager.setAccount("player2");
        MBILogManager.printRechargeButLog(context).get();
        List<String> lines = written("rechargebut.log");
        assertEquals("time|package|model|os|account", lines.get(0));
        // Records sit at indices 1 and 3, each after its own header, and each carries the account
        // set just before its call.
        assertTrue(lines.get(1).endsWith("|player1"));
        assertTrue(lines.get(3).endsWith("|player2"));
    }

    @Test
    public void gameEventLogHoldsTheEventAndRemark() throws Exception {
        MBILogManager.printGameEventLog(context, "e_shop", "opened shop").get();
        List<String> lines = written("gameevent.log");
        // One line means this log gets no header.
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).endsWith("|e_shop|opened shop"));
    }

    @Test
    public void failedWritesAndErrorsStayInsideTheTask() throws Exception {
        // A directory sits where the log file should go, so the write fails; mkdirs returning true
        // shows the path was free before.
        File blocked = new File(context.getFilesDir(), "gameevent.log");
        assertTrue(blocked.mkdirs());
        // get() returns normally, so the failed write does not escape the task.
        MBILogManager.printGameEventLog(context, "e_shop", "opened shop").get();
        // A null context is expected to raise a NullPointerException inside the task, which is
        // logged rather than thrown from get().
        MBILogManager.printLoginButLog(null).get();

        assertTrue(blocked.isDirectory());
        List<ShadowLog.LogItem> errors = ShadowLog.getLogsForTag("MBILog");
        // Only the null-context failure is logged under "MBILog"; the blocked write leaves no
        // entry under that tag.
        assertEquals(1, errors.size());
        assertEquals(Log.ERROR, errors.get(0).type);
        assertTrue(errors.get(0).throwable instanceof NullPointerException);
    }
}
