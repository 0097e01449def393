package com.weltania.android.platform;

import android.app.Application;

/**
 * Creates the process's one channel before any activity is created, so that the channel's
 * ActManager listener sees the first activity's onCreate.
 */
public class WeltaNiaApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        if (WeltaNiaChannel.getInstance() == null) {
            new ManBaChannel();
        }
    }
}
