/*
 * Static bridge that the Unity game calls to reach Android and third-party SDK features, sending
 * results back through UnitySendMessage to the SdkHandler object. It covers device info, opening
 * URLs, permission requests and their labels, storage paths, the clipboard, resource downloads
 * through LebianSdk, and WeChat Moments sharing through the Umeng social SDK. Sharing depends on
 * initShare having created mController from the app's metadata. Until then every share call
 * returns without doing anything. Calls that open activities or share are posted to the current
 * Unity activity's UI thread.
 */
package com.symelor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.excelliance.lbsdk.LebianSdk;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Util {
    public static void SendMessage(String method_name, String msg) {
        // Delivers msg to the method named method_name on the Unity object called SdkHandler. This
        // is how share progress reaches the game.
        UnityPlayer.UnitySendMessage("SdkHandler", method_name, msg);
    }

    public static String getLocalMacAddress() {
        // Reads the address from the current Wi-Fi connection info, using the application context.
        WifiManager wifi = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    public static void restart() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Ends the whole process with exit status 2, run from the UI thread.
                System.exit(2);
            }
        });
    }

    public static void openUrl(final String url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // The URL goes to whatever activity handles ACTION_VIEW. With no such handler,
                // startActivity throws ActivityNotFoundException on the UI thread.
                UnityPlayer.currentActivity.startActivity(intent);
            }
        });
    }

    /**
     * Last activity seen by checkAndRequestPermissions. It is kept so a request can still be made
     * after Unity's current activity becomes null.
     */
    public static Activity mActivity = null;
    
    /**
     * Adds one Chinese label for each permission group present. Every label after storage starts
     * with a comma. So [CAMERA, RECORD_AUDIO] gives ",相机,录音", while storage plus camera gives
     * "存储权限,相机". An empty list gives "".
     */
    public static String getPermissionString(List<String> permissions){
    	String permStr = "";
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)){
        	permStr += "存储权限";
        }
        if (permissions.contains(Manifest.permission.READ_PHONE_STATE)
                || permissions.contains(Manifest.permission.CALL_PHONE)){
        	permStr += ",手机信息";
        }
        if (permissions.contains(Manifest.permission.SEND_SMS)
                || permissions.contains(Manifest.permission.RECEIVE_SMS)
        		|| permissions.contains(Manifest.permission.READ_SMS)){
        	permStr += ",短信权限";
        }
        if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                || permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)){
        	permStr += ",位置权限";
        }
        if (permissions.contains(Manifest.permission.CAMERA)){
        	permStr += ",相机";
        }
        if (permissions.contains(Manifest.permission.READ_CONTACTS)
                || permissions.contains(Manifest.permission.WRITE_CONTACTS)
        		|| permissions.contains(Manifest.permission.GET_ACCOUNTS)){
        	permStr += ",联系人权限";
        }
        if (permissions.contains(Manifest.permission.RECORD_AUDIO)){
        	permStr += ",录音";
        }
        if (permissions.contains(Manifest.permission.READ_CALENDAR)
                || permissions.contains(Manifest.permission.WRITE_CALENDAR)){
        	permStr += ",访问日历";
        }
        return permStr;
    }

    public static void checkAndRequestPermissions(String[] permissions) {
    	if (UnityPlayer.currentActivity != null)
    		mActivity = UnityPlayer.currentActivity;
        if (mActivity == null)
            return;

        // A single permission that is not granted is enough to request the whole array at once.
        // The answer arrives in the activity's onRequestPermissionsResult with
        // PERMISSION_GRANT_CODE.
        boolean needGranded = false;
        for (String perm : permissions) {
            int hasPerm = ContextCompat.checkSelfPermission(mActivity, perm);
            if (hasPerm != PackageManager.PERMISSION_GRANTED) {
                needGranded = true;
                break;
            }
        }

        if (needGranded)
            ActivityCompat.requestPermissions(mActivity, permissions, PERMISSION_GRANT_CODE);
    }

    public static String getResPath() {
        Context ctx = UnityPlayer.currentActivity.getApplicationContext();
        File file = ctx.getExternalFilesDir(null);
        // Prefers the app-specific external files directory. It falls back to internal files when
        // that directory is null or missing, for example when external storage is unmounted. Both
        // paths end in a slash.
        if (file != null && file.exists()) {
            return file.getAbsolutePath() + "/";
        }

        return ctx.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * Shares to Moments with title and text both set to shareMsg, the image loaded from logoUrl
     * and linkUrl as the target. postListener receives the result.
     */
    public static void shareUrl(final String shareMsg, final String logoUrl, final String linkUrl) {
        if (mController == null)
            return;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                CircleShareContent cShareContent = new CircleShareContent();
                cShareContent.setAppWebSite("http://share.example");
                cShareContent.setTitle(shareMsg);
                cShareContent.setShareContent(shareMsg);
                cShareContent.setShareImage(new UMImage(UnityPlayer.currentActivity, logoUrl));
                cShareContent.setTargetUrl(linkUrl);
                mController.setShareMedia(cShareContent);
                mController.postShare(UnityPlayer.currentActivity, SHARE_MEDIA.WEIXIN_CIRCLE, postListener);
            }
        });
    }

    /**
     * Shares text only, with title and body both set to shareMsg and a fixed target link. No image
     * is attached.
     */
    public static void shareText(final String shareMsg) {
        if (mController == null)
            return;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                CircleShareContent cShareContent = new CircleShareContent();
                cShareContent.setAppWebSite("http://share.example");
                cShareContent.setShareContent(shareMsg);
                cShareContent.setTitle(shareMsg);
                cShareContent.setTargetUrl("http://share.example");
                mController.setShareMedia(cShareContent);
                mController.postShare(UnityPlayer.currentActivity, SHARE_MEDIA.WEIXIN_CIRCLE, postListener);
            }
        });
    }

    public static void shareImage(String tag, final String imgurl) {
        if (mController == null)
            return;

        // Paths starting with "http" are downloaded first on a new thread by RemoteImageShareTask.
        // Any other value is treated as a local file path and shared at once.
        if (imgurl.startsWith("http")) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Thread task = new Thread(new RemoteImageShareTask(imgurl));
                    task.start();
                }
            });
        } else {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    CircleShareContent cShareContent = new CircleShareContent();
                    cShareContent.setShareImage(new UMImage(UnityPlayer.currentActivity, new File(imgurl)));
                    Log.e("FUCK", "image path is " + imgurl + ", " + new File(imgurl).exists());
                    cShareContent.setTargetUrl("http://share.example");
                    mController.setShareMedia(cShareContent);
                    mController.postShare(UnityPlayer.currentActivity, SHARE_MEDIA.WEIXIN_CIRCLE, postListener);
                }
            });
        }
    }

    public static String GetPackageName() {
        return UnityPlayer.currentActivity.getPackageName();
    }

    /**
     * Reads the app ID and key from the manifest metadata entries CA_WX_ID_YX and CA_WX_KEY_YX. If
     * either is missing or the package lookup fails, mController stays null and sharing stays off.
     */
    public static void initShare() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                String appId = null;
                String appKey = null;

                try {
                    Bundle data = UnityPlayer.currentActivity.getPackageManager()
                            .getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
                    if (data != null) {
                        appId = data.getString("CA_WX_ID_YX");
                        appKey = data.getString("CA_WX_KEY_YX");
                    }
                } catch (PackageManager.NameNotFoundException e) {

                }

                if (appId == null || appKey == null)
                    return;

                mController = UMServiceFactory.getUMSocialService("com.umeng.share");
                // Packages whose name contains huawei get the service and listener, but no WeChat
                // handler is added.
                if (!UnityPlayer.currentActivity.getPackageName().contains("huawei")){
                	UMWXHandler wxHandler = new UMWXHandler(UnityPlayer.currentActivity, appId, appKey);
	                wxHandler.setToCircle(true);
	                wxHandler.addToSocialSDK();
                }
                
                mController.registerListener(postListener);
            }
        });
    }

    /**
     * Passes an activity result to the share SDK's sign-on handler registered for that request
     * code. Codes with no handler are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mController == null)
            return;

        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null)
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    public static int dpi() {
        DisplayMetrics metrics = new DisplayMetrics();
        UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen density in dots per inch, for example 480 on an xxhdpi screen.
        return metrics.densityDpi;
    }

    /**
     * Expects "shareEnabled:inPreview". For example, "true:false" turns sharing on and preview
     * off. parseBoolean treats anything other than a case-insensitive "true" as false. A missing
     * second part leaves _isInPreview unchanged, and a lone ":" splits into no parts and changes
     * nothing.
     */
    public static void parseAddtionInfo(String addInfo) {
        if (addInfo.isEmpty())
            return;

        String[] values = addInfo.split(":");
        if (values.length == 0)
            return;

        _isShareEnabled = Boolean.parseBoolean(values[0]);

        if (values.length > 1) {
            _isInPreview = Boolean.parseBoolean(values[1]);
        }
    }

    public static boolean isInPreview() {
        return _isInPreview;
    }

    public static boolean isShareEnabled() {
        return _isShareEnabled;
    }


    /**
     * onEnterWar closes LebianSdk's download and onEnterMainUI opens it again, each posted to the
     * UI thread.
     */
    public static void onEnterWar() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                LebianSdk.closeDownload(UnityPlayer.currentActivity);
            }
        });
    }

    public static void onEnterMainUI() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                LebianSdk.openDownload(UnityPlayer.currentActivity);
            }
        });
    }

    /**
     * Unlike the other LebianSdk calls, this runs on the caller's thread and returns the SDK's
     * integer result directly.
     */
    public static int ensureResource(final String resname) {
        return LebianSdk.singleFileDownload(UnityPlayer.currentActivity, resname);
    }

    public static void checkDownload() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Asks LebianSdk to download the full resource set, posted to the UI thread.
                LebianSdk.downloadFullRes(UnityPlayer.currentActivity);
            }
        });

    }

    /**
     * Runs on the calling thread rather than the UI thread, and logs the chosen state before
     * calling the SDK.
     */
    public static void enableShowLoadAnim(boolean bEnable) {
        if (bEnable) {
            Log.e("ShowLoadAnim", "ShowLoadAnim" + true);
            LebianSdk.openShowLoadAnimImmediately(UnityPlayer.currentActivity);
        } else {
            Log.e("ShowLoadAnim", "ShowLoadAnim" + false);
            LebianSdk.closeShowLoadAnimImmediately(UnityPlayer.currentActivity);
        }
    }

    public static void CopyTextToClipboard(final String text) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Replaces the clipboard contents with text as plain text under the label
                // playerId.
                clipboard.setPrimaryClip(ClipData.newPlainText("playerId", text));
            }
        });
    }

    /**
     * One listener shared by every share call and registered in initShare. It sends shareFinished
     * to Unity with an empty message when a post starts, and does nothing on completion.
     */
    private static SocializeListeners.SnsPostListener postListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {
            SendMessage("shareFinished", "");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {
        }
    };

    /**
     * Null until initShare finds both metadata keys. shareUrl, shareText, shareImage and
     * onActivityResult check it before using it.
     */
    private static UMSocialService mController = null;

    /**
     * Downloads a remote image to external storage, then shares the saved file from the UI thread.
     */
    private static class RemoteImageShareTask implements Runnable {
        RemoteImageShareTask(String remoteImgPath) {
            imgUrl = remoteImgPath;
        }

        @Override
        @SuppressLint("SdCardPath")
        public void run() {
            int pos = imgUrl.lastIndexOf('/');
            final String tag = imgUrl.substring(pos + 1);
            final String localFilePath = "/mnt/sdcard/" + tag;

            // Any failure while downloading or writing is caught below and ends the task with
            // nothing shared.
            try {
                URL requestUrl = new URL(imgUrl);
                HttpURLConnection urlConn = (HttpURLConnection) requestUrl.openConnection();
                // Waits at most 1 second to connect and 5 seconds for each read. Any response
                // other than 200 ends the task without sharing.
                urlConn.setConnectTimeout(1 * 1000);
                urlConn.setReadTimeout(5 * 1000);
                urlConn.setRequestMethod("GET");
                int code = urlConn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    urlConn.disconnect();
                    return;
                }

                InputStream cis = urlConn.getInputStream();
                BufferedOutputStream cos = new BufferedOutputStream(new FileOutputStream(localFilePath));
                byte buffer[] = new byte[10 * 1024];
                int iCurSize = 0;
                // Copies the body in 10 KB chunks until read returns -1 at the end of the stream.
                while (true) {
                    iCurSize = cis.read(buffer);
                    if (iCurSize == -1) {
                        break;
                    }
                    cos.write(buffer, 0, iCurSize);
                }

                cis.close();
                urlConn.disconnect();
                cos.close();

                // The share starts only after the file has been fully written and closed.
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        CircleShareContent cShareContent = new CircleShareContent();
                        cShareContent.setShareImage(new UMImage(UnityPlayer.currentActivity, new File(localFilePath)));
                        cShareContent.setTargetUrl("http://share.example");
                        mController.setShareMedia(cShareContent);
                        mController.postShare(UnityPlayer.currentActivity, SHARE_MEDIA.WEIXIN_CIRCLE, postListener);
                    }
                });

            } catch (Exception e) {

            }
        }

        String imgUrl;
    }

    /**
     * The voice-chat methods below have empty bodies, so calls from Unity return without doing
     * anything.
     */
    public static void initVoiceChat(final String appKey, final int name, final int create_time) {
    }

    public static void startVoiceChat(final String token, final String roomId, final int name, final int create_time) {
    }

    public static void stopVoiceChat() {
    }

    public static void startRecordVoice() {
    }

    public static void stopRecordVoice() {
    }

    public static void showCmeg() {

    }

    /**
     * Set only by parseAddtionInfo. Both are false until it runs.
     */
    private static boolean _isInPreview = false;
    private static boolean _isShareEnabled = false;

    /**
     * Request code passed to requestPermissions, so the result can be matched to
     * checkAndRequestPermissions.
     */
    public static final int PERMISSION_GRANT_CODE = 1;
}
