/*
 * Lazily builds one shared instance on the first getInstance call, reading the package name and
 * version code from ActManager's stored context.
 */
package com.caldario.sys;

import android.content.Context;
import android.content.pm.PackageManager;

import com.caldario.and.ActManager;

/**
 * This app's package facts, read once from the PackageManager through ActManager's context.
 */
public final class WGSystem {
    private static WGSystem instance;
    public int appVersionCode;
    public String bundleId;

    private WGSystem(Context context) {
        bundleId = context.getPackageName();
        try {
            // If the package lookup fails, appVersionCode keeps its default of 0.
            appVersionCode = (int) context.getPackageManager().getPackageInfo(bundleId, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            WGLog.error("WGSystem", e.getMessage());
        }
    }

    public static synchronized WGSystem getInstance() {
        // ActManager.setContext must have run first; a null context throws here.
        if (instance == null) instance = new WGSystem(ActManager.getContext());
        return instance;
    }
}
