/*
 * Debug logging under the tag WeltaNia, with the message built by String.format.
 */
package com.weltania.android.utils;

import android.util.Log;

public final class BRLogger {
    private static final String TAG = "WeltaNia";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
