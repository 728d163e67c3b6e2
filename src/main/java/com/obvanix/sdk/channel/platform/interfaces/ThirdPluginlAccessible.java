/*
 * Declares the calls a platform makes on a third-party plug-in: setup with the platform config,
 * game actions such as login, pay, logout and the user and service centres, extension calls that
 * pass a Bundle or string data, and one hook for each activity lifecycle event it forwards.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/** A third-party plug-in as the platform drives it: init, the game's moments and the lifecycle. */
public interface ThirdPluginlAccessible {
    /**
     * The PlatformConfig's constructor has already loaded the channel params that the static
     * getChannelParam reads.
     */
    void init(Activity activity, PlatformConfig config);

    void login(Activity activity, boolean auto);

    void gameStarted(Activity activity, ChannelGameInfo gameInfo);

    void pay(Activity activity, String orderId, GoodsItem goodsItem);

    boolean payHistory(Activity activity);

    void logout(Activity activity);

    void exit(Activity activity);

    void switchUser(Activity activity);

    void userCenter(Activity activity);

    void serviceCenter(Activity activity);

    void zdcCenter(Activity activity);

    void floatWindow(Activity activity, boolean show, int x, int y);

    void extCommonAPI(Activity activity, Bundle bundle);

    boolean apiAvailable(int api);

    void resourceClear(Activity activity);

    String doSetExtData(Activity activity, String data, String type);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Forwarded from the host activity, so a plug-in receives the results of screens it started
     * from there.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration configuration);

    void onSaveInstanceState(Bundle bundle);
}
