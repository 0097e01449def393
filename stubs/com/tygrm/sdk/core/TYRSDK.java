// Plain stand-in for the TYRSDK channel SDK (sign-in and billing are not rebuilt here).
// Init always succeeds; login signs in a guest account made once per process; pay answers unpaid
// unless a test calls setPaid(true); the exit key shows the channel's exit dialog. Every call is
// logged under the tag "TYRSDK".
package com.tygrm.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;

import com.tygrm.sdk.bean.TYRLoginBean;
import com.tygrm.sdk.bean.TYRPayBean;
import com.tygrm.sdk.bean.TYRPayGameParams;
import com.tygrm.sdk.bean.TYRUploadInfo;
import com.tygrm.sdk.cb.ITYRBackCallBack;
import com.tygrm.sdk.cb.TYRSDKListener;

import java.util.Arrays;
import java.util.UUID;

public class TYRSDK {
    private static final TYRSDK instance = new TYRSDK();
    private final String guestId = UUID.randomUUID().toString();
    private TYRSDKListener listener;
    private boolean paid;
    public Activity floatingActivity;
    public TYRUploadInfo lastRoleInfo;
    public TYRPayGameParams lastPayParams;

    public static TYRSDK getInstance() {
        return instance;
    }

    static void ask(Activity activity, String title, String yes, String no, Runnable onYes, Runnable onNo) {
        new AlertDialog.Builder(activity).setTitle(title).setCancelable(false)
                .setPositiveButton(yes, (d, w) -> onYes.run())
                .setNegativeButton(no, (d, w) -> onNo.run())
                .show();
    }

    private static void log(String call) {
        Log.d("TYRSDK", call);
    }

    /** Only a test calls this: the next pay answers paid (true) or unpaid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The user switched account in the channel's own UI; a null bean is a failed switch. */
    public void switchAccount(TYRLoginBean bean) {
        listener.onSwitchAccount(bean);
    }

    public void TYRInit(Activity activity, TYRSDKListener listener) {
        log("TYRInit");
        this.listener = listener;
        listener.onInitChange(1, "init success");
    }

    public void login() {
        log("login");
        listener.onLoginChange(2, new TYRLoginBean(guestId, "login success"));
    }

    public void setLogout() {
        log("setLogout");
        listener.onLogout();
    }

    public void setGameLogOut(Activity activity) {
        log("setGameLogOut");
        listener.onLogout();
    }

    public void reportedRoleInfo(TYRUploadInfo info) {
        log("reportedRoleInfo " + info.type);
        lastRoleInfo = info;
    }

    public void pay(TYRPayGameParams params) {
        log("pay " + params.product_id);
        lastPayParams = params;
        listener.onPayResult(paid ? 4 : 5, new TYRPayBean(params.product_id));
    }

    public void onKeyDown(Activity activity, int keyCode, KeyEvent event, final ITYRBackCallBack callBack) {
        log("onKeyDown " + keyCode);
        ask(activity, "确定退出游戏吗？", "退出", "取消", callBack::onChannelExcit, callBack::onGameExcit);
    }

    public void setActivity(Activity activity) {
        log("setActivity");
        floatingActivity = activity;
    }

    public void onCreate(Activity activity) { log("onCreate"); }
    public void onStart(Activity activity) { log("onStart"); }
    public void onResume(Activity activity) { log("onResume"); }
    public void onPause(Activity activity) { log("onPause"); }
    public void onStop(Activity activity) { log("onStop"); }
    public void onDestroy(Activity activity) { log("onDestroy"); }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity) {
        log("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onConfigurationChanged(Configuration configuration, Activity activity) {
        log("onConfigurationChanged");
    }
}
