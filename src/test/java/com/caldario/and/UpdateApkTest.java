/*
 * Drives ConverUtil.UpdateApk against a local HTTP server that serves fixed bytes. It checks the
 * update dialog, what follows the positive button's download, and the case where no dialog
 * appears. Each test builds the JSON through offer, clicks a button, then polls with awaitOutcome
 * until an installer start or a toast shows up, idling the main looper so work posted there runs.
 */
package com.caldario.and;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.caldario.u3d.CaldaRioPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** In-app update: UpdateApk's JSON, the notice dialog, the download, the MD5 check, the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateApkTest {
    /**
     * Bytes served as the download; the saved file is compared to them byte for byte.
     */
    private static final byte[] APK = "not really an apk, but its bytes".getBytes();
    /**
     * Expected to be the MD5 of APK, so passing it gives the matching case; the mismatch test
     * passes a different digest.
     */
    private static final String APK_MD5 = "f96422d72965b060b8b5fdde5eb97c3e";
    private HttpServer server;
    private CaldaRioPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which offer reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.start();
        // setup() runs create, start and resume, so the activity is resumed before any update is
        // offered.
        activity = Robolectric.buildActivity(CaldaRioPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * extra is spliced in just before the closing brace, so it must begin with a comma, e.g.
     * ",\"ClearCache\":true". Idling the main looper lets work posted there run before
     * getLatestDialog is read.
     */
    private AlertDialog offer(String md5, String extra) {
        assertTrue(ConverUtil.UpdateApk("{\"ApkUrl\":\"http://127.0.0.1:" + server.getAddress().getPort()
                + "/game.apk\",\"ApkMD5\":\"" + md5 + "\",\"ApkVersion\":\"2.0\",\"ApkName\":\"game.apk\"" + extra + "}"));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void awaitOutcome() throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 seconds; it stops early once either an activity
        // start or a toast is seen.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void updateButtonDownloadsCheckedApkAndStartsInstaller() throws Exception {
        File cached = new File(activity.getCacheDir(), "old.dat");
        Files.write(cached.toPath(), new byte[]{1});
        // ClearCache is set, so the file written above into the cache dir must be gone once the
        // download ends.
        AlertDialog dialog = offer(APK_MD5, ",\"Msg\":\"New season\",\"ApkDesc\":\"Bug fixes\",\"ClearCache\":true");
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertTrue(shadow.getTitle().toString().contains("2.0"));
        assertTrue(shadow.getMessage().toString().contains("New season") && shadow.getMessage().toString().contains("Bug fixes"));
        // With no forceUpdate in the JSON the negative button stays visible.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitOutcome();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent's data path names the saved file, so its name and contents can be
        // checked against ApkName and APK.
        File apk = new File(install.getData().getPath());
        assertEquals("game.apk", apk.getName());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertFalse(cached.exists());
    }

    @Test
    public void mismatchRemovesFileAndMissingKeyShowsNothing() throws Exception {
        // A digest that does not match APK, with forceUpdate set, which hides the negative button.
        AlertDialog dialog = offer("0123456789abcdef0123456789abcdef", ",\"forceUpdate\":true");
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitOutcome();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After a mismatch the file must be gone from the external files dir and no install
        // started.
        assertFalse(new File(activity.getExternalFilesDir(null), "game.apk").exists());

        // Clears the first half's dialog so the null check below only sees what the second call
        // shows.
        ShadowDialog.reset();
        // JSON without ApkMD5: UpdateApk still returns true, but no dialog follows.
        assertTrue(ConverUtil.UpdateApk("{\"ApkUrl\":\"http://127.0.0.1/a.apk\",\"ApkVersion\":\"2.0\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
