/*
 * Hosts the Unity player and forwards each lifecycle, input, permission and result callback to
 * ActManager, usually after the superclass has handled it. onCreate does the setup: it starts the
 * static security polling, makes the window extend under the system bars and display cutout,
 * stores the asset manager, gives ActManager the activity and context before calling its onCreate,
 * and shows the splash over the Unity view. onDestroy tears these down in reverse, stopping the
 * polling last. LoadAssetBundleBytes reads packaged asset files through the asset manager that
 * onCreate stores, so it only works after onCreate has run.
 */
package com.caldario.u3d;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;
import com.caldario.and.ActManager;
import com.caldario.sys.WGLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CaldaRioPlayerActivity extends UnityPlayerActivity {
    private static final String tag = "UnityPlayerActivity";
    /**
     * Static so that LoadAssetBundleBytes can reach it. It is only assigned in onCreate, so any
     * call that comes earlier has no manager to use.
     */
    private static AssetManager assetManager;
    
    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and closes both streams. On an
     * IOException it returns whatever was collected so far. For example, a read that fails after
     * 3000 bytes yields those 3000 bytes.
     */
    private byte[] readAllBytes(InputStream inputStream) { 
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); 
        byte[] buffer = new byte[1024]; 
        int i = 0; 
        try {
            while ((i = inputStream.read(buffer)) != -1) { 
                outputStream.write(buffer, 0, i); 
            } 
            outputStream.close(); 
            inputStream.close(); 
        } catch (IOException e) {         
        } 
        return outputStream.toByteArray(); 
    }

    /**
     * ORs the hide-navigation and fullscreen bits into the current visibility flags, so bits that
     * are already set survive. On API 28 and later it also lets content draw into the short-edge
     * cutout.
     */
    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View view = getWindow().getDecorView();
        int flag = view.getSystemUiVisibility();
        flag = flag | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(flag);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }}

    /**
     * A missing or unopenable asset is logged and gives an empty array, never null, so callers
     * should test the length. The file name is a path relative to the APK assets root.
     */
    public byte[] LoadAssetBundleBytes(String fileName) {
        InputStream inputStream = null;

        try {
            inputStream = assetManager.open(fileName);
        } catch (IOException e) {
            WGLog.debug("LoadAB Error,", e.getMessage() );
            return new byte[0];
        }
        return readAllBytes(inputStream);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ActManager sees the result only after the Unity activity has handled it.
        ActManager.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        
        super.onBackPressed();
        ActManager.onBackPressed();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActManager.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Polling is guarded by a static flag, so if the activity is created again while a loop is
        // running, no second loop starts.
        SecurityCheck.startSecurityPolling(this);
        
        // 设置屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Android API >= 16 layout extends under system bars
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // These layout flags only let content extend under the status and navigation bars;
            // they do not hide the bars.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Android API >= 28 Full screen support刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        
        assetManager = getAssets();
        
        // ActManager receives the activity and context before its own onCreate, so that onCreate
        // can use them.
        ActManager.setActivity(this);
        ActManager.setContext(getBaseContext());
        ActManager.onCreate(savedInstanceState);

        //Add splash to the very front
        Spatter.getInstance().ShowSplash(mUnityPlayer);
    }
    
    @Override
    protected void onDestroy() {
        WGLog.debug(tag, "onDestroy");
        // ActManager is torn down before the Unity activity is destroyed, and the security polling
        // is stopped last.
        ActManager.onDestroy();
        super.onDestroy();
        SecurityCheck.stopSecurityPolling();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // ActManager gets the first chance at each key; returning true consumes the event, so
        // Unity never sees it.
        if (ActManager.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ActManager.onNewIntent(intent);
    }
    
    @Override
    protected void onPause() {
        WGLog.debug(tag, "onPause");
        super.onPause();
        ActManager.onPause();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    protected void onRestart() {
        WGLog.debug(tag, "onRestart");
        super.onRestart();
        ActManager.onRestart();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ActManager.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        WGLog.debug(tag, "onResume"); 
        super.onResume();
        ActManager.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActManager.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onStart() {
        WGLog.debug(tag, "onStart");
        super.onStart();
        ActManager.onStart();
        // Resumes the Unity player and reports focus as gained as soon as the activity starts,
        // without waiting for onWindowFocusChanged.
        mUnityPlayer.resume();
        mUnityPlayer.windowFocusChanged(true);
    }
    
    @Override
    protected void onStop() {
        WGLog.debug(tag, "onStop");
        super.onStop();
        ActManager.onStop();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        WGLog.debug(tag, "onWindowFocusChanged : " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        ActManager.onWindowFocusChanged(hasFocus);
    }

}
