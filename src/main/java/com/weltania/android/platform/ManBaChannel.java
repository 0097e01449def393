/*
 * Bridges the TYRSDK channel library to the WeltaNiaChannel base class. Game-side requests
 * (protocol, init, login, role upload, payment, logout, exit, floating ball) become TYRSDK calls,
 * and TYRSDK results come back through a single TYRSDKListener that calls the matching base-class
 * callbacks. The object registers itself as its own lifecycle listener, so Activity lifecycle,
 * permission, activity-result and configuration events are passed on to TYRSDK. Three flags shared
 * by the listener and the request methods track whether init succeeded, mute the logout callback
 * during a forced logout, and queue a login after a failed account switch. onLogin does nothing
 * until init has succeeded.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.tygrm.sdk.bean.TYRLoginBean;
import com.tygrm.sdk.bean.TYRPayBean;
import com.tygrm.sdk.bean.TYRPayGameParams;
import com.tygrm.sdk.bean.TYRUploadInfo;
import com.tygrm.sdk.bean.YsxyBean;
import com.tygrm.sdk.cb.ITYRBackCallBack;
import com.tygrm.sdk.cb.IYSXY;
import com.tygrm.sdk.cb.TYRSDKListener;
import com.tygrm.sdk.constan.UserUploadType;
import com.tygrm.sdk.core.TYRSDK;
import com.tygrm.sdk.core.TYRSplashActivity;

import java.util.Arrays;

/**
 * Adapts the TYRSDK channel to WeltaNiaChannel and forwards Activity lifecycle calls to it.
 */
public class ManBaChannel extends WeltaNiaChannel implements BRLifecycleListener {
    /**
     * Passed as both the channel and SDK codes in setSdkCode.
     */
    static final String FLAG = "ManBa";
    static final String TAG = "曼巴";

    // 是否已初始化
    private boolean isSdkInited= false;
    // 重置中，忽略登出回调
    private boolean isResetting = false;

    //切登
    private boolean isSwitchAccount = false;
    /**
     * Builds the listener here, so it exists before onInit hands it to TYRSDKInit.
     */
    public ManBaChannel() {

        addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
        // Every TYRSDK outcome for init, login, pay, account switch and logout arrives through
        // this one listener and is turned into a base-class callback.
        tyrsdkListener = new TYRSDKListener() {
            @Override
            public void onInitChange(int code, String msg) {
                BRLogger.d("onInitChange: code=%d, msg=%s, isSdkInited=%s", code, msg, isSdkInited);
                // Only code 1 counts as success. Another code reports failure only while
                // isSdkInited is still false. For example, 1 followed by 0 sends one success and
                // no failure.
                if (code == 1) {
                    isSdkInited = true;
                    ManBaChannel.super.onInitSuccess();
                    // A failed account switch sets isSwitchAccount, so the next successful init
                    // starts a login by itself. The flag is then cleared so it fires once.
                    if (isSwitchAccount){
                        TYRSDK.getInstance().login();
                        isSwitchAccount = false;
                    }
                } else if (!isSdkInited) {
                    ManBaChannel.super.onInitFailure(msg);
                }
            }

            @Override
            public void onLoginChange(int code, TYRLoginBean bean) {
                BRLogger.d("onLoginChange: code=%d, bean=%s", code, bean != null ? bean.getsID() : "null");
                // 登录成功
                if (code == 2 && bean != null) {
                    ManBaChannel.super.onLoginSuccess(bean.getsID());
                }
                // 登录失败
                else if (code == 3) {
                    // A failure with no bean reports an empty message.
                    ManBaChannel.super.onLoginFailure(bean != null ? bean.getMsg() : "");
                }
            }

            @Override
            public void onPayResult(int code, TYRPayBean bean) {
                BRLogger.d("onPayResult: code=%d", code);
                // Any code other than 4 is a payment failure. A null bean gives an empty product
                // id.
                if (code == 4) {
                    ManBaChannel.super.onPaymentSuccess();
                } else {
                    ManBaChannel.super.onPaymentFailure(new WeltaNiaPay().setProductId(bean != null ? bean.getPayID() : ""));
                }
            }

            @Override
            public void onSwitchAccount(TYRLoginBean bean) {
                BRLogger.d("onSwitchAccount bean=%s", bean != null ? bean.getsID() : "null");
                if (bean != null) { // 切换成功
                    ManBaChannel.super.onLoginSuccess(bean.getsID());
                } else { // 切换失败 防止重复提示登录失败
                    isResetting = true;
                    TYRSDK.getInstance().setLogout();
                    isResetting = false;
                    isSwitchAccount = true;
                    ManBaChannel.super.onLogoutSuccess();
                }
            }

            @Override
            public void onLogout() {
                BRLogger.d("onLogout");
                // Skips the base callback during the forced logout above.
                if (isResetting)  return;

                ManBaChannel.super.onLogoutSuccess();
            }
        };
    }


