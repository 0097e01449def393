/*
 * Static helpers that let script code reach the current Activity held by ActManager. They cover
 * app update prompts, exit and restart, device and network checks, display cutout data, the OBB
 * path, the version and screen brightness. Loading the class registers a lifecycle listener that
 * forwards pause and resume to AlienScreenTools, so that forwarding starts only once some member
 * is first used. Calls that change the window or end the Activity are posted with runOnUiThread;
 * the getters read state on the calling thread.
 */
package com.caldario.and;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.alien.screen.AlienScreenTools;
import com.alien.screen.DeviceInfo;
import com.caldario.sys.WGEmulatorCheckUtil;
import com.caldario.sys.WGLog;
import com.caldario.sys.WGSystem;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConverUtil {
    private static final String tag = "ConverUtil";

    static {
        // A static initializer runs once per class load, so the listener is registered a single
        // time.
        ActManager.registerListener(new DefaultActListener() {
            public void onPause() {
                AlienScreenTools.getInstance().onPause();
            }
            public void onResume() {
                AlienScreenTools.getInstance().onResume();
            }
        });
    }
    /**
     * Returns true whether the dialog is scheduled, a key is missing or parsing fails. If ApkUrl,
     * ApkMD5 or ApkVersion is absent, no update is offered.
     */
    public static boolean UpdateApk(String tableJson) {
        WGLog.info(tag, "UpdateApk " + tableJson);
        Activity activity = ActManager.getActivity();
        try {
            JSONObject json = new JSONObject(tableJson);
            if (!json.has("ApkUrl") || !json.has("ApkMD5") || !json.has("ApkVersion")) {
                return true;
            }
            final UpdateMgr updateMgr = new UpdateMgr(activity);
            updateMgr.ApkUrl = json.getString("ApkUrl");
            updateMgr.ApkMD5 = json.getString("ApkMD5");
            // When an optional key is absent, UpdateMgr keeps its own default for that field.
            if (json.has("ApkName"))
                updateMgr.ApkName = json.getString("ApkName");
            if (json.has("ApkDesc"))
                updateMgr.updateDescription = json.getString("ApkDesc");
            if (json.has("Msg"))
                updateMgr.ApkMsg = json.getString("Msg");
            if (json.has("forceUpdate"))
                updateMgr.forceUpdate = json.getBoolean("forceUpdate");
            if (json.has("ClearCache"))
                updateMgr.clearCache = json.getBoolean("ClearCache");
            // The dialog is built on the UI thread, and ApkVersion is read there, after this
            // method has already returned.
            ActManager.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        updateMgr.showNoticeDialog(json.getString("ApkVersion"));
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        } catch (JSONException e) {
            WGLog.error(tag, "UpdateApk :" + e.getMessage());
        } catch (Throwable e) {
        }
        // Reached only after an exception, so a failed parse also yields true.
        return true;
    }
    public static void finish(){
        // finish() followed by System.exit(0) ends the Activity and then the whole process, both
        // on the UI thread.
        ActManager.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                ActManager.getActivity().finish();
                System.exit(0);
            }
        });
    }
    public static String getDeviceID() {
        return DeviceInfo.getInstance().getDeviceID( ActManager.getActivity());
    }
    public static boolean getNetworkAccessibility() {
        boolean ret = false;

        // Without an Activity, the method reports no network.
        Context context = ActManager.getActivity();
        if (context != null) {
            try {
                ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = conn.getActiveNetworkInfo();
                if (network != null) {
                    // isAvailable tells whether a connection is possible, not whether one is
                    // established.
                    ret = network.isAvailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
    /**
     * Returns the horizontal span of the first cutout rectangle, e.g. left 420 and right 660 give
     * 240. Returns 0 when there is no cutout or the list is empty.
     */
    public static float getNotchScreenHeight(){
        if(AlienScreenTools.getInstance().hasAlienScreen(ActManager.getActivity().getWindow())){
            List<Rect> list=AlienScreenTools.getInstance().getDisplayCutoutSize(ActManager.getActivity().getWindow());
            if(list.size()<1) return 0;
            return Math.abs(list.get(0).right-list.get(0).left);
        }else{
            return 0;
        }
    }
    /**
     * Returns the AlienScreenTools description only when at least one cutout rectangle is
     * reported, and an empty string otherwise.
     */
    public static String getNotchScreenInfo() {
        if(AlienScreenTools.getInstance().hasAlienScreen(ActManager.getActivity().getWindow())){
            List<Rect> list=AlienScreenTools.getInstance().getDisplayCutoutSize(ActManager.getActivity().getWindow());
            if(list.size()<1) return "";
            else  return AlienScreenTools.getInstance().getAlien(ActManager.getActivity().getWindow());
        }else{
            return "";
        }
    }
    public static String getObbFilePath() {
        Activity activity = ActManager.getActivity();
        File obbFile = activity.getObbDir();
        String path = obbFile.getPath();
        int versionCode = WGSystem.getInstance().appVersionCode;
        String bundleId = WGSystem.getInstance().bundleId;
        // Builds the expansion file name inside the OBB directory, e.g. version code 27 and bundle
        // id com.example.game give obbDir/main.27.com.example.game.obb.
        return String.format("%s%smain.%s.%s.obb", path, File.separator, versionCode, bundleId);
    }
    public static float getScreenBrightness() {
        // This is the window's own override, not the system setting; a negative value means the
        // window follows the system brightness.
        return  ActManager.getActivity().getWindow().getAttributes().screenBrightness;
    }
    public static float getUserScreenBrightness() {
        ContentResolver contentResolver = ActManager.getActivity().getContentResolver();
        try {
            int userBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
            // The system setting runs from 0 to 255, so it is scaled to the 0 to 1 window range,
            // e.g. 128 gives about 0.502.
            return userBrightness / 255f;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // An unreadable setting returns 0, which is the same value as minimum brightness.
            return 0;
        }
    }
    public static String getVersion() {
        return String.valueOf(WGSystem.getInstance().appVersionCode);
    }
    public static boolean isART64() {
        Activity activity = ActManager.getActivity();
        String type = DeviceInfo.getInstance().getArchType(activity);
        // getArchType must return exactly "64"; any other value returns false.
        return type.equals("64");
    }
    public static boolean isEmulator() {
        return DeviceInfo.getInstance().isEmulator(ActManager.getActivity());
    }
    public static  String    isEmulator2(String propertyName){
        return WGEmulatorCheckUtil.getSingleInstance().readSysProperty(ActManager.getActivity(), propertyName);
    }
    public static void restartApplication() {
        ActManager.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The alarm set below relaunches the launcher Activity about 100 ms later. From
                // Android 12 on, a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE
                // there.
                Intent intent = ActManager.getActivity().getPackageManager().getLaunchIntentForPackage(ActManager.getActivity().getPackageName());
                PendingIntent pi;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pi = PendingIntent.getActivity(ActManager.getActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pi = PendingIntent.getActivity(ActManager.getActivity(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                }
                AlarmManager am = (AlarmManager) ActManager.getActivity().getSystemService(Context.ALARM_SERVICE);
                am.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pi);
                ActManager.getActivity().finish();
                // The kill comes last, after the alarm has been handed to AlarmManager, which
                // keeps it once this process is gone.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

    }
    /**
     * Expects a window brightness from 0 to 1, or a negative value to follow the system. The
     * window attributes are changed on the UI thread.
     */
    public static void setScreenBrightness(final float val) {
        ActManager.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Window window = ActManager.getActivity().getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = val;
                window.setAttributes(layoutParams);
            }
        });
    }
}
