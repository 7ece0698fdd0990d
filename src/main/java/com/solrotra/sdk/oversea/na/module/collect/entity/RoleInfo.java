/*
 * Collects a game role's data through setters and serializes it with Gson in toString. Keys come
 * from @SerializedName where it is given, otherwise from the field name (balance, vip, extra). By
 * default Gson leaves out null fields, so an unset string is not sent, while the two int times are
 * always written, as 0 if never set. For example, calling only setRoleId("7") gives
 * {"role_id":"7","time_create":0,"time_level_up":0}.
 */
package com.solrotra.sdk.oversea.na.module.collect.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A game role, sent to the server as JSON ({@link #toString()}). The times are unix seconds.
 */
public class RoleInfo {

    @SerializedName("role_id")
    private String roleId;
    @SerializedName("role_name")
    private String roleName;
    /**
     * Kept as a string, so the level goes out exactly as the game sets it.
     */
    @SerializedName("role_level")
    private String roleLevel;
    @SerializedName("server_id")
    private String serverId;
    @SerializedName("server_name")
    private String serverName;
    /**
     * This field and the ones below have no getter; they are only written and then sent out
     * through toString.
     */
    private String balance;
    private String vip;
    @SerializedName("party_name")
    private String partyName;
    private String extra;
    @SerializedName("time_create")
    private int timeCreate;
    @SerializedName("time_level_up")
    private int timeLevelUp;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTimeCreate(int timeCreate) {
        this.timeCreate = timeCreate;
    }

    public void setTimeLevelUp(int timeLevelUp) {
        this.timeLevelUp = timeLevelUp;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
