/*
 * Stand-in for the U8 SDK host's UserExtraData: what the game reports of its player.
 */
package com.u8.sdk;

/**
 * Holds the reported data type, role and server values in plain fields that each setter stores and
 * each getter returns unchanged.
 */
public class UserExtraData {

    private int dataType;
    private String roleID;
    private String roleName;
    private String serverID;
    private String serverName;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
