/*
 * Tells a RequestListener which request a VtcConnection answer belongs to.
 */
package com.dorbetor.intecom.vtc.enums;

public enum TypeActionConnection {
    TYPE_ACTION_SIGN_IN,
    TYPE_ACTION_UPDATE_ACCOUNT,
    TYPE_ACTION_UPDATE_GAME_INFO
}
