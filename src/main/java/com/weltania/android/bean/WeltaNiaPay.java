/*
 * A mutable bag of text fields that describes one purchase, filled by chained setters and read
 * through getters. WeltaNiaChannel keeps the last pay passed to payment and turns a pay into JSON
 * with BRJson when it reports a payment result.
 */
package com.weltania.android.bean;

/**
 * A purchase request from the game's scripts. Price is in hundredths and, like count, a string.
 */
public class WeltaNiaPay {
    /**
     * Every field starts as an empty string rather than null, so a pay whose setters were never
     * called still yields a value from each getter. Gson names the JSON keys after these fields,
     * so renaming one changes what the scripts receive.
     */
    private String roleId = "", roleName = "", roleLevel = "", serverId = "", serverName = "", vipLevel = "", balance = "";
    private String orderNum = "", productId = "", productName = "", productDesc = "", productPrice = "", productCount = "", extInfo = "";

    public String getRoleId() { return roleId; }
    /**
     * Each setter returns this, so calls chain: new
     * WeltaNiaPay().setRoleId("r1").setProductId("p1").
     */
    public WeltaNiaPay setRoleId(String v) { roleId = v; return this; }
    public String getRoleName() { return roleName; }
    public WeltaNiaPay setRoleName(String v) { roleName = v; return this; }
    public String getRoleLevel() { return roleLevel; }
    public WeltaNiaPay setRoleLevel(String v) { roleLevel = v; return this; }
    public String getServerId() { return serverId; }
    public WeltaNiaPay setServerId(String v) { serverId = v; return this; }
    public String getServerName() { return serverName; }
    public WeltaNiaPay setServerName(String v) { serverName = v; return this; }
    public String getVipLevel() { return vipLevel; }
    public WeltaNiaPay setVipLevel(String v) { vipLevel = v; return this; }
    public String getBalance() { return balance; }
    public WeltaNiaPay setBalance(String v) { balance = v; return this; }
    public String getOrderNum() { return orderNum; }
    public WeltaNiaPay setOrderNum(String v) { orderNum = v; return this; }
    public String getProductId() { return productId; }
    public WeltaNiaPay setProductId(String v) { productId = v; return this; }
    public String getProductName() { return productName; }
    public WeltaNiaPay setProductName(String v) { productName = v; return this; }
    public String getProductDesc() { return productDesc; }
    public WeltaNiaPay setProductDesc(String v) { productDesc = v; return this; }
    public String getProductPrice() { return productPrice; }
    /**
     * Nothing here parses or checks the value, so text like "600" reaches the channel and the JSON
     * unchanged.
     */
    public WeltaNiaPay setProductPrice(String v) { productPrice = v; return this; }
    public String getProductCount() { return productCount; }
    public WeltaNiaPay setProductCount(String v) { productCount = v; return this; }
    public String getExtInfo() { return extInfo; }
    public WeltaNiaPay setExtInfo(String v) { extInfo = v; return this; }
}
