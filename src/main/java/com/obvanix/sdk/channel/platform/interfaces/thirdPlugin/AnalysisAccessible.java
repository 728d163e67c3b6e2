package com.obvanix.sdk.channel.platform.interfaces.thirdPlugin;

import android.app.Activity;

/** An analytics plug-in: the game's own events, and the platform's pay (0) and login (1) results. */
public interface AnalysisAccessible {
    void onPrintAdGameEvent(Activity activity, String eventID, String remark);

    void onCallAnysis(int ret_code, Object data);
}
