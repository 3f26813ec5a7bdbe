/*
 * Robolectric tests for the game shell. They cover the splash-to-game start, the
 * runtime-permission retry and settings flows, lifecycle and input forwarding, SDK login and share
 * paths, alarms, deep links, the web view page and the static Util helpers. Many tests build the
 * game activity with all manifest permissions granted, act through Robolectric controllers and
 * shadows, run posted work with idle(), and check effects by counting log lines under fixed tags
 * with logged(). Shared static flags are cleared before each test, and exitStatus wraps calls that
 * end the process.
 */
package com.symelor;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.SEND_SMS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.symelor.android.qihoo.wxapi.WXEntryActivity;
import com.symelor.cmge.ActivityWebView;
import com.symelor.cmge.SDKInterface;
import com.symelor.cmge.ToRoomActivity;
import com.symelor.cmgeH.SplashActivity;
import com.symelor.cmgeH.UnityPlayerNativeActivity;
import com.torsato.SdkSplashActivity;
import com.torsato.TorsaTo;
import com.torsato.bean.UserInfo;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.unity3d.player.UnityPlayer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeActivity.class)
public class ShellTest {

    /**
     * Clears the static fields that tests assert on, so a value left by an earlier test cannot
     * make a later assertion pass.
     */
    @Before
    public void reset() {
        IDKInterface.channelTag = null;
        SDKInterface.isLogin = false;
        UnityPlayerNativeActivity.isHome = false;
    }

    /**
     * Grants every permission the manifest requests, as read back through GET_PERMISSIONS, so
     * start-up does not stop at the permission prompt.
     */
    static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so the
     * returned game has already run its start-up with all permissions held.
     */
    static Activity game() throws Exception {
        grantAll();
        return Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
    }

