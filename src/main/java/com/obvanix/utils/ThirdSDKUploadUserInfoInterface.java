package com.obvanix.utils;

import com.obvanix.utils.config.PDPayUserInfo;

/** A plug-in that sends the player's server and role to its SDK. */
public interface ThirdSDKUploadUserInfoInterface {
    void uploadUserInfo(PDPayUserInfo pdPayUserInfo);
}
