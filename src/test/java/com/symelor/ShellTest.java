package com.symelor;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.SEND_SMS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.symelor.cmge.ToRoomActivity;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeActivity.class)
public class ShellTest {

    static Activity game() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UnityPlayer(activity);
        return activity;
    }

    static int logged(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(text))
                n++;
        return n;
    }

    @Test
    public void utilCalls() {
        Activity game = game();
        assertEquals("存储权限,位置权限,相机,录音", Util.getPermissionString(Arrays.asList(RECORD_AUDIO, CAMERA,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        assertEquals(",短信权限,相机", Util.getPermissionString(Arrays.asList(CAMERA, SEND_SMS)));
        assertEquals("", Util.getPermissionString(Collections.<String>emptyList()));

        shadowOf(game.getApplication()).grantPermissions(CAMERA);
        Util.checkAndRequestPermissions(new String[] { CAMERA });
        assertNull(shadowOf(game).getLastRequestedPermission());
        Util.checkAndRequestPermissions(new String[] { CAMERA, RECORD_AUDIO });
        assertEquals(Util.PERMISSION_GRANT_CODE, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals(2, shadowOf(game).getLastRequestedPermission().requestedPermissions.length);

        assertEquals(game.getExternalFilesDir(null).getAbsolutePath() + "/", Util.getResPath());
        assertEquals(game.getResources().getDisplayMetrics().densityDpi, Util.dpi());
        assertEquals("com.symelor.cmgeHYYB", Util.GetPackageName());

        Util.onEnterWar();
        Util.onEnterMainUI();
        Util.checkDownload();
        Util.enableShowLoadAnim(true);
        assertEquals(0, Util.ensureResource("ui.ab"));
        for (String call : new String[] { "closeDownload", "openDownload", "downloadFullRes", "openShowLoadAnim", "singleFileDownload ui.ab" })
            assertEquals(call, 1, logged("LebianSdk", call));

        Util.CopyTextToClipboard("player 42");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Util.openUrl("http://127.0.0.1/notice");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/notice", view.getDataString());

        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        assertEquals("aa:bb:cc:dd:ee:ff", Util.getLocalMacAddress());
    }

    @Test
    public void shareReachesServiceAndTellsUnity() {
        game();
        Util.initShare();
        Util.shareText("hello");
        Util.shareUrl("join", "http://127.0.0.1/logo.png", "http://127.0.0.1/room");
        Util.shareImage("tag", "/no/such.png");
        assertEquals(3, logged("Unity", "SdkHandler.shareFinished()"));
        assertEquals(1, logged("UMSocial", "WEIXIN_CIRCLE title=hello content=hello"));
        assertEquals(1, logged("UMSocial", "image=http://127.0.0.1/logo.png url=http://127.0.0.1/room"));
        assertEquals(1, logged("UMSocial", "image=/no/such.png (missing)"));

        Util.onActivityResult(UMWXHandler.REQUEST_CODE, Activity.RESULT_OK, null);
        Util.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(1, logged("UMSocial", "authorizeCallBack"));
        assertEquals(1, logged("UMSocial", "UMWXHandler authorizeCallBack 10086 -1"));
    }

    @Test
    public void parseAddtionInfoForms() {
        Util.parseAddtionInfo("true:true");
        assertTrue(Util.isShareEnabled() && Util.isInPreview());
        Util.parseAddtionInfo("TRUE:no");
        assertTrue(Util.isShareEnabled());
        assertFalse(Util.isInPreview());
        Util.parseAddtionInfo("yes:true");
        assertFalse(Util.isShareEnabled());
        assertTrue(Util.isInPreview());
        for (String keeps : new String[] { "true:", ":", "" }) {
            Util.parseAddtionInfo(keeps);
            assertTrue(keeps, Util.isInPreview());
        }
        assertTrue(Util.isShareEnabled());
    }

    @Test
    public void alarmsNotifyAfterDelayAndCancel() throws Exception {
        Activity game = game();
        Robolectric.buildService(AlarmReceiver.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmReceiver.startAlarm("Energy", "full", 1);
        AlarmReceiver.startAlarm("Arena", "open", 0);
        Thread.sleep(300);
        assertEquals(1, shadowOf(manager).size());
        Notification arena = shadowOf(manager).getNotification(1000);
        assertEquals("Arena", arena.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("open", arena.extras.getString(Notification.EXTRA_TEXT));
        waitFor(manager, 2);
        assertEquals("Energy", shadowOf(manager).getNotification(1001).extras.getString(Notification.EXTRA_TITLE));

        AlarmReceiver.startAlarm("Later", "dropped", 1);
        AlarmReceiver.cancelAll();
        assertEquals(0, shadowOf(manager).size());
        AlarmReceiver.startAlarm("Again", "x", 0);
        waitFor(manager, 1);
        Thread.sleep(1200);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Again", shadowOf(manager).getNotification(1002).extras.getString(Notification.EXTRA_TITLE));
    }

    static void waitFor(NotificationManager manager, int count) throws InterruptedException {
        for (int i = 0; i < 50 && shadowOf(manager).size() < count; i++)
            Thread.sleep(100);
        assertEquals(count, shadowOf(manager).size());
    }

    @Test
    public void deepLinkKeepsQueryAndStartsGame() {
        ToRoomActivity room = Robolectric.buildActivity(ToRoomActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("crisisaction://gotoroom?room=12&pwd=3"))).create().get();
        assertEquals("room=12&pwd=3", IDKInterface.goToRoomParamStr);
        assertTrue(room.isFinishing());
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals("com.symelor.cmge.UnityPlayerNativeActivity", next.getComponent().getClassName());
        assertEquals("com.symelor.cmgeH.UnityPlayerNativeActivity",
                room.getPackageManager().resolveActivity(next, 0).activityInfo.targetActivity);

        for (String other : new String[] { "crisisaction://lobby?room=1", "http://gotoroom?room=2", "crisisaction://gotoroom", null }) {
            Intent intent = other == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(other));
            room = Robolectric.buildActivity(ToRoomActivity.class, intent).create().get();
            assertEquals(other, "room=12&pwd=3", IDKInterface.goToRoomParamStr);
            assertEquals(next.getComponent(), shadowOf(room).getNextStartedActivity().getComponent());
        }
    }

    @Test
    public void webViewOpensPagesAndHandsOtherSchemesOn() {
        Activity game = game();
        assertFalse(ActivityWebView.open(game, ""));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(ActivityWebView.open(game, "http://127.0.0.1/news"));
        Intent started = shadowOf(game).getNextStartedActivity();

        ActivityWebView page = Robolectric.buildActivity(ActivityWebView.class, started).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://127.0.0.1/detail"));
        assertEquals("https://127.0.0.1/detail", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat"));
        Intent outside = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("weixin://dl/chat", outside.getDataString());

        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void wxEntryFinishes() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
    }
}