    /**
     * Runs the tasks posted to the main looper; click follow-ups, broadcasts and other posted work
     * take effect only after this.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts this tag's log entries whose message contains text as a substring, so a short text
     * such as "resume" also matches longer messages that include it.
     */
    static int logged(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(text))
                n++;
        return n;
    }

    @Test
    public void launchGrantedStartsGame() throws Exception {
        grantAll();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main-looper clock by SPLASH_MILLIS runs the splash's delayed hand-off,
        // after which the splash is finishing and has queued the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SdkSplashActivity.SPLASH_MILLIS));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The intent the splash started is fed to a new game activity; the channel tag being set
        // is the sign that SDK start-up ran.
        UnityPlayerNativeActivity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class, next).setup().get();
        assertEquals("HU_360", IDKInterface.channelTag);
        assertSame(game, UnityPlayer.currentActivity);
        // Start-up also starts AlarmReceiver as a service.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsAskAgainOrGoToSettings() throws Exception {
        grantAll();
        // Two of the requested permissions are refused again, so the game has to ask instead of
        // starting.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA, READ_PHONE_STATE);
        ActivityController<UnityPlayerNativeActivity> controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        UnityPlayerNativeActivity game = controller.get();
        PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        // The request carries all ten permissions under code 1, and the still-null channel tag
        // shows that start-up waits for the answer.
        assertEquals(10, asked.requestedPermissions.length);
        assertNull(IDKInterface.channelTag);

        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // new int[10] is ten zeros, each equal to PERMISSION_GRANTED, yet a dialog follows, so the
        // outcome is read from the still-denied permissions rather than from this array.
        game.onRequestPermissionsResult(1, asked.requestedPermissions, new int[10]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // The message is the prompt followed by the label of each denied permission, each preceded
        // by a comma: phone state first, then camera.
        assertEquals("为了游戏正常运行，请允许访问您的以下权限：,手机信息,相机", message.getText().toString());
        // Readable: the text is not drawn in the dialog's background colour.
        TypedValue background = new TypedValue();
        // With resolveRefs true, the floating background resolves to its colour value in data, and
        // the text and button colours must differ from it.
        dialog.getContext().getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorBackgroundFloating, background, true);
        assertNotEquals(background.data, message.getCurrentTextColor());
        assertNotEquals(background.data, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        assertEquals("设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("重试", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Retry asks again once the looper runs, so the latest request is a new object.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotSame(asked, shadowOf(game).getLastRequestedPermission());

        // When there is no rationale to show, the permission counts as permanently refused: the
        // retry button is hidden and only the settings action remains.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        game.onRequestPermissionsResult(1, asked.requestedPermissions, new int[10]);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(game).getNextStartedActivity();
        // The settings button opens this app's details page, addressed by a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.symelor.cmgeHYYB", settings.getDataString());
        assertNull(IDKInterface.channelTag);
        // Back from Settings without the grants: no start-up, the dialog again, the game resumed.
        controller.pause().stop().restart().start().resume();
        // No new request result was delivered, so the fresh dialog shows the permissions are
        // checked again during the restart cycle itself.
        assertNull(IDKInterface.channelTag);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("resume", IDKInterface.activityState);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After granting, the next return from Settings runs start-up.
        grantAll();
        controller.pause().stop().restart().start().resume();
        assertEquals("HU_360", IDKInterface.channelTag);
        // Three resumes reach the game: the one from setup and both returns, including the one
        // made while permissions were missing.
        assertEquals(3, logged("Unity", "resume"));

        IDKInterface.channelTag = null;
        // A result under request code 2 is ignored, while a repeated code-1 result with everything
        // granted runs start-up again.
        game.onRequestPermissionsResult(2, asked.requestedPermissions, new int[10]);
        assertNull(IDKInterface.channelTag);
        game.onRequestPermissionsResult(1, asked.requestedPermissions, new int[10]);
        assertEquals("HU_360", IDKInterface.channelTag);
    }

    @Test
    public void lifecycleInputAndHomeKeyReachGame() throws Exception {
        grantAll();
        ActivityController<UnityPlayerNativeActivity> controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        UnityPlayerNativeActivity game = controller.get();
        // activityState follows each lifecycle callback by name, and stop does not add a second
        // pause log line.
        assertEquals("resume", IDKInterface.activityState);
        controller.pause();
        assertEquals("pause", IDKInterface.activityState);
        controller.stop();
        assertEquals("stop", IDKInterface.activityState);
        assertEquals(1, logged("Unity", "pause"));

        // A close-system-dialogs broadcast marks a trip home only when its reason is homekey;
        // recentapps leaves isHome false.
        game.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        assertFalse(UnityPlayerNativeActivity.isHome);
        game.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(UnityPlayerNativeActivity.isHome);
        controller.restart();
        // restart passes through onStart, so the state reads start before resume.
        assertEquals("start", IDKInterface.activityState);
        controller.resume();
        idle();
        // Resuming after the home key clears isHome and, once the looper runs, logs the SDK in
        // once and tells the game.
        assertFalse(UnityPlayerNativeActivity.isHome);
        assertTrue(SDKInterface.isLogin);
        assertEquals(1, logged("Unity", "SdkHandler.onLoginSuccess("));
        assertEquals("resume", IDKInterface.activityState);
        // There are now two resume lines: one from setup and this one.
        assertEquals(2, logged("Unity", "resume"));

        game.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        controller.pause().stop().restart().resume();
        idle();
        // A second home-and-back round trip does not repeat the login callback.
        assertEquals(1, logged("Unity", "SdkHandler.onLoginSuccess("));

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, down));
        assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // KeyEvent(0, "abc", 0, 0) is an ACTION_MULTIPLE event carrying characters, and it is the
        // third key event injected, after the back-key down and up.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(0, "abc", 0, 0)));
        assertTrue(game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertTrue(game.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 5, 5, 0)));
        // Each key and motion event is consumed and forwarded once: three key events, one of them
        // ACTION_MULTIPLE, and two motion events.
        assertEquals(3, logged("Unity", "injectEvent KeyEvent"));
        assertEquals(1, logged("Unity", "injectEvent KeyEvent { action=ACTION_MULTIPLE"));
        assertEquals(2, logged("Unity", "injectEvent MotionEvent"));
        game.onWindowFocusChanged(false);
        assertEquals(1, logged("Unity", "windowFocusChanged false"));
        Configuration portrait = new Configuration(game.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        // The logged 1 is the value of ORIENTATION_PORTRAIT, forwarded as the new orientation.
        assertEquals(1, logged("Unity", "configurationChanged 1"));

        controller.newIntent(new Intent());
        // Destroy ends the process with status 0, which exitStatus captures instead of letting the
        // JVM exit.
        assertEquals(0, exitStatus(controller::destroy));
        assertEquals("destroy", IDKInterface.activityState);
        assertEquals(1, logged("Unity", "quit"));
        StringBuilder channel = new StringBuilder();
        // The lifecycle tag gets one line per forwarded callback, so the joined text checks order
        // as well as count. Each restart is followed by onStart, and the configuration change adds
        // no entry.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("torsato.qihu.lifecycle"))
            channel.append(item.msg).append(' ');
        assertEquals("onCreate onStart onResume onPause onStop onRestart onStart onResume onPause onStop onRestart onStart "
                + "onResume onNewIntent onDestroy ", channel.toString());
    }

    /**
     * Two account switches arrive before login; login then replays only the latest one, once.
     */
    @Test
    public void latestSwitchedAccountIsReplayed() throws Exception {
        game();
        for (String uid : new String[] { "first", "second" }) {
            UserInfo user = new UserInfo();
            user.setUid(uid);
            user.setToken(uid + "-token");
            // Each switch goes straight to the SDK's switch-account listener as a success.
            TorsaTo.getInstance().getSwitchAccountListener().onSuccess(user);
        }
        SDKInterface.login();
        idle();
        assertEquals(1, logged("Unity", "SdkHandler.setUserName(second)"));
        assertEquals(1, logged("Unity", "SdkHandler.onLoginSuccess(second-token)"));
    }

    /** Runs the call with System.exit refused (it would end the test JVM); gives the status asked for. */
    static int exitStatus(Runnable call) {
        // The one-element array lets the anonymous manager store the code; -1 is returned when the
        // call never asks to exit.
        int[] status = { -1 };
        // The previous manager is kept so the finally block can put it back, whether or not the
        // call threw.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty check permits everything else, including the setSecurityManager call that
            // restores the previous manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                // Recording the code before throwing keeps it even though System.exit never goes
                // through.
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            // The SecurityException from checkExit, and any other runtime exception, is swallowed
            // by the catch that follows.
            call.run();
        } catch (RuntimeException refused) {
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }

    @Test
    public void utilCalls() throws Exception {
        Activity game = game();
        // RECORD_AUDIO is refused after start-up, so only requests that include it need asking.
        shadowOf(game.getApplication()).denyPermissions(RECORD_AUDIO);
        // The labels come out in a fixed order rather than the argument order, and a result can
        // begin with a comma, as the second case shows; an empty list gives an empty string.
        assertEquals("存储权限,位置权限,相机,录音", Util.getPermissionString(Arrays.asList(RECORD_AUDIO, CAMERA,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        assertEquals(",短信权限,相机", Util.getPermissionString(Arrays.asList(CAMERA, SEND_SMS)));
        assertEquals("", Util.getPermissionString(Collections.<String>emptyList()));

        // When every listed permission is already granted, no request is made.
        Util.checkAndRequestPermissions(new String[] { CAMERA });
        assertNull(shadowOf(game).getLastRequestedPermission());
        Util.checkAndRequestPermissions(new String[] { CAMERA, RECORD_AUDIO });
        // Once one permission is missing, the whole array is requested under
        // PERMISSION_GRANT_CODE, including the granted camera permission.
        assertEquals(Util.PERMISSION_GRANT_CODE, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals(2, shadowOf(game).getLastRequestedPermission().requestedPermissions.length);

        // The resource path is the app's external files directory with a trailing slash.
        assertEquals(game.getExternalFilesDir(null).getAbsolutePath() + "/", Util.getResPath());
        assertEquals(game.getResources().getDisplayMetrics().densityDpi, Util.dpi());
        assertEquals("com.symelor.cmgeHYYB", Util.GetPackageName());

        Util.onEnterWar();
        Util.onEnterMainUI();
        Util.checkDownload();
        Util.enableShowLoadAnim(true);
        // The four calls above and ensureResource each produce exactly one line under the download
        // tag, and ensureResource returns 0.
        assertEquals(0, Util.ensureResource("ui.ab"));
        for (String call : new String[] { "closeDownload", "openDownload", "downloadFullRes", "openShowLoadAnim", "singleFileDownload ui.ab" })
            assertEquals(call, 1, logged("LebianSdk", call));

        Util.CopyTextToClipboard("player 42");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first item of the primary clip.
        assertEquals("player 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Util.openUrl("http://127.0.0.1/notice");
        Intent view = shadowOf(game).getNextStartedActivity();
        // openUrl starts a plain ACTION_VIEW intent that carries the URL as data.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/notice", view.getDataString());

        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // The MAC address comes from the WifiManager's current connection info.
        assertEquals("aa:bb:cc:dd:ee:ff", Util.getLocalMacAddress());
        // restart ends the process with status 2.
        assertEquals(2, exitStatus(Util::restart));
    }

    @Test
    public void shareReachesServiceAndTellsUnity() throws Exception {
        Activity game = game();
        // An application without meta-data leaves sharing as it is.
        ApplicationInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        Bundle meta = app.metaData;
        app.metaData = null;
        Util.initShare();
        // Restoring the meta-data lets the second initShare call see the real values.
        app.metaData = meta;
        Util.initShare();
        Util.shareText("hello");
        Util.shareUrl("join", "http://127.0.0.1/logo.png", "http://127.0.0.1/room");
        Util.shareImage("tag", "/no/such.png");
        // Every share reports shareFinished to the game, including the one whose local file does
        // not exist.
        assertEquals(3, logged("Unity", "SdkHandler.shareFinished()"));
        // A text share is logged with the text as both title and content.
        assertEquals(1, logged("UMSocial", "WEIXIN_CIRCLE title=hello content=hello"));
        assertEquals(1, logged("UMSocial", "image=http://127.0.0.1/logo.png url=http://127.0.0.1/room"));
        assertEquals(1, logged("UMSocial", "image=/no/such.png (missing)"));

        // The device's download folder; the image comes from a server on this machine.
        new File("/mnt/sdcard").mkdirs();
        // Port 0 lets the system pick a free port; the handler answers every path with three
        // bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write(new byte[] { 1, 2, 3 });
            ex.close();
        });
        server.start();
        // A remote image is downloaded first, saved under the download folder by the URL's file
        // name, and then shared.
        Util.shareImage("tag", "http://127.0.0.1:" + server.getAddress().getPort() + "/shot.png");
        // The download finishes off the main thread, so the loop sleeps and idles the looper for
        // up to five seconds until the share log names the saved file.
        for (int i = 0; i < 50 && logged("UMSocial", "/mnt/sdcard/shot.png") == 0; i++) {
            Thread.sleep(100);
            idle();
        }
        server.stop(0);
        assertEquals(1, logged("UMSocial", "image=/mnt/sdcard/shot.png url"));
        // The saved file holds exactly the three bytes that were served.
        assertEquals(3, new File("/mnt/sdcard/shot.png").length());
        assertEquals(4, logged("Unity", "SdkHandler.shareFinished()"));

        // A result under UMWXHandler.REQUEST_CODE reaches the share handler's authorize callback
        // and code 7 does not, while both are forwarded to the lifecycle log.
        shadowOf(game).callOnActivityResult(UMWXHandler.REQUEST_CODE, Activity.RESULT_OK, null);
        shadowOf(game).callOnActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(1, logged("UMSocial", "authorizeCallBack"));
        assertEquals(1, logged("UMSocial", "UMWXHandler authorizeCallBack 10086 -1"));
        assertEquals(2, logged("torsato.qihu.lifecycle", "onActivityResult"));
    }

    @Test
    public void parseAddtionInfoForms() {
        // Each part of "share:preview" sets its flag to whether it equals true; the first part
        // ignores case, as TRUE shows.
        Util.parseAddtionInfo("true:true");
        assertTrue(Util.isShareEnabled() && Util.isInPreview());
        Util.parseAddtionInfo("TRUE:no");
        assertTrue(Util.isShareEnabled());
        assertFalse(Util.isInPreview());
        Util.parseAddtionInfo("yes:true");
        assertFalse(Util.isShareEnabled());
        assertTrue(Util.isInPreview());
        // An empty part leaves its flag unchanged: preview stays true from "yes:true", and "true:"
        // turns sharing back on.
        for (String keeps : new String[] { "true:", ":", "" }) {
            Util.parseAddtionInfo(keeps);
            assertTrue(keeps, Util.isInPreview());
        }
        assertTrue(Util.isShareEnabled());
    }

    @Test
    public void alarmsNotifyAfterDelayAndCancel() throws Exception {
        Activity game = game();
        // Creates AlarmReceiver as a service and starts it with start id 1 before any alarm is
        // set.
        Robolectric.buildService(AlarmReceiver.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmReceiver.startAlarm("Energy", "full", 1);
        AlarmReceiver.startAlarm("Arena", "open", 0);
        // The delay-0 alarm shows first as notification 1000, and the delay-1 alarm follows as
        // 1001, so ids count up in the order of posting.
        waitFor(manager, 1);
        Notification arena = shadowOf(manager).getNotification(1000);
        assertEquals("Arena", arena.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("open", arena.extras.getString(Notification.EXTRA_TEXT));
        waitFor(manager, 2);
        assertEquals("Energy", shadowOf(manager).getNotification(1001).extras.getString(Notification.EXTRA_TITLE));

        AlarmReceiver.startAlarm("Later", "dropped", 1);
        // cancelAll drops the pending alarm and clears the notifications already shown.
        AlarmReceiver.cancelAll();
        assertEquals(0, shadowOf(manager).size());
        AlarmReceiver.startAlarm("Again", "x", 0);
        waitFor(manager, 1);
        // Sleeping past the cancelled alarm's delay shows it never fires, and the next id, 1002,
        // continues after cancelAll rather than restarting.
        Thread.sleep(1200);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Again", shadowOf(manager).getNotification(1002).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Polls for up to five seconds until at least count notifications are shown, then asserts the
     * exact count.
     */
    static void waitFor(NotificationManager manager, int count) throws InterruptedException {
        for (int i = 0; i < 50 && shadowOf(manager).size() < count; i++)
            Thread.sleep(100);
        assertEquals(count, shadowOf(manager).size());
    }

    @Test
    public void deepLinkKeepsQueryAndStartsGame() {
        // Only the crisisaction scheme with host gotoroom is taken as a room link, and its raw
        // query is stored unchanged.
        ToRoomActivity room = Robolectric.buildActivity(ToRoomActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("crisisaction://gotoroom?room=12&pwd=3"))).create().get();
        assertEquals("room=12&pwd=3", IDKInterface.goToRoomParamStr);
        assertTrue(room.isFinishing());
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals("com.symelor.cmge.UnityPlayerNativeActivity", next.getComponent().getClassName());
        // The started class name is an activity alias whose target is the cmgeH game activity.
        assertEquals("com.symelor.cmgeH.UnityPlayerNativeActivity",
                room.getPackageManager().resolveActivity(next, 0).activityInfo.targetActivity);

        // Wrong host, wrong scheme, a missing query or no data all leave the query stored by the
        // first launch in place, since the @Before method does not clear it, and each still starts
        // the same game component.
        for (String other : new String[] { "crisisaction://lobby?room=1", "http://gotoroom?room=2", "crisisaction://gotoroom", null }) {
            Intent intent = other == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(other));
            room = Robolectric.buildActivity(ToRoomActivity.class, intent).create().get();
            assertEquals(other, "room=12&pwd=3", IDKInterface.goToRoomParamStr);
            assertEquals(next.getComponent(), shadowOf(room).getNextStartedActivity().getComponent());
        }
    }

    @Test
    public void webViewOpensPagesAndHandsOtherSchemesOn() throws Exception {
        Activity game = game();
        // An empty URL opens nothing and returns false.
        assertFalse(ActivityWebView.open(game, ""));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(ActivityWebView.open(game, "http://127.0.0.1/news"));
        Intent started = shadowOf(game).getNextStartedActivity();

        ActivityWebView page = Robolectric.buildActivity(ActivityWebView.class, started).setup().get();
        // The WebView is the first child of the page's content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // An https link loads in the same WebView and is reported as handled.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://127.0.0.1/detail"));
        assertEquals("https://127.0.0.1/detail", shadowOf(web).getLastLoadedUrl());
        // A link with another scheme is handed on as an ACTION_VIEW intent instead of being
        // loaded.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat"));
        Intent outside = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("weixin://dl/chat", outside.getDataString());

        shadowOf(web).setCanGoBack(true);
        // Back goes back in the WebView history while it can, and finishes the page only once
        // there is no history left.
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void wxEntryFinishes() {
        // The entry activity finishes during create.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
    }
}
