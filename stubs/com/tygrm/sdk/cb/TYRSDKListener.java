// Plain stand-in for the TYRSDK channel SDK (sign-in and billing are not rebuilt here).
package com.tygrm.sdk.cb;

import com.tygrm.sdk.bean.TYRLoginBean;
import com.tygrm.sdk.bean.TYRPayBean;

public interface TYRSDKListener {
    void onInitChange(int code, String msg);

    void onLoginChange(int code, TYRLoginBean bean);

    void onPayResult(int code, TYRPayBean bean);

    void onSwitchAccount(TYRLoginBean bean);

    void onLogout();
}
