/*
 * Holds the fields of one offered update and drives it in three steps: a dialog on the UI thread,
 * then a download with an MD5 check on a background thread, then a switch back to the UI thread to
 * start the installer. Any failure in the download step, including a digest mismatch, deletes the
 * saved file, logs the error and shows a toast instead.
 */
package com.caldario.and;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.widget.Toast;

import com.caldario.sys.WGLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Offers a new APK, downloads it off the UI thread, checks its MD5 and hands it to the system
 * installer. ConverUtil.UpdateApk fills the public fields.
 */
public class UpdateMgr {
    private static final String tag = "UpdateMgr";
    public String ApkUrl = "";
    public String ApkMD5 = "";
    public String ApkName = "update.apk";
    public String updateDescription = "";
    public String ApkMsg = "";
    public boolean forceUpdate = false;
    public boolean clearCache = false;
    private final Activity activity;

    public UpdateMgr(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must run on the UI thread. With forceUpdate the dialog has no button to put the update off.
     */
    public void showNoticeDialog(String version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("发现新版本 " + version);
        builder.setMessage(ApkMsg + "\n" + updateDescription);
        // With forceUpdate, the back key and touches outside cannot close the dialog, so the
        // positive button is the only way out.
        builder.setCancelable(!forceUpdate);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Android forbids network access on the main thread, so the download runs on a
                // fresh thread for each tap.
                new Thread(new Runnable() {
                    public void run() {
                        downloadAndInstall();
                    }
                }).start();
            }
        });
        if (!forceUpdate) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.create().show();
    }

    private void downloadAndInstall() {
        if (clearCache) {
            deleteContents(activity.getCacheDir());
        }
        File apk = new File(activity.getExternalFilesDir(null), ApkName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ApkUrl).openConnection();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    // The digest is fed the same bytes as the file, so it covers exactly what was
                    // saved.
                    md5.update(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits, e.g. byte -1 gives "ff" and byte 10
            // gives "0a", so a 16-byte digest gives 32 characters.
            for (byte b : md5.digest()) hex.append(String.format("%02x", b));
            if (!hex.toString().equalsIgnoreCase(ApkMD5)) {
                // Thrown into the catch below so that a bad digest is handled like a failed
                // download.
                throw new Exception("MD5 mismatch: " + hex);
            }
            activity.runOnUiThread(() -> install(apk));
        } catch (Exception e) {
            WGLog.error(tag, "update failed: " + e.getMessage());
            // Removes a partial or rejected file so that it is never installed.
            apk.delete();
            activity.runOnUiThread(() -> Toast.makeText(activity, "更新失败，请稍后重试", Toast.LENGTH_LONG).show());
        }
    }

    /**
     * From API 24 a file:// Uri leaving the app throws FileUriExposedException under the default
     * VM policy; a plain policy lets the installer get the file's Uri without a FileProvider.
     */
    private void install(File apk) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a path that is not a readable directory; in that case there is
        // nothing to delete.
        if (files == null) return;
        for (File f : files) {
            // Depth first: a subdirectory is emptied before its own delete, which fails on a
            // non-empty directory.
            if (f.isDirectory()) deleteContents(f);
            f.delete();
        }
    }
}
