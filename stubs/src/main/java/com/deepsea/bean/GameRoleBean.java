// Stand-in for the sign-in/billing SDK's role bean; the SDK itself is not rebuilt.
package com.deepsea.bean;

public class GameRoleBean {
    private String type, roleid, rolename, level, server_id, server_name, hasGold, vip, roleCreateTime;

    public void setType(String type) { this.type = type; }

    public void setRoleid(String roleid) { this.roleid = roleid; }

    public void setRolename(String rolename) { this.rolename = rolename; }

    public void setLevel(String level) { this.level = level; }

    public void setServer_id(String server_id) { this.server_id = server_id; }

    public void setServer_name(String server_name) { this.server_name = server_name; }

    public void setHasGold(String hasGold) { this.hasGold = hasGold; }

    public void setVip(String vip) { this.vip = vip; }

    public void setRoleCreateTime(String roleCreateTime) { this.roleCreateTime = roleCreateTime; }

    @Override
    public String toString() {
        return "GameRoleBean{type=" + type + ", roleid=" + roleid + ", rolename=" + rolename + ", level=" + level
                + ", server_id=" + server_id + ", server_name=" + server_name + ", hasGold=" + hasGold
                + ", vip=" + vip + ", roleCreateTime=" + roleCreateTime + "}";
    }
}
