/*
 * Drives the qihu channel under Robolectric through the game's SDKInterface statics and the
 * callbacks the channel singletons keep. Before each test, start() builds a
 * UnityPlayerNativeActivity with every permission the manifest requests granted. Each test then
 * checks what came out: ShadowLog lines, intents the activity started, and static flags such as
 * SDKInterface.isLogin. Work posted to the main looper runs only when idle() is called, so every
 * step that posts is followed by idle() before any check. log() joins one tag's messages line by
 * line, and count() counts matches in that text.
 */
package com.torsato.channel.qihu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.symelor.IDKInterface;
import com.symelor.ShadowNativeActivity;
import com.symelor.cmge.SDKInterface;
import com.symelor.cmgeH.UnityPlayerNativeActivity;
import com.torsato.TorsaTo;
import com.torsato.bean.UserInfo;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The channel's jobs as the game starts them, through SDKInterface on the running game activity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeActivity.class)
public class ChannelTest {
    /**
     * The activity built in start() for the current test; the intents it launches are read back
     * through its shadow.
     */
    UnityPlayerNativeActivity game;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the permissions the app's manifest asks for, using GET_PERMISSIONS, and grants
        // them all before the activity starts.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // setup() takes the activity through create, start, resume and visible; the idle() after
        // it lets the posted init work finish, which initRetriesUntilSuccess relies on when it
        // finds one initSuccess already logged.
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        idle();
    }

    /**
     * Runs the tasks the paused main looper has due now; handlers posted with a delay stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String log(String tag) {
        StringBuilder b = new StringBuilder();
        // Strips the Unity message prefix, so a Unity entry reads as setUserName(...), and ends
        // each message with a newline; endsWith checks therefore test the last messages sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            b.append(item.msg.replace("UnitySendMessage SdkHandler.", "")).append('\n');
        return b.toString();
    }

    static int count(String tag, String text) {
        // Splitting with limit -1 keeps trailing empty pieces, so a match at the very end still
        // counts: "a\nx\nx\n" split on "x" gives three pieces, so 2. text is a regular expression,
        // so "GoInitializer()" matches GoInitializer alone through its empty group.
        return log(tag).split(text, -1).length - 1;
    }

    /** Delivers data as the game-center SDK's answer to the callback the channel keeps in field. */
    static void answer(Object channel, String field, String data) throws Exception {
        // getDeclaredField only searches the runtime class of channel, so the field must be
        // declared there and not in a superclass.
        Field f = channel.getClass().getDeclaredField(field);
        f.setAccessible(true);
        ((IDispatcherCallback) f.get(channel)).onFinished(data);
        // Idles so that work the answer posts has run before the caller checks.
        idle();
    }

    /**
     * Starts a login through the game entry and, once the posted work has run, returns the user
     * TorsaTo holds.
     */
    static UserInfo login() {
        SDKInterface.login();
        idle();
        return TorsaTo.getInstance().getUserInfo();
    }

    @Test
    public void initRetriesUntilSuccess() {
        assertTrue(log("Matrix").contains("initInApplication com.symelor.cmgeHYYB"));
        assertEquals(1, count("torsato.qihu.sdk", "initSuccess"));
        assertEquals("HU_360", IDKInterface.channelTag);
        // An init failure delivered through the matrix callback with code 7 and message busy is
        // logged with both values, and one more init follows, so initSuccess goes from 1 to 2.
        Sdk.getInstance().matrixCallBack.execute(game, 7, "busy");
        idle();
        assertEquals(1, count("torsato.qihu.sdk", "initFailed msg:functionCode:7,functionParams:busy"));
        assertEquals(2, count("torsato.qihu.sdk", "initSuccess"));
    }

    @Test
    public void loginSendsUserToUnity() {
        UserInfo user = login();
        // The last three Unity messages are the uid, the token and setExtInfo(360), in that order.
        assertTrue(log("Unity").endsWith("setUserName(" + user.getUid() + ")\nonLoginSuccess(" + user.getToken()
                + ")\nsetExtInfo(360)\n"));
        // Uid and token differ, so a swap of the setUserName and onLoginSuccess arguments would
        // not pass unnoticed.
        assertNotEquals(user.getToken(), user.getUid());
        assertTrue(SDKInterface.isLogin);
    }

    @Test
    public void loginCancelOrRefusalLogsInAgain() throws Exception {
        login();
        User user = User.getInstance();
        // Five answers follow the first login: a negative errno, an empty object, errno 0 with no
        // data, an empty access token, and text that is not JSON.
        answer(user, "loginCallback", "{\"errno\":-1}");
        answer(user, "loginCallback", "{}");
        answer(user, "loginCallback", "{\"errno\":0}");
        answer(user, "loginCallback", "{\"errno\":0,\"data\":{\"access_token\":\"\"}}");
        answer(user, "loginCallback", "not json");
        // They log two cancels and two failures, and each of the five answers plus the first login
        // adds one 'function 257' line, six in all.
        assertEquals(2, count("torsato.qihu.user", "loginCancel"));
        assertEquals(2, count("torsato.qihu.user", "loginFailed"));
        assertEquals(6, count("Matrix", "function 257"));
    }

    @Test
    public void switchedAccountIsCachedThenReplayed() {
        // Code 258 from the matrix callback starts an intent carrying function_code 258 and leaves
        // a user in TorsaTo, with no 'function 257' logged.
        Sdk.getInstance().matrixCallBack.execute(game, 258, "");
        idle();
        assertEquals(258, shadowOf(game).getNextStartedActivity().getIntExtra("function_code", 0));
        UserInfo user = TorsaTo.getInstance().getUserInfo();
        assertTrue(log("Unity").endsWith("GoInitializer()\n"));
        assertTrue(SDKInterface.isLogin);
        // With that user held, login sends nothing to the SDK and resends the held user's three
        // Unity messages.
        SDKInterface.login();
        idle();
        assertEquals(0, count("Matrix", "function 257"));
        assertTrue(log("Unity").endsWith("setUserName(" + user.getUid() + ")\nonLoginSuccess(" + user.getToken()
                + ")\nsetExtInfo(360)\n"));
    }

    @Test
    public void playerCenterLogsOutAfterLogin() throws Exception {
        // Sets User's static instance to null, so the player center is asked before any User
        // exists; that call logs no 'function 265'.
        Field fresh = User.class.getDeclaredField("instance");
        fresh.setAccessible(true);
        fresh.set(null, null);
        SDKInterface.showPlayerCenter();
        idle();
        assertEquals(0, count("Matrix", "function 265"));
        login();
        // After a login, the same call logs 'function 265' once, logs the user out and clears
        // isLogin.
        SDKInterface.showPlayerCenter();
        idle();
        assertEquals(1, count("Matrix", "function 265"));
        assertEquals(1, count("torsato.qihu.user", "logoutSuccess"));
        assertEquals(3, count("Unity", "GoInitializer()"));
        assertFalse(SDKInterface.isLogin);
        // The host holds no user after the logout, so exit sends no exitServer event.
        SDKInterface.exit();
        idle();
        assertFalse(log("Matrix").contains("type=exitServer"));
    }

    static void role() {
        // Fills the static role fields that pay and the stat events read; payIsUnpaid reports
        // enterServer after calling this, and its pay intent then carries these values.
        IDKInterface._roleID = 42;
        IDKInterface._serverID = 7;
        IDKInterface._roleLevel = 12;
        IDKInterface._vipLevel = 3;
        IDKInterface._roleBALANCE = 500;
        IDKInterface._roleName = "hero";
        IDKInterface._serverName = "s7";
        IDKInterface._teamName = "team";
    }

    @Test
    public void payIsUnpaid() {
        String uid = login().getUid();
        role();
        SDKInterface.setUserInfo.callback("enterServer");
        // The name 钻石 with amount 3000 maps to product_id 2, while the order id, the uid and the
        // role values pass through as extras, with grade and balance as ints.
        SDKInterface.pay("7", "钻石", 1, 3000, "cp1");
        idle();
        Intent pay = shadowOf(game).getNextStartedActivity();
        assertEquals(1025, pay.getIntExtra("function_code", 0));
        assertEquals("2", pay.getStringExtra("product_id"));
        assertEquals("钻石", pay.getStringExtra("product_name"));
        assertEquals("cp1", pay.getStringExtra("app_order_id"));
        assertEquals(uid, pay.getStringExtra("qihoo_user_id"));
        assertEquals("42 hero 7 s7 3 team", pay.getStringExtra("ROLE_ID") + " " + pay.getStringExtra("ROLE_NAME") + " "
                + pay.getStringExtra("SERVER_ID") + " " + pay.getStringExtra("SERVER_NAME") + " "
                + pay.getStringExtra("ROLE_VIP") + " " + pay.getStringExtra("ROLE_USERPARTY"));
        assertEquals(12, pay.getIntExtra("ROLE_GRADE", -1));
        assertEquals(500, pay.getIntExtra("ROLE_BALANCE", -1));
        assertEquals("", pay.getStringExtra("token_id"));
        assertEquals(1, count("torsato.qihu.pay", "payFailed msg:支付失败"));
    }

    @Test
    public void payRules() {
        login();
        // With no role info, the pay intent has grade 0 and no role name.
        RoleInfoUtil.setRoleInfo(null);
        // Each tier holds a name, an amount and the expected product_id, and the id depends on
        // both: 钻石 gives 8 at 99800 but -1 at 3100.
        String[] tiers = { "月卡 100 9", "通行证大打折 11300 309", "通行证大打折 9900 -1", "钻石 99800 8", "生存点券 600 10",
                "钻石 3100 -1", "金币 600 -1" };
        for (String tier : tiers) {
            String[] t = tier.split(" ");
            SDKInterface.pay("7", t[0], 1, Integer.parseInt(t[1]), "cp");
            idle();
            Intent pay = shadowOf(game).getNextStartedActivity();
            // The tier string is the assertion message, so a failure names the tier.
            assertEquals(tier, t[2], pay.getStringExtra("product_id"));
            assertEquals(0, pay.getIntExtra("ROLE_GRADE", -1));
            assertNull(pay.getStringExtra("ROLE_NAME"));
        }
        Pay pay = Pay.getInstance();
        // error_code 0 logs paySuccess, 1 logs payCancel and 5 logs payFailed, while text that is
        // not JSON reaches torsato.error as a JSONException.
        pay.payCallback.onFinished("{\"error_code\":0}");
        pay.payCallback.onFinished("{\"error_code\":1}");
        pay.payCallback.onFinished("{\"error_code\":5}");
        pay.payCallback.onFinished("not json");
        assertEquals(1, count("torsato.qihu.pay", "paySuccess"));
        assertEquals(1, count("torsato.qihu.pay", "payCancel"));
        // The payFailed count runs over the whole test log, so it also takes in the lines logged
        // for the seven pays above.
        assertEquals(8, count("torsato.qihu.pay", "payFailed"));
        assertTrue(log("torsato.error").contains("JSONException"));
    }

    @Test
    public void exitReportsThenFinishes() throws Exception {
        login();
        // An exit answer of which 0 that comes before any exit request leaves the activity
        // running.
        answer(Sdk.getInstance(), "exitCallback", "{\"which\":0}");
        assertFalse(game.isFinishing());
        // exit starts an intent with function_code 2050, reports exitServer while a user is held,
        // clears isLogin and finishes the activity.
        SDKInterface.exit();
        idle();
        assertEquals(2050, shadowOf(game).getNextStartedActivity().getIntExtra("function_code", 0));
        assertTrue(log("Matrix").contains("type=exitServer"));
        assertFalse(SDKInterface.isLogin);
        assertTrue(game.isFinishing());
    }

    @Test
    public void roleReportsReachStatEvent() {
        login();
        role();
        // The first report carries two words in one string, yet it yields a single event, typed
        // enterServer.
        SDKInterface.setUserInfo.callback("enterServer levelUp");
        SDKInterface.setUserInfo.callback("createRole");
        SDKInterface.setUserInfo.callback("levelUp");
        idle();
        // Splitting on the marker leaves the text before the first event plus one piece per event,
        // so a length of 4 means three events, in call order.
        String[] stats = log("Matrix").split("statEventInfo ");
        assertEquals(4, stats.length);
        for (String field : new String[] { "type=enterServer", "zoneid=7", "zonename=s7", "roleid=42", "rolename=hero",
                "rolelevel=12", "vip=3", "partyname=team", "power=0" })
            assertTrue(field, stats[1].contains(field));
        assertTrue(stats[2].contains("type=createRole") && stats[2].contains("power=无帮派"));
        assertTrue(stats[3].contains("type=levelUp"));
    }

    @Test
    public void floatWindowOnlyForOne() {
        // callExtendApi returns true and opens the float window for code 1; for code 2 it returns
        // false and opens nothing.
        assertTrue(Sdk.getInstance().callExtendApi(game, 1));
        assertFalse(Sdk.getInstance().callExtendApi(game, 2));
        assertEquals(1, count("Matrix", "openFloatWindow"));
    }
}
