// Plain stand-in for the TYRSDK channel SDK (sign-in and billing are not rebuilt here).
// Its fields are public so that a test can read what the game reported.
package com.tygrm.sdk.bean;

import com.tygrm.sdk.constan.UserUploadType;

public class TYRUploadInfo {
    public String roleid, rolename, rolelevel, zoneid, zonename, balance, vip, partyname, attach;
    public UserUploadType type;

    public void setRoleid(String v) { roleid = v; }
    public void setRolename(String v) { rolename = v; }
    public void setRolelevel(String v) { rolelevel = v; }
    public void setZoneid(String v) { zoneid = v; }
    public void setZonename(String v) { zonename = v; }
    public void setBalance(String v) { balance = v; }
    public void setVip(String v) { vip = v; }
    public void setPartyname(String v) { partyname = v; }
    public void setAttach(String v) { attach = v; }
    public void setType(UserUploadType v) { type = v; }
}
