/*
 * A role snapshot built with chained setters, which WeltaNiaChannel.upRole passes unchanged to the
 * adapter's onUpRole hook together with the channel's state.
 */
package com.weltania.android.bean;

/**
 * The role facts the game's scripts report to the channel, with the event that caused the report.
 */
public class WeltaNiaRole {
    public enum RoleEvent { create, online, levelUp, toParty, offline, other }

    /**
     * All text fields start as empty strings, so each getter returns a non-null value until a
     * setter stores null.
     */
    private String roleId = "", roleName = "", roleLevel = "", serverId = "", serverName = "", balance = "", vipLevel = "", partyName = "", rolePower = "";
    /**
     * A role built without setRoleEvent reports other.
     */
    private RoleEvent roleEvent = RoleEvent.other;

    public String getRoleId() { return roleId; }
    /**
     * Setters return this so that calls chain, e.g. new
     * WeltaNiaRole().setRoleId("r1").setRoleEvent(RoleEvent.levelUp).
     */
    public WeltaNiaRole setRoleId(String v) { roleId = v; return this; }
    public String getRoleName() { return roleName; }
    public WeltaNiaRole setRoleName(String v) { roleName = v; return this; }
    public String getRoleLevel() { return roleLevel; }
    public WeltaNiaRole setRoleLevel(String v) { roleLevel = v; return this; }
    public String getServerId() { return serverId; }
    public WeltaNiaRole setServerId(String v) { serverId = v; return this; }
    public String getServerName() { return serverName; }
    public WeltaNiaRole setServerName(String v) { serverName = v; return this; }
    public String getBalance() { return balance; }
    public WeltaNiaRole setBalance(String v) { balance = v; return this; }
    public String getVipLevel() { return vipLevel; }
    public WeltaNiaRole setVipLevel(String v) { vipLevel = v; return this; }
    public String getPartyName() { return partyName; }
    public WeltaNiaRole setPartyName(String v) { partyName = v; return this; }
    public String getRolePower() { return rolePower; }
    public WeltaNiaRole setRolePower(String v) { rolePower = v; return this; }
    public RoleEvent getRoleEvent() { return roleEvent; }
    /**
     * Nothing checks the argument; setRoleEvent(null) makes getRoleEvent return null.
     */
    public WeltaNiaRole setRoleEvent(RoleEvent v) { roleEvent = v; return this; }
}
