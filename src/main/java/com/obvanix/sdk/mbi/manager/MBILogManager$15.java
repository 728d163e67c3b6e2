/*
 * Runnable that builds one game-event line from the captured Context, event ID and remark, with an
 * empty second argument, and writes it to gameevent.log; a false result causes one rebuilt
 * attempt, and exceptions go to MBILogManager.log.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;

import com.obvanix.sdk.mbi.util.LogUtils;

final class MBILogManager$15 implements Runnable {
    final Context context;
    final String eventID;
    final String mremark;

    MBILogManager$15(Context context, String eventID, String remark) {
        this.context = context;
        this.eventID = eventID;
        this.mremark = remark;
    }

    @Override
    public void run() {
        try {
            String logText = LogUtils.getGameEventContent(this.context, "", this.eventID, this.mremark);
            // No header line is written here, unlike the login and recharge tasks; this single
            // line is the whole record.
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
