// Small working replacement for the device-facts library: device id, process arch and emulator check.
package com.alien.screen;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    public String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** "64" when the primary ABI is 64-bit, else "32". */
    public String getArchType(Context context) {
        return Build.SUPPORTED_ABIS[0].contains("64") ? "64" : "32";
    }

    public boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }
}
