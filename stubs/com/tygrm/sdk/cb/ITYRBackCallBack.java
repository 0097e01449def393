// Plain stand-in for the TYRSDK channel SDK (sign-in and billing are not rebuilt here).
package com.tygrm.sdk.cb;

public interface ITYRBackCallBack {
    void onChannelExcit();

    void onGameExcit();
}
