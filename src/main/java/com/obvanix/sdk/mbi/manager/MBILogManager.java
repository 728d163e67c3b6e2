package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes the MBI logs (login button, recharge button, game events) on one background thread, in
 * the order they are asked for.
 */
public class MBILogManager {
    static final Logger log = new Logger();
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /** The signed-in account that the recharge-button log records. */
    static volatile String mAccount = "";

    public static void setAccount(String account) {
        mAccount = account;
    }

    public static void printLoginButLog(Context context) {
        EXECUTOR.execute(new MBILogManager$13(context));
    }

    public static void printRechargeButLog(Context context) {
        EXECUTOR.execute(new MBILogManager$14(context));
    }

    public static void printGameEventLog(Context context, String eventID, String remark) {
        EXECUTOR.execute(new MBILogManager$15(context, eventID, remark));
    }

    static final class Logger {
        void e(Throwable throwable) {
            Log.e("MBILog", "log task failed", throwable);
        }
    }
}
