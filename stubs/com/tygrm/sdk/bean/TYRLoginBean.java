// Plain stand-in for the TYRSDK channel SDK (sign-in and billing are not rebuilt here).
package com.tygrm.sdk.bean;

public class TYRLoginBean {
    private final String sID;
    private final String msg;

    public TYRLoginBean(String sID, String msg) {
        this.sID = sID;
        this.msg = msg;
    }

    public String getsID() {
        return sID;
    }

    public String getMsg() {
        return msg;
    }
}
