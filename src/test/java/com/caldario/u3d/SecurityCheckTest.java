/*
 * Exercises SecurityCheck's blacklist fetch and the polling the player activity starts. Requests
 * go through JVM proxy settings to a local server whose status and body each test sets. Tests load
 * a list with serve and register installed packages with install. They then either ask isUnsafe
 * directly or build the activity and wait for the dialog. A SecurityManager turns System.exit into
 * an exception, so the paths that end the process can be checked without stopping the JVM.
 */
package com.caldario.u3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.caldario.and.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Permission;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The anti-cheat polling, its dialog and the remote blacklist (served from this machine). */
@RunWith(RobolectricTestRunner.class)
public class SecurityCheckTest {
    private HttpServer server;
    /**
     * volatile because the test thread writes status and body while the server's handler thread
     * reads them; requested is written the other way round.
     */
    private volatile int status = 200;
    private volatile String body = "[]";
    private volatile String requested;

    /**
     * Every permission check passes, so only exit is refused; the SecurityException is thrown back
     * through whatever called System.exit, such as a click handler, up to the test.
     */
    public static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int code) {
            throw new SecurityException("exit " + code);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Stops any polling left scheduled by an earlier test before the new setup.
        SecurityCheck.stopSecurityPolling();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Context "/" matches every path, and requested keeps the last URI asked for.
        server.createContext("/", exchange -> {
            requested = exchange.getRequestURI().toString();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // JDK HTTP requests that honour these proxy properties reach this server whatever host
        // they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Installed after the properties are set; tearDown removes it first.
        System.setSecurityManager(new NoExit());
    }

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /**
     * A bare PackageInfo is enough for Robolectric's package manager to list the name as
     * installed.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * SHA-256 of the fixed string gives a 32-byte AES key; the ECB, PKCS5-padded ciphertext is
     * Base64 without line breaks. Served package_id entries take this form.
     */
    private static String encrypt(String text) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest("ENCRYPTION_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * The failing fetches in failedFetchesKeepTheList also pass this assert, so true from
     * syncLoadBlacklist means the load finished, not that the list changed.
     */
    private void serve(int code, String json) {
        status = code;
        body = json;
        SecurityCheck.refreshBlacklist();
        assertTrue(SecurityCheck.syncLoadBlacklist(15000));
    }

    /**
     * At most 150 rounds of 100 ms, about 15 seconds, idling the main looper each round so a
     * dialog posted by the polling can show.
     */
    private static AlertDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 150 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pollingShowsDialogForBlacklistedPackageAndOkEndsProcess() throws Exception {
        serve(200, "[{\"package_id\":\"" + encrypt("com.android.WinPix") + "\"}]");
        install("com.android.WinPix");
        // Building the activity starts the polling, which finds the installed package.
        Robolectric.buildActivity(CaldaRioPlayerActivity.class).setup();
        AlertDialog dialog = awaitDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // btn_ok both kills the process, as ShadowProcess records, and calls System.exit, which
        // NoExit turns into the caught exception.
        try {
            dialog.findViewById(R.id.btn_ok).performClick();
            fail("btn_ok did not end the process");
        } catch (SecurityException expected) {
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        }
    }

    @Test
    public void servedListReplacesDefaultAndCountdownEndsProcess() throws Exception {
        serve(200, "[{\"package_id\":\"" + encrypt("com.served.Only") + "\"},{\"package_id\":\"\"}]");
        // The message shows the recorded URI if the check fails.
        assertTrue(requested, requested.endsWith(".json"));
        // A package not on the served list stays safe, so the served list replaced the one loaded
        // before; the entry with an empty id does not stop the load.
        install("com.android.CheatEngine");
        assertFalse(SecurityCheck.isUnsafe(RuntimeEnvironment.getApplication()));
        install("com.served.Only");
        assertTrue(SecurityCheck.isUnsafe(RuntimeEnvironment.getApplication()));

        Robolectric.buildActivity(CaldaRioPlayerActivity.class).setup();
        AlertDialog dialog = awaitDialog();
        TextView text = dialog.findViewById(R.id.content_tv);
        // Each idled second must lower the count in content_tv to 4, 3, 2 and then 1; the second
        // after that ends the process.
        for (int left = 4; left >= 1; left--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(text.getText().toString(), text.getText().toString().contains(left + "秒"));
        }
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            fail("the countdown did not end the process");
        } catch (SecurityException expected) {
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        }
    }

    @Test
    public void failedFetchesKeepTheList() throws Exception {
        serve(200, "[{\"package_id\":\"" + encrypt("com.kept.Pkg") + "\"}]");
        install("com.kept.Pkg");
        // A 404, an object in place of an array, and an id that does not decrypt under the key
        // each leave the loaded list as it was, so com.kept.Pkg is still flagged.
        serve(404, "[{\"package_id\":\"" + encrypt("com.other.Pkg") + "\"}]");
        serve(200, "{\"package_id\":\"" + encrypt("com.other.Pkg") + "\"}");
        serve(200, "[{\"package_id\":\"bm90IGNpcGhlcg==\"}]");
        assertTrue(SecurityCheck.isUnsafe(RuntimeEnvironment.getApplication()));
    }
}
