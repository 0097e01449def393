// Plain stand-in for the TYRSDK channel SDK (sign-in and billing are not rebuilt here).
// The privacy-policy prompt: a dialog whose buttons answer accepted or refused.
package com.tygrm.sdk.core;

import android.app.Activity;

import com.tygrm.sdk.bean.YsxyBean;
import com.tygrm.sdk.cb.IYSXY;

public class TYRSplashActivity {
    public static void checkYSXY(Activity activity, final IYSXY callback) {
        TYRSDK.ask(activity, "用户协议与隐私政策", "同意", "拒绝",
                () -> callback.onCall(true, new YsxyBean()), () -> callback.onCall(false, new YsxyBean()));
    }
}
