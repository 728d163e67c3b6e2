package com.obvanix.sdk.mbi.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the MBI log lines, fields split by '|', and appends them to files in the app's files
 * folder.
 */
public class LogUtils {
    private static final String SEP = "|";
    private static final String APP_HEADER = "time" + SEP + "package" + SEP + "model" + SEP + "os";

    public static String getLoginButFirstLine() {
        return APP_HEADER;
    }

    /** The time, and what the app and device are. */
    public static String getLoginButContent(Context context) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return time + SEP + context.getPackageName() + SEP + Build.MODEL + SEP + "Android " + Build.VERSION.RELEASE;
    }

    public static String getRechargeButFirstLine() {
        return APP_HEADER + SEP + "account";
    }

    public static String getRechargeButContent(Context context, String account) {
        return getLoginButContent(context) + SEP + account;
    }

    public static String getGameEventContent(Context context, String account, String eventID, String remark) {
        return getLoginButContent(context) + SEP + account + SEP + eventID + SEP + remark;
    }

    /** Appends the text as one line; false when the file cannot be written. */
    public static boolean printLogLine(Context context, String text, String fileName) {
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName), true)) {
            out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean printLogContent(Context context, String text, String fileName) {
        return printLogLine(context, text, fileName);
    }
}
