/*
 * Each test launches the player activity through a kept controller and sets device state with
 * shadows, settings and reflection on Build fields. It then calls the static script entry points
 * and checks their return values, dialogs, toasts, alarms and log output. A helper joins every
 * message under one tag, so a sequence of log calls can be compared as one string. Idling the main
 * looper runs work posted to the UI thread before the asserts read its effects.
 */
package com.caldario.and;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.DisplayCutout;

import com.caldario.u3d.CaldaRioPlayerActivity;
import com.caldario.u3d.SecurityCheckTest;
import com.caldario.u3d.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The static calls the game's scripts make on ConverUtil, ConverMgr and AndroidDeviceInfo. */
@RunWith(RobolectricTestRunner.class)
public class ScriptBridgeTest {
    private ActivityController<CaldaRioPlayerActivity> controller;
    private CaldaRioPlayerActivity activity;

    @Before
    public void launch() {
        // The controller is kept so that a test can later drive pause and resume.
        controller = Robolectric.buildActivity(CaldaRioPlayerActivity.class).setup();
        activity = controller.get();
    }

    private static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void deviceQueries() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", ConverUtil.getDeviceID());
        assertEquals("1", ConverUtil.getVersion());
        ShadowEnvironment.addExternalDir("sdcard");
        // With version 1 and package com.caldario.and, the expected path is the OBB directory plus
        // /main.1.com.caldario.and.obb.
        assertEquals(activity.getObbDir().getPath() + "/main.1.com.caldario.and.obb", ConverUtil.getObbFilePath());
        // The property name passed in is read back as its value, here the SDK level as text.
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), ConverUtil.isEmulator2("ro.build.version.sdk"));
        assertTrue(ConverUtil.getNetworkAccessibility());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(ConverUtil.getNetworkAccessibility());

        // Both ABI lists are set together: with arm64-v8a present isART64 is true, and with only
        // armeabi-v7a and an empty 64-bit list it is false.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a", "armeabi-v7a"});
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[]{"arm64-v8a"});
        assertTrue(ConverUtil.isART64());
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"armeabi-v7a"});
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[0]);
        assertFalse(ConverUtil.isART64());

        assertFalse(ConverUtil.isEmulator());
        // Only HARDWARE changes between the two checks, and the value ranchu turns isEmulator
        // true.
        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "ranchu");
        assertTrue(ConverUtil.isEmulator());
    }

    @Test
    public void notchFromDisplayCutoutAndPauseResumeReachScreenTools() {
        assertEquals(0, ConverUtil.getNotchScreenHeight(), 0);
        assertEquals("", ConverUtil.getNotchScreenInfo());
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        // The expected 280 is the bounding rect's width, 680 - 400, and the info string lists
        // left, top, right and bottom separated by spaces.
        assertEquals(280, ConverUtil.getNotchScreenHeight(), 0);
        assertEquals("400 0 680 80", ConverUtil.getNotchScreenInfo());
        // Cleared so that only the messages from the pause and resume below are compared.
        ShadowLog.clear();
        controller.pause().resume();
        assertEquals("onPause\nonResume", log("AlienScreenTools"));
    }

    @Test
    public void brightness() {
        assertEquals(0, ConverUtil.getUserScreenBrightness(), 0);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // Brightness 51 on the 0-255 setting scale is read as 51 / 255 = 0.2.
        assertEquals(0.2f, ConverUtil.getUserScreenBrightness(), 1e-6);
        ConverUtil.setScreenBrightness(0.3f);
        // The new value is read only after the main looper has run the queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.3f, ConverUtil.getScreenBrightness(), 0);
    }

    @Test
    public void finishAndRestart() {
        ConverUtil.restartApplication();
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        long due = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        // The restart alarm is due at most 100 ms from now and targets the player activity.
        assertTrue(due + " ms", due > 0 && due <= 100);
        assertEquals(CaldaRioPlayerActivity.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Restarting also finishes the activity and kills the current process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        activity = Robolectric.buildActivity(CaldaRioPlayerActivity.class).setup().get();
        // An exit attempt under NoExit is expected to surface as a SecurityException, which the
        // catch treats as success; finally removes the manager again.
        System.setSecurityManager(new SecurityCheckTest.NoExit());
        try {
            ConverUtil.finish();
            shadowOf(Looper.getMainLooper()).idle();
            fail("finish did not end the process");
        } catch (SecurityException expected) {
            assertTrue(activity.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void outputLogReportsToBuglyWithPlaceholders() {
        User.setUid("u42");
        User.setRoleid("r7");
        ConverMgr.outputLog("LuaError", "Battle", "nil value", "at line 3", "true");
        // The report line carries the user and role set just above, followed by the message and
        // the stack.
        assertTrue(log("Bugly"), log("Bugly").contains("uid:u42 roleId:r7") && log("Bugly").contains("msg=nil value stack=at line 3"));
        ShadowLog.clear();
        // Each empty or null argument is replaced by a placeholder in the logged JSON, and an
        // empty fifth argument becomes quitProgram false.
        ConverMgr.outputLog("", null, "", null, "");
        String json = log("ConverMgr-And-LuaError");
        for (String placeholder : new String[]{"UnknownType", "UnknownName", "UnknownReason", "NoStackTrace", "\"quitProgram\":\"false\""}) {
            assertTrue(json, json.contains(placeholder));
        }
        assertTrue(log("Bugly"), log("Bugly").contains("msg=UnknownReason"));
    }

    @Test
    public void dialogsCallListenersAndToastShows() {
        final List<String> picks = new ArrayList<>();
        // Clicking No must run only the cancel listener; the order of the list shows that each
        // dialog called exactly the listener that was picked.
        ConverMgr.showConfirm("T", "M", "Yes", () -> picks.add("ok"), "No", () -> picks.add("cancel"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ConverMgr.showMessage("T", "M", "Fine", () -> picks.add("single"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel", "single"), picks);
        ConverMgr.showMessage("saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void androidDeviceInfoJson() throws Exception {
        // The JSON keys mirror Build fields: release, model, brand and hardware.
        JSONObject info = new JSONObject(AndroidDeviceInfo.getAndroidDeviceInfo());
        assertEquals(Build.VERSION.RELEASE, info.getString("android_version"));
        assertEquals(Build.MODEL, info.getString("android_model"));
        assertEquals(Build.BRAND, info.getString("android_brand"));
        assertEquals(Build.HARDWARE, info.getString("cpu_model"));
        assertTrue(info.getDouble("total_memory") >= 0);
        assertTrue(info.getInt("cpuCores") > 0);
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        assertTrue(AndroidDeviceInfo.getNumberOfCPUCores() > 0);
        assertEquals(String.valueOf(AndroidDeviceInfo.getMaxCpuFreqKHz()), info.getString("cpu_maxHz"));
    }
}
