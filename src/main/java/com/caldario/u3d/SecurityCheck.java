/*
 * Polls the running app for signs of an unsafe environment and, on the first hit, shows a
 * non-cancelable dialog and then kills the process. startSecurityPolling posts a main-thread
 * runnable every 4 s. Each tick starts a worker thread that calls isUnsafe, and isUnsafe stops at
 * the first check that fires: the debuggable flag, a keyword in /proc/self/maps, an installed
 * package from BLACK_PKGS, and five further keywords in the maps file. BLACK_PKGS starts with two
 * defaults. The static initializer then fetches a JSON list on a single-thread executor, which
 * decrypts each entry and replaces the list. hasBlacklistPackage waits on blacklistLock until that
 * fetch signals completion or times out. handleSecurityViolation stops the polling and runs a
 * five-second countdown before exiting.
 */
package com.caldario.u3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.caldario.and.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SecurityCheck {
    // 黑名单包名列表（用户可修改或扩展）
    private static List<String> BLACK_PKGS = new ArrayList<>();
    /**
     * Set by hasBlacklistPackage to the name it matched, so that isUnsafe can log which package
     * was found.
     */
    private static String black_pkg = "black_id";
    
    /**
     * A single thread, so the initial fetch and any refreshBlacklist fetches run one after another
     * in the order they were queued.
     */
    private static final ExecutorService networkExecutor = Executors.newSingleThreadExecutor();

    // 同步锁，用于等待黑名单数据的加载完成
    private static final Object blacklistLock = new Object();

    // 系统监测执行间隔时间：4s
    private static final long POLL_INTERVAL_MS = 4000;

    // 黑名单是否已尝试加载（无论成功失败）
    private static boolean isBlacklistLoaded = false;

    // 系统监测执行标志：确保只执行一次
    private static boolean isSecurityCheckRunning = false;

    // 系统监测句柄
    private static Handler securityHandler;
    /**
     * The runnable reposts itself after each tick. stopSecurityPolling nulls both it and
     * securityHandler.
     */
    private static Runnable securityRunnable;

    // 静态初始化块：设置默认黑名单并异步加载远程黑名单
    static {
        // These defaults stay in effect unless a remote fetch produces a non-empty list.
        BLACK_PKGS.addAll(Arrays.asList("com.android.WinPix", "com.android.CheatEngine"));
        // Runs once, when the class is first used, normally from startSecurityPolling in onCreate.
        loadRemoteBlacklist();
    }
    
    // 混淆字符串获取方法
    
    // 日志标签
    private static String getTag() {
        return new String(new char[]{'S', 'e', 'c', 'u', 'r', 'i', 't', 'y', 'C', 'h', 'e', 'c', 'k'});
    }
    
    // "frida"
    private static String getFridaStr() {
        return new String(new char[]{'f', 'r', 'i', 'd', 'a'});
    }
    
    // "gmain"
    private static String getGmainStr() {
        return new String(new char[]{'g', 'm', 'a', 'i', 'n'});
    }
    
    // "gum-js-loop" 
    private static String getGumJsLoopStr() {
        return new String(new char[]{'g', 'u', 'm', '-', 'j', 's', '-', 'l', 'o', 'o', 'p'});
    }
    
    // "frida-agent"
    private static String getFridaAgentStr() {
        return new String(new char[]{'f', 'r', 'i', 'd', 'a', '-', 'a', 'g', 'e', 'n', 't'});
    }
    
    // "linjector"
    private static String getLinjectorStr() {
        return new String(new char[]{'l', 'i', 'n', 'j', 'e', 'c', 't', 'o', 'r'});
    }
    
    // "renderdoc"
    private static String getRenderDocStr() {
        return new String(new char[]{'r', 'e', 'n', 'd', 'e', 'r', 'd', 'o', 'c'});
    }

    // 远程黑名单地址
    private static String getBlacklistUrl() {
        return new String(new char[]{'h', 't', 't', 'p', ':', '/', '/', 'b', 'l', 'a', 'c', 'k', 'l', 'i', 's', 't',
                                     '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e',
                                     '/', 'p', 'c', '/', 'p', 'a', 'c', 'k', 'a', 'g', 'e', '/', 'i', 'l', 'l', 'e', 
                                     'g', 'a', 'l', '_', 'a', 'p', 'p', '_', 'l', 'i', 's', 't', '/', 'i', 'l', 'l', 
                                     'e', 'g', 'a', 'l', '_', 'a', 'p', 'p', '_', 'l', 'i', 's', 't', '.', 'j', 's', 
                                     'o', 'n'});
    }

    // 黑名单 package_id 解密密钥
    private static String getEncryptionKey() {
        // Passed to AESUtils.decrypt for every package_id entry in the fetched list.
        return "ENCRYPTION_KEY_PLACEHOLDER";
    }

    // 检测 Manifest 存在 debuggable
    private static boolean isDebuggable(Context context) {
        // Reads the FLAG_DEBUGGABLE bit from the app's manifest flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // 检测 /proc/self/maps 中存在 RenderDoc
    private static boolean hasRenderDocInMaps() {
        // Case-insensitive substring match against each line of the process memory map. An
        // unreadable map file counts as not found.
        String renderDocStr = getRenderDocStr().toLowerCase();
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.toLowerCase().contains(renderDocStr)) {
                    return true;
                }
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    // 检测设备上是否安装了黑名单包
    private static boolean hasBlacklistPackage(Context context) {
        // 如果黑名单还没加载完成，等待一下（最多等待3秒）
        if (!isBlacklistLoaded) {
            // Waits at most 3 s, and the notifyAll in loadRemoteBlacklist ends the wait early.
            // This runs on the polling worker thread, so the main thread is not blocked. After an
            // interrupt the flag is restored and the current list is used.
            synchronized (blacklistLock) {
                try {
                    blacklistLock.wait(3000); // 最多等待3秒
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        PackageManager pm = context.getPackageManager();
        // Uses the same lock that parseAndUpdateBlacklist holds while it clears and refills the
        // list, so this loop never sees a half-replaced list.
        synchronized (BLACK_PKGS) {
            for (String pkg : BLACK_PKGS) {
                try {
                    // Throws NameNotFoundException when the package is absent, so returning
                    // normally means it is installed. The first installed match wins.
                    pm.getPackageInfo(pkg, 0);
                    black_pkg = pkg;
                    return true;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }
        return false;
    }

    // 检测 /proc/self/maps 中存在 Frida
    private static boolean hasFridaInMaps() {
        // 关键词数组
        String fridaStr = getFridaStr();
        String gumJsLoopStr = getGumJsLoopStr();
        String gmainStr = getGmainStr();
        String fridaAgentStr = getFridaAgentStr();
        String linjectorStr = getLinjectorStr();

        // 统一转小写（只做一次，提高效率）
        fridaStr = fridaStr.toLowerCase();
        gumJsLoopStr = gumJsLoopStr.toLowerCase();
        gmainStr = gmainStr.toLowerCase();
        fridaAgentStr = fridaAgentStr.toLowerCase();
        linjectorStr = linjectorStr.toLowerCase();

        try (BufferedReader br = new BufferedReader(new FileReader("/proc/self/maps"))) {
            String line;
            while ((line = br.readLine()) != null) {
                // A line counts as a hit if it contains any of the five lowercased keywords.
                String lowerLine = line.toLowerCase();   // 每行只转一次小写
                if (lowerLine.contains(fridaStr) ||
                    lowerLine.contains(gumJsLoopStr) ||
                    lowerLine.contains(gmainStr) ||
                    lowerLine.contains(fridaAgentStr) ||
                    lowerLine.contains(linjectorStr)) {
                    Log.e(getTag(), "Frida library found: " + line);
                    return true;
                }
            }
        } catch (IOException ignored) {
            // 读取异常直接吞掉，不影响启动
        }
        return false;
    }
    
    /**
     * 统一安全检测(用于实时轮询)
     */
    public static boolean isUnsafe(Context ctx) {
        // The checks run from cheapest to costliest, and the first hit returns, so later checks,
        // including the possible 3 s wait, are skipped.
        if (isDebuggable(ctx)) {
            Log.e(getTag(), "debuggable flag found");
            return true;
        }
        
        if (hasRenderDocInMaps()) {
            Log.e(getTag(), "renderdoc library found in /proc/self/maps");
            return true;
        }
        
        if (hasBlacklistPackage(ctx)) {
            Log.e(getTag(), "blacklist package detected: " + black_pkg);
            return true;
        }

        if (hasFridaInMaps()) {
            Log.e(getTag(), "Frida check exit!!");
            return true;
        }

        return false;
    }
    
    /**
     * 加载远程黑名单
     */
    private static void loadRemoteBlacklist() {
        // The fetch runs on the executor, so class initialization does not block on the network.
        networkExecutor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(getBlacklistUrl());
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // 10-second connect and read timeouts bound how long the fetch runs before the
                // finally block signals waiters.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36");
                connection.setInstanceFollowRedirects(true);

                int responseCode = connection.getResponseCode();
                // Only a 200 response is parsed. Any other code is logged and the current list is
                // kept.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    StringBuilder result = new StringBuilder();

                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines are joined without newlines, which does not change how the
                            // JSON parses.
                            result.append(line);
                        }
                    }

                    // 解析 JSON 并更新黑名单
                    try {
                        parseAndUpdateBlacklist(result.toString());
                    } catch (JSONException e) {
                        Log.e(getTag(), "Failed to parse blacklist JSON: " + e.getMessage());
                    }
                } else {
                    Log.e(getTag(), "Failed to load blacklist, response code: " + responseCode);
                }
            } catch (Exception e) {
                Log.e(getTag(), "Failed to load remote blacklist: " + e.getMessage());
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }

                // 标记黑名单已加载（无论成功失败都标记为已尝试加载）
                synchronized (blacklistLock) {
                    isBlacklistLoaded = true;
                    blacklistLock.notifyAll(); // 通知等待的线程
                }
            }
        });
    }

    /**
     * 解析JSON并更新黑名单
     */
    private static void parseAndUpdateBlacklist(String jsonContent) throws JSONException {
        // Expects a top-level array of objects, each with a package_id. Any element that is not an
        // object throws JSONException, which abandons the whole update and leaves the old list in
        // place.
        JSONArray jsonArray = new JSONArray(jsonContent);
        List<String> newBlacklist = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // optString gives an empty string when the key is missing, so such entries are
            // skipped.
            String encryptedPackageId = jsonObject.optString("package_id");
            
            if (encryptedPackageId != null && !encryptedPackageId.isEmpty()) {
                // 使用AES解密package_id
                String decryptedPackageId = AESUtils.decrypt(encryptedPackageId, getEncryptionKey());
                if (decryptedPackageId != null && !decryptedPackageId.isEmpty()) {
                    newBlacklist.add(decryptedPackageId);
                } else {
                    Log.w(getTag(), "Failed to decrypt package_id: " + encryptedPackageId);
                }
            }
        }

        // 新黑名单非空时才整体替换
        if (!newBlacklist.isEmpty()) {
            synchronized (BLACK_PKGS) {
                BLACK_PKGS.clear();
                BLACK_PKGS.addAll(newBlacklist);
            }
        }
    }


    public static void refreshBlacklist() {
        // Clearing the flag makes the next blacklist check wait again, this time for the new
        // fetch.
        isBlacklistLoaded = false;
        loadRemoteBlacklist();
    }

    // 关闭线程池
    public static void shutdown() {
        // Lets a queued fetch finish for up to 800 ms, then interrupts it with shutdownNow.
        networkExecutor.shutdown();
        try {
            if (!networkExecutor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                networkExecutor.shutdownNow();
            }
        } catch (InterruptedException e) {
            networkExecutor.shutdownNow();
        }
    }

    /**
     * 停止系统监测：移除定时任务并清空系统监测句柄
     */
    public static void stopSecurityPolling() {
        // 若系统监测静态标志为 false : 返回
        if (!isSecurityCheckRunning) return;
        // 设置标志：系统监测静态标志为 false
        isSecurityCheckRunning = false;
        
        // 移除的定时系统监测任务 & 清空句柄
        if (securityHandler != null && securityRunnable != null) {
            // Removes any pending repost. A worker thread that has already started still finishes
            // its check.
            securityHandler.removeCallbacks(securityRunnable);
            securityHandler = null;
            securityRunnable = null;
        }
        
        Log.i(getTag(), "check stopped");
    }
    
    /**
     * 启动系统监测：在 App 启动时调用，开启系统监测
     */
    public static void startSecurityPolling(final Activity activity) {
        // 若系统监测静态标志为 true : 返回
        if (isSecurityCheckRunning) return;
        // 设置标志：系统监测静态标志为 true
        isSecurityCheckRunning = true;

        securityHandler = new Handler(Looper.getMainLooper());

        securityRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick runs the checks on a new thread because they read files and may block
                // up to 3 s on the blacklist. If one check takes longer than 4 s, checks from
                // successive ticks can overlap.
                new Thread(() -> {
                    if (isUnsafe(activity)) {
                        // 如果在子线程执行检测，需要切换到主线程来操作 UI
                        activity.runOnUiThread(() -> handleSecurityViolation(activity));
                    }
                }).start();
                // The null check stops the rescheduling once stopSecurityPolling has cleared the
                // handler.
                if (securityHandler != null) securityHandler.postDelayed(this, POLL_INTERVAL_MS);
            }
        };

        // 立即执行一次，随后每4秒执行一次
        securityHandler.post(securityRunnable);
    }

    /**
     * 同步标志位黑名单加载：通过检查标志位和wait()避免忙等待
     */
    public static boolean syncLoadBlacklist(long timeoutMs) {
        // 如果已经加载完成，直接返回
        if (isBlacklistLoaded) {
            // Fast path: once a load has been attempted, return without locking.
            return true;
        }
        
        synchronized (blacklistLock) {
            try {
                // A single timed wait. A false result means the fetch had not finished when the
                // wait ended.
                blacklistLock.wait(timeoutMs);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return isBlacklistLoaded;
    }
    
    /**
     * 处理安全检测不通过：显示提示弹窗，倒计时结束后关闭App
     */
    private static void handleSecurityViolation(final Activity activity) {
        // Stopping first prevents later ticks from queueing more violations.
        stopSecurityPolling();

        activity.setFinishOnTouchOutside(false);
        // Blocks touches to the activity window. The dialog has its own window, so its button
        // still responds.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.activity_manifest_dialog, null);

        builder.setView(dialogView);
        // Not cancelable, so the back key and taps outside cannot dismiss it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        final TextView tvContent = dialogView.findViewById(R.id.content_tv);
        final Button btnOk = dialogView.findViewById(R.id.btn_ok);

        // 倒计时逻辑
        final Handler countDownHandler = new Handler(Looper.getMainLooper());
        // A one-element array, so the anonymous runnable can change the count.
        final int[] countSeconds = new int[]{5};

        final Runnable countDownRunnable = new Runnable() {
            @Override
            public void run() {
                // The first tick, 1 s after the dialog shows, sets the count to 4 and shows it.
                // The text then counts down 3, 2, 1, and the fifth tick reaches 0 and exits, about
                // five seconds after the dialog appeared.
                countSeconds[0]--;
                if (countSeconds[0] > 0) {
                    tvContent.setText("检测到异常环境，应用将在" + countSeconds[0] + "秒后退出...");
                    countDownHandler.postDelayed(this, 1000);
                } else {
                    // 倒计时结束，关闭应用
                    if (!activity.isFinishing()) {
                        if (dialog.isShowing()) dialog.dismiss();
                    }
                    // killProcess ends the app, and System.exit follows in case control returns.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        };

        // 确定按钮点击，立即关闭应用
        btnOk.setOnClickListener(v -> {
            // The button exits at once instead of waiting for the countdown.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        });

        // 启动倒计时
        countDownHandler.postDelayed(countDownRunnable, 1000);
    }
}