    /**
     * Ignores both arguments and always passes "ManBa" and "ManBa_sdk".
     */
    @Override
    protected void setSdkCode(String channelName, String sdkName) {
        super.setSdkCode(FLAG, FLAG + "_sdk");
    }

    /**
     * Shows the TYRSDK privacy dialog and passes only the accepted flag to onProtocolEnd. The
     * YsxyBean is not used.
     */
    @Override
    public void onProtocol() {
        TYRSplashActivity.checkYSXY(getActivity(), new IYSXY() {
            @Override
            public void onCall(boolean accepted, YsxyBean ysxyBean) {
                ManBaChannel.super.onProtocolEnd(accepted);
            }
        });
    }

    /**
     * initState is not read. The result comes back later through onInitChange.
     */
    @Override
    public void onInit(WeltaNiaState initState) {

        BRLogger.d("onInit...start...");

        // 初始化
        TYRSDK.getInstance().TYRInit(this.getActivity(), tyrsdkListener);

        BRLogger.d("onInit....end....");
    }

    /**
     * Has no initializer, so it keeps the instance the constructor assigned.
     */
    private TYRSDKListener tyrsdkListener;

    /**
     * isSwitch is only logged. A call made before init succeeds is dropped, not queued.
     */
    @Override
    public void onLogin(boolean isSwitch) {

        BRLogger.d("onLogin...start...%s, isSdkInited=%s", isSwitch, isSdkInited);

        // 未初始化 则结束
        if (!isSdkInited) {
            BRLogger.d("onLogin: SDK未初始化,等待init完成后重试");
            return;
        }

        // 登录操作
        TYRSDK.getInstance().login();

        BRLogger.d("onLogin....end....");
    }

    /**
     * Copies the role into a TYRUploadInfo. An empty party name is replaced by the default "无帮派"
     * text.
     */
    @Override
    public void onUpRole(WeltaNiaState state, WeltaNiaRole role) {

        BRLogger.d("onUpRole...start...%s", BRJson.toJson(role));

        TYRUploadInfo uploadInfo = new TYRUploadInfo();
        uploadInfo.setRoleid(role.getRoleId()); //角色ID
        uploadInfo.setRolename(role.getRoleName());//角色名字
        uploadInfo.setRolelevel(role.getRoleLevel());//角色等级
        uploadInfo.setZoneid(role.getServerId());//服务器ID
        uploadInfo.setZonename(role.getServerName());//服务器名字
        uploadInfo.setBalance(role.getBalance()); //游戏币余额 （充值游戏货币后的余额）
        uploadInfo.setVip(role.getVipLevel());//vip 等级
        uploadInfo.setPartyname(role.getPartyName().isEmpty() ? "无帮派" : role.getPartyName());//帮派名字，如果没有可以传"无帮派"
        uploadInfo.setAttach(role.getRolePower());//角色战力值
        // Maps each role event to an upload type. Any event not listed below is sent as OTHER.
        switch (role.getRoleEvent()) {

            case create://创建角色
                uploadInfo.setType(UserUploadType.CREATE_ROLE);
                break;
            case online://进入游戏
                uploadInfo.setType(UserUploadType.JOIN_SERVER);
                break;
            case levelUp://角色升级
                uploadInfo.setType(UserUploadType.UPGRADE);
                break;
            case toParty://加入帮派
                uploadInfo.setType(UserUploadType.FACTION);
                break;
            case offline://退出游戏
                uploadInfo.setType(UserUploadType.EXIT);
                break;
            default://默认
                uploadInfo.setType(UserUploadType.OTHER);
                break;
        }


        TYRSDK.getInstance().reportedRoleInfo(uploadInfo);

        BRLogger.d("onUpRole....end....");
    }

