/*
 * Keeps one RoleInfo in a static field and hands out its properties one at a time. setRoleInfo
 * replaces the whole record, so every later getter call reads the newest role.
 */
package com.torsato.channel.qihu;

import com.torsato.bean.RoleInfo;

/**
 * Holds the role that the game reported last, for Pay and User to read. Every getter gives null
 * while no role is stored.
 */
public class RoleInfoUtil {
    /**
     * Null until setRoleInfo is first called; passing null to setRoleInfo returns the class to the
     * no-role state.
     */
    private static RoleInfo roleInfo;

    public static void setRoleInfo(RoleInfo info) {
        roleInfo = info;
    }

    /**
     * Gives back the stored reference itself, not a copy.
     */
    public static RoleInfo getRoleInfo() {
        return roleInfo;
    }

    /**
     * Each getter reads whatever role is stored when it is called, so two getter calls can come
     * from different roles if setRoleInfo runs between them.
     */
    public static String getServerId() {
        return roleInfo == null ? null : roleInfo.getServerId();
    }

    public static String getServerName() {
        return roleInfo == null ? null : roleInfo.getServerName();
    }

    public static String getRoleId() {
        return roleInfo == null ? null : roleInfo.getRoleId();
    }

    public static String getRoleName() {
        return roleInfo == null ? null : roleInfo.getRoleName();
    }

    public static String getRoleLevel() {
        return roleInfo == null ? null : roleInfo.getRoleLevel();
    }

    public static String getVipLevel() {
        return roleInfo == null ? null : roleInfo.getVipLevel();
    }

    public static String getRoleBalance() {
        return roleInfo == null ? null : roleInfo.getRoleBalance();
    }

    public static String getPartyId() {
        return roleInfo == null ? null : roleInfo.getPartyId();
    }

    public static String getPartyName() {
        return roleInfo == null ? null : roleInfo.getPartyName();
    }

    public static String getPartyRoleId() {
        return roleInfo == null ? null : roleInfo.getPartyRoleId();
    }

    public static String getPartyRoleName() {
        return roleInfo == null ? null : roleInfo.getPartyRoleName();
    }

    public static String getProfessionId() {
        return roleInfo == null ? null : roleInfo.getProfessionId();
    }

    public static String getProfession() {
        return roleInfo == null ? null : roleInfo.getProfession();
    }

    /**
     * Some getter names here differ from RoleInfo's: getGameRoleGender reads getRoleGender, and
     * the power and friend list getters below follow the same pattern.
     */
    public static String getGameRoleGender() {
        return roleInfo == null ? null : roleInfo.getRoleGender();
    }

    public static String getGameRolePower() {
        return roleInfo == null ? null : roleInfo.getRolePower();
    }

    /**
     * Returns the friend list exactly as RoleInfo holds it, as a String, without parsing it.
     */
    public static String getFriendlist() {
        return roleInfo == null ? null : roleInfo.getFriendList();
    }
}
