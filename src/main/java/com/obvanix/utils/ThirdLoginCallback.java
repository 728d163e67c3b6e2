package com.obvanix.utils;

import com.obvanix.utils.config.PDThirdUserInfo;

/** How a login plug-in reports the end of a login to the platform. */
public interface ThirdLoginCallback {
    void onSuccess(int code, PDThirdUserInfo userInfo);

    void onFailed(int code, PDThirdUserInfo userInfo);
}
