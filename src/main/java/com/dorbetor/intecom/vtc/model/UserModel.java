/*
 * Holds the account that SignInAccount stores in SDKManager; one built with the no-argument
 * constructor has null id, name and token and stands for no account.
 */
package com.dorbetor.intecom.vtc.model;

/**
 * The signed-in VTC account, filled from the sign-in reply.
 */
public class UserModel {
    /**
     * Always "vi", since no constructor or setter changes it.
     */
    private String language = "vi";
    private String accountName;
    private String accessToken;
    private String accountId;

    public UserModel() {
    }

    public UserModel(String accountId, String accountName, String accessToken) {
        this.accountId = accountId;
        this.accountName = accountName;
        this.accessToken = accessToken;
    }

    public String getLanguage() {
        return language;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccountId() {
        return accountId;
    }
}
