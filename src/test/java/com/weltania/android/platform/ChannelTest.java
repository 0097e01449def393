/*
 * Follows WeltaNiaChannel from the calls the scripts make to the messages it sends back, read from
 * Robolectric's log under the tag Unity. It also checks what the channel hands to TYRSDK, through
 * fields that class records. Each test resumes a fresh player activity, takes the process-wide
 * channel and clears the log, so only that test's messages are compared. Dialogs the channel shows
 * are answered through answer. The SDK's paid flag is reset after each test, so a payment fails
 * unless a test sets it.
 */
package com.weltania.android.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.caldario.u3d.CaldaRioPlayerActivity;
import com.tygrm.sdk.bean.TYRPayGameParams;
import com.tygrm.sdk.constan.UserUploadType;
import com.tygrm.sdk.core.TYRSDK;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The channel the program creates, from the scripts' requests to the messages the scripts receive.
 * The channel lives as long as the process, so the test that needs it uninitialised runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChannelTest {
    private ActivityController<CaldaRioPlayerActivity> controller;
    private WeltaNiaChannel channel;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(CaldaRioPlayerActivity.class).setup();
        channel = WeltaNiaChannel.getInstance();
        // Cleared after setup so the activity's own start-up logs do not reach the lists compared
        // below.
        ShadowLog.clear();
    }

    @After
    public void unpaid() {
        TYRSDK.getInstance().setPaid(false);
    }

    /**
     * Message texts of the log entries under the given tag.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static List<String> unity() {
        // Keeps the Unity-tagged entries that begin with "WeltaNiaChannel.", the form the
        // channel's callbacks take.
        return logs("Unity").stream().filter(m -> m.startsWith("WeltaNiaChannel.")).collect(Collectors.toList());
    }

    private static void answer(int button) {
        // The first idle lets the posted dialog show so getLatestDialog finds it. The second runs
        // what the click posts, so its message is logged before the caller reads unity().
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void a_loginBeforeInitDoesNothingThenInitAndLoginSucceed() {
        // Checks which subclass the singleton is.
        assertTrue(channel instanceof ManBaChannel);
        // With the channel not yet initialised, login sends no message at all.
        channel.login(false);
        assertEquals(List.of(), unity());
        channel.init();
        channel.login(false);
        // init's success comes first, then a login success; the regex only requires its argument
        // to be non-empty.
        List<String> got = unity();
        assertEquals("WeltaNiaChannel.onInitSuccess()", got.get(0));
        assertTrue(got.get(1), got.get(1).matches("WeltaNiaChannel\\.onLoginSuccess\\(.+\\)"));
    }

    @Test
    public void protocolIsAcceptedOrRefused() {
        channel.protocol();
        answer(DialogInterface.BUTTON_POSITIVE);
        channel.protocol();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("WeltaNiaChannel.onProtocolEnd(true)", "WeltaNiaChannel.onProtocolEnd(false)"), unity());
    }

    @Test
    public void failedSwitchLogsOutOnceAndLogsInAfterNextInit() {
        channel.init();
        ShadowLog.clear();
        // switchAccount(null) yields exactly one onLogoutSuccess.
        TYRSDK.getInstance().switchAccount(null);
        assertEquals(List.of("WeltaNiaChannel.onLogoutSuccess()"), unity());
        // The next init also logs the user back in. The list then holds the logout plus two
        // messages from this init, with the login success last.
        channel.init();
        assertEquals(3, unity().size());
        assertTrue(unity().get(2).startsWith("WeltaNiaChannel.onLoginSuccess("));
    }

    @Test
    public void upRoleHandsTheRoleAndEventToSdk() {
        // Every field is set so the whole mapping can be checked below.
        WeltaNiaRole role = new WeltaNiaRole().setRoleId("r1").setRoleName("Ann").setRoleLevel("9").setServerId("s1")
                .setServerName("One").setBalance("50").setVipLevel("2").setRolePower("777");
        WeltaNiaRole.RoleEvent[] events = {WeltaNiaRole.RoleEvent.create, WeltaNiaRole.RoleEvent.online,
                WeltaNiaRole.RoleEvent.levelUp, WeltaNiaRole.RoleEvent.toParty, WeltaNiaRole.RoleEvent.offline, WeltaNiaRole.RoleEvent.other};
        UserUploadType[] types = {UserUploadType.CREATE_ROLE, UserUploadType.JOIN_SERVER, UserUploadType.UPGRADE,
                UserUploadType.FACTION, UserUploadType.EXIT, UserUploadType.OTHER};
        // events and types are paired by index, so both arrays must keep the same order and
        // length.
        for (int i = 0; i < events.length; i++) {
            channel.upRole(role.setRoleEvent(events[i]));
            assertEquals(types[i], TYRSDK.getInstance().lastRoleInfo.type);
        }
        // Without a party name the SDK receives a fixed default text.
        assertEquals("无帮派", TYRSDK.getInstance().lastRoleInfo.partyname);
        channel.upRole(role.setPartyName("Guild"));
        assertEquals("Guild", TYRSDK.getInstance().lastRoleInfo.partyname);
        // serverId and serverName arrive as zoneid and zonename, vipLevel as vip and rolePower as
        // attach.
        assertEquals("r1/Ann/9/s1/One/50/2/777", String.join("/", TYRSDK.getInstance().lastRoleInfo.roleid,
                TYRSDK.getInstance().lastRoleInfo.rolename, TYRSDK.getInstance().lastRoleInfo.rolelevel,
                TYRSDK.getInstance().lastRoleInfo.zoneid, TYRSDK.getInstance().lastRoleInfo.zonename,
                TYRSDK.getInstance().lastRoleInfo.balance, TYRSDK.getInstance().lastRoleInfo.vip, TYRSDK.getInstance().lastRoleInfo.attach));
    }

    @Test
    public void paymentIsUnpaidUnlessTestSetsPaid() {
        channel.init();
        ShadowLog.clear();
        WeltaNiaPay pay = new WeltaNiaPay().setProductId("gem60").setProductName("Gems").setProductPrice("600")
                .setProductCount("2").setRoleId("r1").setOrderNum("");
        channel.payment(pay);
        TYRPayGameParams sent = TYRSDK.getInstance().lastPayParams;
        assertEquals(6.0, sent.amount, 0);
        assertEquals(2, sent.buyNum);
        assertTrue(sent.cporder_sn.matches("\\d{13}"));
        assertEquals("gem60", sent.product_id);
        // Unpaid, the failure message carries the payment as JSON, including its productId.
        assertTrue(unity().get(0), unity().get(0).startsWith("WeltaNiaChannel.onPaymentFailure(") && unity().get(0).contains("\"productId\":\"gem60\""));

        TYRSDK.getInstance().setPaid(true);
        // Once the SDK reports paid, a given order number is passed through unchanged and appears
        // in the success message.
        channel.payment(pay.setOrderNum("order-1"));
        assertEquals("order-1", TYRSDK.getInstance().lastPayParams.cporder_sn);
        assertTrue(unity().get(1), unity().get(1).startsWith("WeltaNiaChannel.onPaymentSuccess(") && unity().get(1).contains("order-1"));
    }

    @Test
    public void logoutExitAndFloating() {
        channel.init();
        ShadowLog.clear();
        // logout needs no dialog; each exit shows one, where positive gives onExitSuccess and
        // negative gives onExitCancel.
        channel.logout();
        channel.exit();
        answer(DialogInterface.BUTTON_POSITIVE);
        channel.exit();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("WeltaNiaChannel.onLogoutSuccess()", "WeltaNiaChannel.onExitSuccess()", "WeltaNiaChannel.onExitCancel()"), unity());
        channel.floating(true);
        // floating hands the SDK the current activity, the one built in launch.
        assertSame(controller.get(), TYRSDK.getInstance().floatingActivity);
    }

    @Test
    public void activityLifecycleReachesSdk() {
        CaldaRioPlayerActivity activity = controller.get();
        // The log was cleared in launch, so the first activity's create, start and resume are
        // absent and the expected list starts with this change.
        controller.configurationChange(new Configuration());
        Intent request = new Intent(activity, CaldaRioPlayerActivity.class);
        activity.startActivityForResult(request, 3);
        // Request code 3 and result code 0 both appear in the SDK's log entry, as the permission
        // request's code and names do below.
        shadowOf(activity).receiveResult(request, 0, null);
        activity.onRequestPermissionsResult(8, new String[]{"p"}, new int[]{0});
        controller.pause().stop().destroy();
        // A second activity's setup adds onCreate, onStart and onResume after the first one's
        // onDestroy.
        Robolectric.buildActivity(CaldaRioPlayerActivity.class).setup();
        assertEquals(List.of("onConfigurationChanged", "onActivityResult 3 0", "onRequestPermissionsResult 8 [p]",
                "onPause", "onStop", "onDestroy", "onCreate", "onStart", "onResume"), logs("TYRSDK"));
    }
}
