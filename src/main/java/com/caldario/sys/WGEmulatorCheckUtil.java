package com.caldario.sys;

import android.content.Context;

/**
 * Reads Android system properties, e.g. ro.kernel.qemu, for the emulator checks of the scripts.
 */
public final class WGEmulatorCheckUtil {
    private static final WGEmulatorCheckUtil instance = new WGEmulatorCheckUtil();

    public static WGEmulatorCheckUtil getSingleInstance() {
        return instance;
    }

    /**
     * Returns the property's value, "" when it is unset, or null when it cannot be read.
     */
    public String readSysProperty(Context context, String name) {
        try {
            Class<?> props = context.getClassLoader().loadClass("android.os.SystemProperties");
            return (String) props.getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            WGLog.error("WGEmulatorCheckUtil", "readSysProperty " + name + ": " + e);
            return null;
        }
    }
}
