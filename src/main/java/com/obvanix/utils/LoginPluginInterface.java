package com.obvanix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A login plug-in as the platform drives it: init with the config bundle, the activity lifecycle,
 * login from the platform's login dialog and the result of what that dialog started.
 */
public interface LoginPluginInterface {
    void init(Context context, boolean debug, Bundle bundle);

    void initThirdOnFragment(DialogFragment dialogFragment);

    void doLogin(DialogFragment dialogFragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback);

    void onFragmentResult(DialogFragment dialogFragment, int requestCode, int resultCode, Intent intent);

    void doLogout(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);
}