    /**
     * Requires price and count to be numeric strings. Otherwise Double.parseDouble or
     * Integer.parseInt throws NumberFormatException before TYRSDK is called.
     */
    @Override
    public void onPayment(WeltaNiaState state, WeltaNiaPay pay) {

        BRLogger.d("onPayment...start...%s", BRJson.toJson(pay));

        TYRPayGameParams gamePayBean = new TYRPayGameParams();
        gamePayBean.setRoleid(pay.getRoleId()); //角色ID
        // With no game order number, the current epoch milliseconds are used as the order id.
        gamePayBean.setCporder_sn(pay.getOrderNum().isEmpty() ? String.valueOf(System.currentTimeMillis()) : pay.getOrderNum()); //游戏生成的cp订单
        // The price is divided by 100, so a price of "600" is sent as an amount of 6.0.
        gamePayBean.setAmount(Double.parseDouble(pay.getProductPrice()) / 100);
        gamePayBean.setProduct_name(pay.getProductName());
        gamePayBean.setBuyNum(Integer.parseInt(pay.getProductCount()));
        gamePayBean.setCoinNum(pay.getBalance());//游戏内的币余额
        gamePayBean.setProduct_id(pay.getProductId());
        gamePayBean.setProduct_des(pay.getProductDesc());
        gamePayBean.setRoleLevel(pay.getRoleLevel());//角色等级
        gamePayBean.setRolename(pay.getRoleName());//角色名字
        gamePayBean.setServerId(pay.getServerId()); //服务器ID
        gamePayBean.setServerName(pay.getServerName()); //服务器名字
        gamePayBean.setVip(pay.getVipLevel());
        gamePayBean.setAttach(pay.getExtInfo());

        // 支付
        TYRSDK.getInstance().pay(gamePayBean);

        BRLogger.d("onPayment....end....");
    }

    /**
     * Passes null to setGameLogOut. The logout result arrives through the listener's onLogout.
     */
    @Override
    public void onLogout(WeltaNiaState state) {

        BRLogger.d("onLogout...start...");

        TYRSDK.getInstance().setGameLogOut(null);

        BRLogger.d("onLogout....end....");
    }

    /**
     * Builds a synthetic BACK key-down for TYRSDK.onKeyDown. If the channel handles exit,
     * onExitSuccess is called. If it hands control back to the game, onExitCancel is called.
     */
    @Override
    public void onExit() {

        BRLogger.d("onExit...start...");

        TYRSDK.getInstance().onKeyDown(getActivity(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), new ITYRBackCallBack() {
            @Override
            public void onChannelExcit() {
                ManBaChannel.super.onExitSuccess();
            }

            @Override
            public void onGameExcit() {
                ManBaChannel.super.onExitCancel();
            }
        });

        BRLogger.d("onExit....end....");
    }

    /**
     * When disabled, nothing is called, so any Activity set earlier stays in place.
     */
    @Override
    public void onFloating(boolean isEnable) {

        BRLogger.d("onFloating...start...%s", String.valueOf(isEnable));

        if (isEnable) {

            // 设置悬浮球所在的 Activity
            TYRSDK.getInstance().setActivity(this.getActivity());
        }
    }
    /**
     * Each lifecycle method below sends the Activity it receives straight to the TYRSDK method of
     * the same name.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

        BRLogger.d("onActivityCreated...start...%s...%s", activity, bundle);

        //SDK 需要在 activity oncreate()方法中调用
        TYRSDK.getInstance().onCreate(activity);

    }

    @Override
    public void onActivityStarted(Activity activity) {

        BRLogger.d("onActivityStarted...start...%s", activity);

        //SDK 需要在 activity onstart()方法中调用
        TYRSDK.getInstance().onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {

        BRLogger.d("onActivityResumed...start...%s", activity);

        //SDK 需要在 activity onResume()方法中调用
        TYRSDK.getInstance().onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

        BRLogger.d("onActivityPaused...start...%s", activity);

        //SDK 需要在 activity onPause()方法中调用
        TYRSDK.getInstance().onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

        BRLogger.d("onActivityStopped...start...%s", activity);

        //SDK 需要在 activity onStop()方法中调用
        TYRSDK.getInstance().onStop(activity);
    }

    /**
     * Only logs. No saved state is passed to TYRSDK.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, bundle);


    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        BRLogger.d("onActivityDestroyed...start...%s", activity);

        //SDK 需要在 activity onDestroy()方法中调用
        TYRSDK.getInstance().onDestroy(activity);
    }

    /**
     * Unlike the lifecycle methods, this sends getActivity() instead of an Activity argument.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s",
                requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));

        TYRSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this.getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);

        TYRSDK.getInstance().onActivityResult(requestCode, resultCode, data, this.getActivity());
    }

    /**
     * Uses getActivity() as the Activity for the configuration change.
     */
    @Override
    public void onConfiguration(Configuration configuration) {

        BRLogger.d("onConfiguration...start...%s", configuration);

        TYRSDK.getInstance().onConfigurationChanged(configuration, this.getActivity());
    }
}
