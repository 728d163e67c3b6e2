/*
 * Queues MBI log writes onto a single background thread, so callers return at once and the writes
 * run one at a time in the order they were submitted. Each public method wraps its arguments in a
 * Runnable task and submits it. The task builds its text through LogUtils and writes it to a fixed
 * file name. The button tasks write a header line and then content, and the game-event task writes
 * one line. setAccount stores the account in shared volatile state, and the recharge task reads
 * that state when it runs.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.util.Log;

import com.obvanix.sdk.mbi.util.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Writes the MBI logs (login button, recharge button, game events) on one background thread, in
 * the order they are asked for. Each call returns the future of its task.
 */
public class MBILogManager {
    static final Logger log = new Logger();
    /**
     * One worker thread with an unbounded queue, so tasks never overlap and entries from separate
     * calls cannot interleave within a file.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /** The signed-in account that the recharge-button log records. */
    static volatile String mAccount = "";

    public static void setAccount(String account) {
        // This takes effect for any recharge task that has not started yet, because the field is
        // read inside run() and not at submit time. For example, if printRechargeButLog is called
        // and then setAccount("b") runs before the worker reaches that task, the log records "b".
        mAccount = account;
    }

    public static Future<?> printLoginButLog(Context context) {
        // Exceptions are caught inside run(), so the returned Future completes normally and get()
        // yields null even when the write failed.
        return EXECUTOR.submit(new LoginButLogTask(context));
    }

    public static Future<?> printRechargeButLog(Context context) {
        return EXECUTOR.submit(new RechargeButLogTask(context));
    }

    public static Future<?> printGameEventLog(Context context, String eventID, String remark) {
        return EXECUTOR.submit(new GameEventLogTask(context, eventID, remark));
    }

    static final class Logger {
        void e(Throwable throwable) {
            // This writes at error level under the MBILog tag, with the stack trace, and is the
            // only failure reporting the tasks do.
            Log.e("MBILog", "log task failed", throwable);
        }
    }

    private static final class LoginButLogTask implements Runnable {
        final Context context;

        LoginButLogTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                String logText = LogUtils.getLoginButFirstLine();
                LogUtils.printLogLine(this.context, logText, "loginbut.log");
                logText = LogUtils.getLoginButContent(this.context);
                // A false result leads to exactly one more header-plus-content attempt, and that
                // attempt's result is not checked.
                boolean validPrintLog = LogUtils.printLogContent(this.context, logText, "loginbut.log");
                if (!validPrintLog) {
                    // retry once with a fresh header and content
                    logText = LogUtils.getLoginButFirstLine();
                    LogUtils.printLogLine(this.context, logText, "loginbut.log");
                    logText = LogUtils.getLoginButContent(this.context);
                    LogUtils.printLogContent(this.context, logText, "loginbut.log");
                }
            } catch (Exception e) {
                // Only Exception is caught here, so an Error escapes run() and the executor
                // records it in the Future, where get() throws ExecutionException.
                MBILogManager.log.e(e);
            }
        }
    }

    private static final class RechargeButLogTask implements Runnable {
        final Context context;

        RechargeButLogTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                String logText = LogUtils.getRechargeButFirstLine();
                LogUtils.printLogLine(this.context, logText, "rechargebut.log");
                logText = LogUtils.getRechargeButContent(this.context, MBILogManager.mAccount);
                boolean validPrintLog = LogUtils.printLogContent(this.context, logText, "rechargebut.log");
                if (!validPrintLog) {
                    // retry once with a fresh header and content
                    logText = LogUtils.getRechargeButFirstLine();
                    LogUtils.printLogLine(this.context, logText, "rechargebut.log");
                    logText = LogUtils.getRechargeButContent(this.context, MBILogManager.mAccount);
                    LogUtils.printLogContent(this.context, logText, "rechargebut.log");
                }
            } catch (Exception e) {
                MBILogManager.log.e(e);
            }
        }
    }

    private static final class GameEventLogTask implements Runnable {
        final Context context;
        final String eventID;
        final String mremark;

        GameEventLogTask(Context context, String eventID, String remark) {
            this.context = context;
            this.eventID = eventID;
            this.mremark = remark;
        }

        @Override
        public void run() {
            try {
                // No separate header line is written here; the whole entry goes through
                // printLogLine, whose boolean result decides the single retry.
                String logText = LogUtils.getGameEventContent(this.context, "", this.eventID, this.mremark);
                boolean validPrintLog = LogUtils.printLogLine(this.context, logText, "gameevent.log");
                if (!validPrintLog) {
                    // retry once
                    logText = LogUtils.getGameEventContent(this.context, "", this.eventID, this.mremark);
                    LogUtils.printLogLine(this.context, logText, "gameevent.log");
                }
            } catch (Exception e) {
                MBILogManager.log.e(e);
            }
        }
    }
}
