package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Writes the MBI logs (login button, recharge button, game events) on one background thread, in
 * the order they are asked for. Each call returns the future of its task.
 */
public class MBILogManager {
    static final Logger log = new Logger();
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /** The signed-in account that the recharge-button log records. */
    static volatile String mAccount = "";

    public static void setAccount(String account) {
        mAccount = account;
    }

    public static Future<?> printLoginButLog(Context context) {
        return EXECUTOR.submit(new MBILogManager$13(context));
    }

    public static Future<?> printRechargeButLog(Context context) {
        return EXECUTOR.submit(new MBILogManager$14(context));
    }

    public static Future<?> printGameEventLog(Context context, String eventID, String remark) {
        return EXECUTOR.submit(new MBILogManager$15(context, eventID, remark));
    }

    static final class Logger {
        void e(Throwable throwable) {
            Log.e("MBILog", "log task failed", throwable);
        }
    }
}
