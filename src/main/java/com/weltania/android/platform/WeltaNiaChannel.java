/*
 * The constructor makes the new object the shared instance, records its class name as the sdk
 * code, and registers an ActManager listener. That listener turns the activity's forwarded
 * callbacks into BRLifecycleListener calls and into this class's result, permission and
 * configuration hooks. A request from the scripts passes straight to its abstract hook along with
 * the single shared state. The adapter later calls a protected result method, which sends either
 * nothing or a serialized pay back to the scripts. Only payment keeps data between the request and
 * its result.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.caldario.and.ActManager;
import com.caldario.and.DefaultActListener;
import com.unity3d.player.UnityPlayer;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of a channel adapter. The game's scripts call the requests (protocol, init, login, ...) on
 * getInstance(); each runs the matching on* hook, and the results that the channel reports are
 * sent to the scripts' object UNITY_OBJECT through UnityPlayer.UnitySendMessage, the method named
 * as the result.
 */
public abstract class WeltaNiaChannel {
    public static final String UNITY_OBJECT = "WeltaNiaChannel";
    private static WeltaNiaChannel instance;
    /**
     * Copy-on-write, so a listener added during a dispatch neither breaks the loop nor receives
     * that event.
     */
    private final List<BRLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final WeltaNiaState state = new WeltaNiaState();
    private WeltaNiaPay pendingPay;

    protected WeltaNiaChannel() {
        // Each construction replaces the shared instance and registers one more ActManager
        // listener, which ActManager never removes.
        instance = this;
        // getClass() gives the runtime subclass, so a ManBaChannel records "ManBaChannel" and
        // "ManBaChannel_sdk".
        setSdkCode(getClass().getSimpleName(), getClass().getSimpleName() + "_sdk");
        // Maps seven ActManager callbacks onto the seven framework lifecycle methods and three
        // more onto hooks. The rest, such as onRestart or onBackPressed, keep DefaultActListener's
        // empty bodies.
        ActManager.registerListener(new DefaultActListener() {
            public void onCreate(Bundle savedInstanceState) {
                // The activity is read from ActManager at each event, so listeners get whichever
                // activity it holds at that moment.
                for (BRLifecycleListener l : lifecycleListeners) l.onActivityCreated(getActivity(), savedInstanceState);
            }
            public void onStart() {
                for (BRLifecycleListener l : lifecycleListeners) l.onActivityStarted(getActivity());
            }
            public void onResume() {
                for (BRLifecycleListener l : lifecycleListeners) l.onActivityResumed(getActivity());
            }
            public void onPause() {
                for (BRLifecycleListener l : lifecycleListeners) l.onActivityPaused(getActivity());
            }
            public void onStop() {
                for (BRLifecycleListener l : lifecycleListeners) l.onActivityStopped(getActivity());
            }
            public void onSaveInstanceState(Bundle outState) {
                for (BRLifecycleListener l : lifecycleListeners) l.onActivitySaveInstanceState(getActivity(), outState);
            }
            public void onDestroy() {
                for (BRLifecycleListener l : lifecycleListeners) l.onActivityDestroyed(getActivity());
            }
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // The qualifier is needed: an unqualified call would resolve to this anonymous
                // method and recurse without end.
                WeltaNiaChannel.this.onActivityResult(requestCode, resultCode, data);
            }
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                WeltaNiaChannel.this.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            public void onConfigurationChanged(Configuration newConfig) {
                onConfiguration(newConfig);
            }
        });
    }

    /** The channel the program created, or null before that. */
    public static WeltaNiaChannel getInstance() {
        return instance;
    }

    protected void setSdkCode(String channelName, String sdkName) {
        state.setSdkCode(channelName, sdkName);
    }

    protected Activity getActivity() {
        return ActManager.getActivity();
    }

    /**
     * Events are not replayed, so a listener added after an activity's onCreate never sees that
     * onCreate.
     */
    public void addOnLifecycleListener(BRLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    // Requests from the game's scripts.
    public void protocol() { onProtocol(); }
    public void init() { onInit(state); }
    public void login(boolean isSwitch) { onLogin(isSwitch); }
    public void upRole(WeltaNiaRole role) { onUpRole(state, role); }
    public void payment(WeltaNiaPay pay) {
        // Stored before the hook runs, so a success reported from inside onPayment already finds
        // it.
        pendingPay = pay;
        onPayment(state, pay);
    }
    public void logout() { onLogout(state); }
    public void exit() { onExit(); }
    public void floating(boolean enable) { onFloating(enable); }

    // Hooks of the channel adapter.
    public abstract void onProtocol();
    public abstract void onInit(WeltaNiaState initState);
    public abstract void onLogin(boolean isSwitch);
    public abstract void onUpRole(WeltaNiaState state, WeltaNiaRole role);
    public abstract void onPayment(WeltaNiaState state, WeltaNiaPay pay);
    public abstract void onLogout(WeltaNiaState state);
    public abstract void onExit();
    public abstract void onFloating(boolean isEnable);
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
    public void onConfiguration(Configuration configuration) {}

    // Results, sent on to the game's scripts.
    private static void send(String method, String message) {
        // Delivers to the script method whose name matches the result, e.g. onLoginSuccess with
        // the uid as its text.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message);
    }

    /**
     * The script receives the text "true" or "false".
     */
    protected void onProtocolEnd(boolean accepted) { send("onProtocolEnd", String.valueOf(accepted)); }
    protected void onInitSuccess() { send("onInitSuccess", ""); }
    protected void onInitFailure(String msg) { send("onInitFailure", msg); }
    protected void onLoginSuccess(String uid) { send("onLoginSuccess", uid); }
    protected void onLoginFailure(String msg) { send("onLoginFailure", msg); }
    protected void onLogoutSuccess() { send("onLogoutSuccess", ""); }
    /** Carries the pay that the last payment request handed in. */
    protected void onPaymentSuccess() { send("onPaymentSuccess", BRJson.toJson(pendingPay)); }
    /**
     * Unlike success, failure serializes the pay it is given, not the stored one.
     */
    protected void onPaymentFailure(WeltaNiaPay pay) { send("onPaymentFailure", BRJson.toJson(pay)); }
    protected void onExitSuccess() { send("onExitSuccess", ""); }
    protected void onExitCancel() { send("onExitCancel", ""); }
}
