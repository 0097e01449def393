package com.caldario.u3d;

/**
 * The signed-in account and role, set by the game's scripts and read by the crash reports.
 */
public final class User {
    private static String uid = "";
    private static String roleid = "";

    public static String getUid() {
        return uid;
    }

    public static void setUid(String value) {
        uid = value;
    }

    public static String getRoleid() {
        return roleid;
    }

    public static void setRoleid(String value) {
        roleid = value;
    }
}
