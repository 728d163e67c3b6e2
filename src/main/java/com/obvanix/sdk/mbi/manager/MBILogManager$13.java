/*
 * Runnable that writes a header line and then a content block to loginbut.log through LogUtils,
 * using the Context captured at construction; if writing the content returns false, it rebuilds
 * both and writes them once more, and any exception is passed to MBILogManager.log.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.sdk.mbi.util.LogUtils;

final class MBILogManager$13 implements Runnable {
    final Context context;

    MBILogManager$13(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String logText = LogUtils.getLoginButFirstLine();
            LogUtils.printLogLine(this.context, logText, "loginbut.log");
            logText = LogUtils.getLoginButContent(this.context);
            boolean validPrintLog = LogUtils.printLogContent(this.context, logText, "loginbut.log");
            if (!validPrintLog) {
                // retry once with a fresh header and content
                logText = LogUtils.getLoginButFirstLine();
                LogUtils.printLogLine(this.context, logText, "loginbut.log");
                logText = LogUtils.getLoginButContent(this.context);
                LogUtils.printLogContent(this.context, logText, "loginbut.log");
            }
        } catch (Exception e) {
            // An exception ends the run here, so a throw during the first attempt skips the retry.
            MBILogManager.log.e(e);
        }
    }
}
