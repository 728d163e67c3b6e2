/*
 * Adapts the SDKManager sign-in SDK to the LoginPluginInterface and
 * ThirdSDKUploadUserInfoInterface contracts. init must run first: it casts the Context to
 * Activity, reads the PDLoginPluginConfig from the bundle, selects environment 0 when debug is set
 * and 1 otherwise, and starts the SDK. doLogin stores the callback and launches sign-in.
 * onFragmentResult later matches the request code and reports success with the account name, token
 * and ID copied from SDKManager.userModel, or reports failure with an empty PDThirdUserInfo.
 * uploadUserInfo forwards the server and role IDs, doLogout signs out, and the lifecycle hooks and
 * onActivityResult are empty.
 */
package com.obvanix.sdk.plugin.vtc.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.ThirdSDKUploadUserInfoInterface;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.config.PDThirdUserInfo;

public class LoginAccessImpl implements LoginPluginInterface,ThirdSDKUploadUserInfoInterface {
    private Activity mActvity;
    /**
     * The same value is passed to SignIn and checked in onFragmentResult; results that carry any
     * other request code are ignored there.
     */
    private int VTC_REQUESTCODELOGIN = 829;
    private ThirdLoginCallback mThirdCallback;
    private PDLoginPluginConfig mLoginCofig;
    @Override
    public void onResume(Activity activity) {}
    @Override
    public void uploadUserInfo(PDPayUserInfo pdPayUserInfo) {
        String areaID = pdPayUserInfo.getServerId();
        String roleID = pdPayUserInfo.getRoleId();
        SDKManager.updateGameInfo(areaID, roleID);
    }

    @Override
    public void init(Context context, boolean debug, Bundle bundle) {
        try {
            // A Context that is not an Activity throws ClassCastException, which the catch below
            // only prints, so the SDK is not started.
            mActvity = (Activity)context;
            mLoginCofig = (PDLoginPluginConfig)bundle.getSerializable("pdloginpluginconfig");
            if (debug) {
                SDKManager.setEnviroment(0);
            }else {
                SDKManager.setEnviroment(1);
            }
            SDKManager.userModel.getLanguage();
            SDKManager.initStartSDK(mActvity);
            SDKManager.setOnSignOutCallBack(new SDKManager.onSignOutCallBack() {
                @Override
                public void onSignout() {
                }
            });
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void doLogin(DialogFragment dialogFragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback) {
        // The callback is kept because the result arrives later in onFragmentResult, so doLogin
        // must run before a matching result is handled.
        this.mThirdCallback = thirdLoginCallback;
        SDKManager.SignIn(dialogFragment.getActivity(),VTC_REQUESTCODELOGIN);
    }

    @Override
    public void onFragmentResult(DialogFragment dialogFragment, int requestCode, int resultCode, Intent intent) {
        if (requestCode == VTC_REQUESTCODELOGIN) {
            if (resultCode == Activity.RESULT_OK){
                String accountName = SDKManager.userModel.getAccountName();
                String acc_token = SDKManager.userModel.getAccessToken();
                String uid = SDKManager.userModel.getAccountId();
                PDThirdUserInfo pdThirdUserInfo = new PDThirdUserInfo();
                pdThirdUserInfo.setOpenName(accountName);
                pdThirdUserInfo.setToken(acc_token);
                pdThirdUserInfo.setOpenId(uid);
                // Success is reported with code 0 and the filled user info; the failure path below
                // uses code 1 and an empty object.
                this.mThirdCallback.onSuccess(0,pdThirdUserInfo);
            }else {
                this.mThirdCallback.onFailed(1, new PDThirdUserInfo());
            }
        }
    }

    @Override
    public void doLogout(Activity activity) {
        SDKManager.Signout();
    }

    @Override
    public void onDestroy(Activity activity) {}

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {}

    @Override
    public void onRestart(Activity activity) {}

    @Override
    public void onStart(Activity activity) {}

    @Override
    public void initThirdOnFragment(DialogFragment dialogFragment) {}
}
