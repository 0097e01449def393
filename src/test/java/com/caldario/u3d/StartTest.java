/*
 * Starts the player activity the way a launcher does and checks the window setup, the splash, the
 * first polling round and the splash hiding. It then drives each lifecycle and input callback
 * through ActManager's listener and reads a bundle from the app's assets. Each test builds its own
 * activity with Robolectric.
 */
package com.caldario.u3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.caldario.and.ActManager;
import com.caldario.and.DefaultActListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The start (as README's start command runs it), the callbacks and LoadAssetBundleBytes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherActivityComesUpWithPlayerAndSplash() throws Exception {
        // Asks the package manager for the launch intent of com.caldario.and, as a launcher would,
        // and starts the activity with it.
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.caldario.and");
        CaldaRioPlayerActivity activity = Robolectric.buildActivity(CaldaRioPlayerActivity.class, launch).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view's first child is the UnityPlayer, and the splash ImageView is the
        // player's first child until HideSplash.
        UnityPlayer player = (UnityPlayer) content.getChildAt(0);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Diagnostic print only; the asserts below check the same facts.
        System.out.println("Started " + activity.getComponentName().flattenToShortString()
                + ": content " + player.getClass().getSimpleName() + " with " + player.getChildCount()
                + " child(ren): " + (player.getChildCount() > 0 ? player.getChildAt(0).getClass().getSimpleName() : "none")
                + "; keep screen on " + ((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                + "; cutout mode " + lp.layoutInDisplayCutoutMode);
        assertTrue(player.getChildAt(0) instanceof ImageView);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // SHORT_EDGES lets the window draw into a cutout on the screen's short edges.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, lp.layoutInDisplayCutoutMode);
        assertSame(activity, ActManager.getActivity());
        assertNotNull(ActManager.getContext());

        // Polling: the first check ran at once, found nothing, and the next one is scheduled.
        assertTrue(SecurityCheck.syncLoadBlacklist(15000));
        // The sleep and idle give the first check's results time to be posted to the main thread
        // and run before the dialog is looked for.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // getNextScheduledTaskTime is zero when the looper has nothing queued, so a positive value
        // means a task is still waiting.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);

        Spatter.getInstance().HideSplash();
        // Runs anything HideSplash posted to the main thread before the child count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void callbacksReachListenersAndConsumedKeyStopsThere() {
        final List<String> seen = new ArrayList<>();
        // Registered before the activity is built so that onCreate reaches the listener too.
        ActManager.registerListener(new DefaultActListener() {
            public void onCreate(Bundle b) { seen.add("create"); }
            public void onStart() { seen.add("start"); }
            public void onRestart() { seen.add("restart"); }
            public void onResume() { seen.add("resume"); }
            public void onPause() { seen.add("pause"); }
            public void onStop() { seen.add("stop"); }
            public void onDestroy() { seen.add("destroy"); }
            public void onNewIntent(Intent i) { seen.add("newIntent"); }
            public void onActivityResult(int rq, int rs, Intent d) { seen.add("result " + rq); }
            public void onRequestPermissionsResult(int rq, String[] p, int[] g) { seen.add("permissions " + rq); }
            public void onConfigurationChanged(Configuration c) { seen.add("configuration"); }
            public void onSaveInstanceState(Bundle b) { seen.add("save"); }
            public void onRestoreInstanceState(Bundle b) { seen.add("restore"); }
            public void onWindowFocusChanged(boolean f) { seen.add("focus " + f); }
            public void onBackPressed() { seen.add("back"); }
            // Consumes only volume up: true for it, false for every other key.
            public boolean onKeyDown(int code, KeyEvent e) {
                seen.add("key " + code);
                return code == KeyEvent.KEYCODE_VOLUME_UP;
            }
        });
        ActivityController<CaldaRioPlayerActivity> controller = Robolectric.buildActivity(CaldaRioPlayerActivity.class).setup();
        CaldaRioPlayerActivity activity = controller.get();
        // The controller calls each callback in this chain in turn; the asserts below only check
        // that each name was seen, not the order.
        controller.newIntent(new Intent("x")).configurationChange(new Configuration())
                .saveInstanceState(new Bundle()).pause().stop().restart().start().restoreInstanceState(new Bundle())
                .resume().windowFocusChanged(true);
        Intent request = new Intent(activity, CaldaRioPlayerActivity.class);
        // Request code 5 comes back through receiveResult with result code 0 and null data, logged
        // as "result 5".
        activity.startActivityForResult(request, 5);
        shadowOf(activity).receiveResult(request, 0, null);
        activity.onRequestPermissionsResult(7, new String[]{"p"}, new int[]{0});
        // KEYCODE_VOLUME_UP is 24 and KEYCODE_A is 29, hence "key 24" and "key 29" below. The
        // activity returns what the listener returned, true only for the consumed key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        activity.onBackPressed();
        controller.pause().stop().destroy();
        // contains ignores order and count, so callbacks seen twice, such as pause and stop, still
        // pass.
        for (String s : new String[]{"create", "start", "resume", "newIntent", "configuration", "save", "pause", "stop",
                "restart", "restore", "focus true", "result 5", "permissions 7", "key 24", "key 29", "back", "destroy"}) {
            assertTrue(s + " in " + seen, seen.contains(s));
        }
    }

    @Test
    public void loadAssetBundleBytesReturnsTheAsset() {
        CaldaRioPlayerActivity activity = Robolectric.buildActivity(CaldaRioPlayerActivity.class).setup().get();
        // The bytes come from the sample.bundle asset; a missing name yields an empty array rather
        // than null or an exception.
        assertEquals("CaldaRio asset bundle sample\n", new String(activity.LoadAssetBundleBytes("sample.bundle")));
        assertEquals(0, activity.LoadAssetBundleBytes("missing.bundle").length);
    }
}
