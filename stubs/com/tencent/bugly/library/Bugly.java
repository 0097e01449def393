// Plain stand-in for the Bugly crash-reporting SDK (not served here): a report is logged under
// the tag "Bugly" instead of being sent.
package com.tencent.bugly.library;

import android.util.Log;

import java.util.Map;

public final class Bugly {
    public static void postException(Thread thread, int category, String errorType, String errorMsg, String stack, Map<String, String> extraInfo) {
        Log.w("Bugly", "category=" + category + " thread=" + thread.getName() + " type=" + errorType
                + " msg=" + errorMsg + " stack=" + stack + " extra=" + extraInfo);
    }
}
