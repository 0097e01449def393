package com.weltania.android.event;

import android.app.Application;

/**
 * The running activity's lifecycle, as WeltaNiaChannel hands it on: the seven onActivity*
 * callbacks of the framework's ActivityLifecycleCallbacks.
 */
public interface BRLifecycleListener extends Application.ActivityLifecycleCallbacks {
}
