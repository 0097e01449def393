// Plain stand-in for the TYRSDK channel SDK (sign-in and billing are not rebuilt here).
// Its fields are public so that a test can read what the game handed to pay.
package com.tygrm.sdk.bean;

public class TYRPayGameParams {
    public String roleid, cporder_sn, product_name, coinNum, product_id, product_des, roleLevel, rolename, serverId, serverName, vip, attach;
    public double amount;
    public int buyNum;

    public void setRoleid(String v) { roleid = v; }
    public void setCporder_sn(String v) { cporder_sn = v; }
    public void setAmount(double v) { amount = v; }
    public void setProduct_name(String v) { product_name = v; }
    public void setBuyNum(int v) { buyNum = v; }
    public void setCoinNum(String v) { coinNum = v; }
    public void setProduct_id(String v) { product_id = v; }
    public void setProduct_des(String v) { product_des = v; }
    public void setRoleLevel(String v) { roleLevel = v; }
    public void setRolename(String v) { rolename = v; }
    public void setServerId(String v) { serverId = v; }
    public void setServerName(String v) { serverName = v; }
    public void setVip(String v) { vip = v; }
    public void setAttach(String v) { attach = v; }
}
