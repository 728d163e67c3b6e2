/*
 * Keeps the SDK's shared static state: the environment that picks the API base URL, the
 * application context, the current userModel and an optional sign-out callback. initStartSDK must
 * run before updateGameInfo, which needs the stored context for its connection. SignInAccount
 * writes userModel after sign-in, and Signout swaps it for an empty one. Game-info uploads only
 * log their outcome.
 */
package com.dorbetor.intecom.vtc.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.login.SignInAccount;
import com.dorbetor.intecom.vtc.model.UserModel;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the VTC account SDK: environment, sign-in, sign-out and game-info upload.
 */
public class SDKManager {
    /**
     * Holds an account with null id and token until SignInAccount replaces it.
     */
    public static UserModel userModel = new UserModel();
    /**
     * Starts at 1, so the live API is used unless setEnviroment is called.
     */
    private static int enviroment = 1;
    /**
     * The application context rather than the activity, so keeping it in a static field does not
     * hold a screen alive; null until initStartSDK runs.
     */
    private static Context appContext;
    private static onSignOutCallBack signOutCallBack;

    public interface onSignOutCallBack {
        void onSignout();
    }

    /**
     * Shared listener for requests whose outcome is only logged; nothing is retried.
     */
    private static final RequestListener LOG_LISTENER = new RequestListener() {
        @Override
        public void onPostExecuteSuccess(TypeActionConnection keyType, String response, String reponseFullData) {
            Common.showLog(keyType + " done: " + response);
        }

        @Override
        public void onPostExecuteError(TypeActionConnection keyTypeConnection, String errorcode, String msg,
                                       String info, String reponseFullData) {
            Common.showLog(keyTypeConnection + " failed: " + errorcode + " " + msg);
        }
    };

    /** 0 is the sandbox API, 1 the live one; each base URL is a setting in res/values/settings.xml. */
    public static void setEnviroment(int env) {
        enviroment = env;
    }

    public static String getBaseUrl(Context context) {
        // Any value other than 0, such as 2, also selects the live URL.
        return context.getString(enviroment == 0 ? R.string.vtc_api_sandbox : R.string.vtc_api_live);
    }

    public static void initStartSDK(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    public static void setOnSignOutCallBack(onSignOutCallBack callBack) {
        signOutCallBack = callBack;
    }

    /** Opens the sign-in screen; it closes with RESULT_OK once userModel holds the account. */
    public static void SignIn(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SignInAccount.class), requestCode);
    }

    public static void Signout() {
        // Replaced before the callback runs, so the callback already sees no account.
        userModel = new UserModel();
        if (signOutCallBack != null) {
            signOutCallBack.onSignout();
        }
    }

    public static void updateGameInfo(String areaId, String roleId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accountId", userModel.getAccountId());
            jsonObject.put("accessToken", userModel.getAccessToken());
            jsonObject.put("serverId", areaId);
            jsonObject.put("roleId", roleId);
            // Needs appContext from initStartSDK, because VtcConnection reads the base URL through
            // it; areaId is sent as serverId.
            new VtcConnection(appContext, LOG_LISTENER).onExcuteProcess(
                    TypeActionConnection.TYPE_ACTION_UPDATE_GAME_INFO, jsonObject, "/sdk/user/updategameinfo");
        } catch (JSONException e) {
            Common.showLog("updateGameInfo: " + e);
        }
    }
}
