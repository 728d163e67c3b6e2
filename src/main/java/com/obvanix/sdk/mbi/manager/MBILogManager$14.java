/*
 * Runnable that writes a header line and then a content block to rechargebut.log through LogUtils,
 * using the captured Context and MBILogManager.mAccount; if writing the content returns false, it
 * rebuilds both and writes them once more, and exceptions go to MBILogManager.log.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.sdk.mbi.util.LogUtils;

final class MBILogManager$14 implements Runnable {
    final Context context;

    MBILogManager$14(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String logText = LogUtils.getRechargeButFirstLine();
            LogUtils.printLogLine(this.context, logText, "rechargebut.log");
            // mAccount is read from the static field when the task runs, not when it is built, and
            // it is read again for the retry.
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
