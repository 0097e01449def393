package com.caldario.and;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Listener for the callbacks ActManager hands on. Every callback does nothing by default;
 * subclasses override what they need.
 */
public class DefaultActListener {
    public void onCreate(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onRestart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onNewIntent(Intent intent) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
    public void onConfigurationChanged(Configuration newConfig) {}
    public void onSaveInstanceState(Bundle outState) {}
    public void onRestoreInstanceState(Bundle savedInstanceState) {}
    public void onWindowFocusChanged(boolean hasFocus) {}
    public void onBackPressed() {}

    /**
     * Returns true to consume the key, so the player never sees it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
