/*
 * Immutable pair of server id and role id passed to uploadUserInfo; both values are set once, at
 * construction.
 */
package com.obvanix.utils.config;

/** The player's game server and role. */
public class PDPayUserInfo {
    private final String serverId;
    private final String roleId;

    public PDPayUserInfo(String serverId, String roleId) {
        this.serverId = serverId;
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }
}
