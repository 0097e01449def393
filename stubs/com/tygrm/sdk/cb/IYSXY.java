// Plain stand-in for the TYRSDK channel SDK (sign-in and billing are not rebuilt here).
package com.tygrm.sdk.cb;

import com.tygrm.sdk.bean.YsxyBean;

public interface IYSXY {
    void onCall(boolean accepted, YsxyBean bean);
}
