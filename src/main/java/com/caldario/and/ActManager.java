/*
 * The activity forwards each callback to a static method here, which loops over the listener list
 * and calls the same-named method on each listener. Nothing is ever removed once registered, so a
 * listener lives for the whole process. The activity and context are plain static references that
 * stay null until their setters run, and the getters return whatever was stored last. Only
 * onKeyDown returns a value, and it builds that value from the answers of all listeners.
 */
package com.caldario.and;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static hub: holds the running activity and context, and hands every callback that
 * CaldaRioPlayerActivity forwards to each registered listener, in registration order.
 */
public final class ActManager {
    /**
     * Copy-on-write: a listener registered while a callback is being dispatched does not break the
     * loop, and it is first called on the next callback. The same listener added twice is called
     * twice.
     */
    private static final List<DefaultActListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Shared by every caller in the process; null until setActivity runs.
     */
    private static Activity activity;
    private static Context context;

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static void registerListener(DefaultActListener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners get the very Bundle the activity received, which is null on a fresh start.
     */
    public static void onCreate(Bundle savedInstanceState) {
        for (DefaultActListener l : listeners) l.onCreate(savedInstanceState);
    }

    public static void onStart() {
        for (DefaultActListener l : listeners) l.onStart();
    }

    public static void onRestart() {
        for (DefaultActListener l : listeners) l.onRestart();
    }

    public static void onResume() {
        for (DefaultActListener l : listeners) l.onResume();
    }

    public static void onPause() {
        for (DefaultActListener l : listeners) l.onPause();
    }

    public static void onStop() {
        for (DefaultActListener l : listeners) l.onStop();
    }

    public static void onDestroy() {
        for (DefaultActListener l : listeners) l.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        for (DefaultActListener l : listeners) l.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (DefaultActListener l : listeners) l.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (DefaultActListener l : listeners) l.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        for (DefaultActListener l : listeners) l.onConfigurationChanged(newConfig);
    }

    public static void onSaveInstanceState(Bundle outState) {
        for (DefaultActListener l : listeners) l.onSaveInstanceState(outState);
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {
        for (DefaultActListener l : listeners) l.onRestoreInstanceState(savedInstanceState);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        for (DefaultActListener l : listeners) l.onWindowFocusChanged(hasFocus);
    }

    public static void onBackPressed() {
        for (DefaultActListener l : listeners) l.onBackPressed();
    }

    /**
     * Every listener sees the key; true when any of them consumed it.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // The non-short-circuit |= still calls every later listener after one has consumed the
        // key: answers false, true, false give true, and all three listeners saw the event.
        for (DefaultActListener l : listeners) consumed |= l.onKeyDown(keyCode, event);
        return consumed;
    }
}
