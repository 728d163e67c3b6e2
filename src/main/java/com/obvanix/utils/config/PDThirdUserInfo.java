package com.obvanix.utils.config;

/** The account that a login plug-in signed in: name, token and id; all empty on failure. */
public class PDThirdUserInfo {
    private String openName = "";
    private String token = "";
    private String openId = "";

    public String getOpenName() {
        return openName;
    }

    public void setOpenName(String openName) {
        this.openName = openName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
