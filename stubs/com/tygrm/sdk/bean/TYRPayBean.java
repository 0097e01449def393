// Plain stand-in for the TYRSDK channel SDK (sign-in and billing are not rebuilt here).
package com.tygrm.sdk.bean;

public class TYRPayBean {
    private final String payID;

    public TYRPayBean(String payID) {
        this.payID = payID;
    }

    public String getPayID() {
        return payID;
    }
}
