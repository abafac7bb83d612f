/*
 * Holds the role data a game submits through TwConnectSDK.submitExtendData. In the shown code,
 * only the role name is read back out, and it is saved to preferences. All other fields are kept
 * just for the toString used in the submit log.
 */
package com.eltator.game.sdk;

/**
 * 游戏提交给 SDK 的角色数据；dataType：1 进入区服，2 创建角色，3 角色信息，4 升级，5 退出。
 */
public class TWUserExtraData {
    private int dataType;
    private String serverID;
    private String serverName;
    private String roleName;
    /**
     * Role level, money and the guild fields are strings here, unlike the int roleLevel in
     * TWPayParams.
     */
    private String roleLevel;
    private String roleID;
    private String moneyNum;
    private long roleCreateTime;
    private String guildId;
    private String guildName;
    private String guildLevel;
    private String guildLeader;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * The only getter; submitExtendData stores its value under "game_role", which
     * TwControlCenter.getGameRoleName returns later.
     */
    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public void setGuildLevel(String guildLevel) {
        this.guildLevel = guildLevel;
    }

    public void setGuildLeader(String guildLeader) {
        this.guildLeader = guildLeader;
    }

    @Override
    public String toString() {
        return "TWUserExtraData{dataType=" + dataType + ", serverID=" + serverID + ", serverName=" + serverName
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", roleID=" + roleID + ", moneyNum=" + moneyNum
                + ", roleCreateTime=" + roleCreateTime + ", guildId=" + guildId + ", guildName=" + guildName
                + ", guildLevel=" + guildLevel + ", guildLeader=" + guildLeader + "}";
    }
}
