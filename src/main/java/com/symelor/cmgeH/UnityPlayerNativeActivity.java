/*
 * Hosts the Unity player as the game's main screen and passes each Activity lifecycle call to the
 * TorsaTo singleton and the static IDKInterface helper. Startup runs in two stages. onCreate
 * builds the player, starts AlarmReceiver, initialises SDKInterface and registers a receiver that
 * marks Home presses. IDKInterface.onCreate runs only once all ten listed permissions are granted.
 * Missing grants send the flow through a request, a blocking dialog and possibly the system
 * Settings screen, with onResume checking again on return. Key, touch and motion input goes
 * straight into the Unity player.
 */
package com.symelor.cmgeH;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.symelor.AlarmReceiver;
import com.symelor.IDKInterface;
import com.symelor.Util;
import com.symelor.cmge.R;
import com.symelor.cmge.SDKInterface;
import com.torsato.TorsaTo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.ActivityCompat;

public class UnityPlayerNativeActivity extends NativeActivity {

	
    /**
     * Every permission here must be granted before IDKInterface.onCreate runs. The list is both
     * the request set and the set re-checked after each answer, so adding one here delays startup
     * until the user grants it too.
     */
    static String[] allPermissions = { Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Set by the receiver below on a Home press and cleared only in onRestart when the user is
     * logged out. Being static, it outlives this activity until the process ends.
     */
    public static boolean isHome;

    /**
     * The receiver is static, so one instance is shared by all activity instances. It is
     * registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregisterReceiver throws for a receiver that is not registered.
     */
    private static final BroadcastReceiver homeListenerReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS for several reasons; only the
            // extra value homekey sets the flag, and any other reason leaves isHome unchanged.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    UnityPlayerNativeActivity.isHome = true;
                }
            }
        }
    };

    protected UnityPlayer mUnityPlayer;

    /**
     * True only between tapping Settings in the permission dialog and the next onResume.
     */
    private boolean isSetting = false;

    /**
     * Holds this activity so that onDestroy unregisters the receiver from the same context that
     * registered it.
     */
    Context context;

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, hence before super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // takeSurface(null) stops NativeActivity from claiming the window surface itself, leaving
        // it to the UnityPlayer view set as content below.
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);

        mUnityPlayer = new UnityPlayer(this);
        // The setting defaults to true, so the window goes full screen unless Unity's settings
        // give hide_status_bar as false.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        this.startService(new Intent(this, AlarmReceiver.class));

        // SDK setup runs before the permission check, so it happens on every launch, even while
        // permissions are still missing.
        TorsaTo.getInstance().onCreate(this);

        SDKInterface.init();

        context = this;
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeListenerReceiver, homeFilter);

    	// The loop stops at the first missing grant. With all ten granted the game starts here at
    	// once; otherwise the request path finishes startup later.
    	boolean allGranted = true;
        for(String per : allPermissions)
        {
            if(ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, per) != PackageManager.PERMISSION_GRANTED)
            {
            	allGranted = false;
                break;
            }
        }

        if(allGranted)
        {
            setContentView(mUnityPlayer);
            mUnityPlayer.requestFocus();
            // The argument is HU_ followed by the channel id; for example, a channel id of 1001
            // gives HU_1001.
            IDKInterface.onCreate("HU_" + SDKInterface.getChannelId());
        }
        else
        {
            checkAndRequestAllPermissions();
        }
    }

    /**
     * Hands the whole list to Util. The user's answer arrives in onRequestPermissionsResult, which
     * acts only on Util.PERMISSION_GRANT_CODE.
     */
    private static void checkAndRequestAllPermissions()
    {
        Util.checkAndRequestPermissions(allPermissions);
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    	// The contents of grantResults are ignored and only a null array is rejected. Each
    	// permission's state is read again below, which lets onResume call this with a blank
    	// array.
    	if(requestCode == Util.PERMISSION_GRANT_CODE)
        {
            if(grantResults != null)
            {
                boolean haveDenied = false;
                boolean allGranted = true;
                List<String> denyPermissions = new ArrayList<String>();
                // For example, if only CAMERA and RECORD_AUDIO are missing, denyPermissions holds
                // those two in list order, and the dialog message names just them via
                // Util.getPermissionString.
                for (String perm : allPermissions) {
                    if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, perm) != PackageManager.PERMISSION_GRANTED) {
                        haveDenied = true;
                        allGranted = false;
                        denyPermissions.add(perm);
                    }
                }

                if (haveDenied) {
                    boolean canAskAgain = false;

                    // canAskAgain becomes true when at least one permission can still show a
                    // rationale, meaning the system prompt can appear again. Only then is Retry
                    // offered; otherwise Settings is the only choice.
                    for (String perm : allPermissions) {
                        // This returns false for granted permissions and for ones the user chose
                        // never to be asked about again. So if every missing permission is in the
                        // second state, only the Settings button appears.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, perm))
                        {
                        	canAskAgain = true;
                        	break;
                        }
                    }
            		
                	AlertDialog.Builder builder = new AlertDialog.Builder(this);
                	builder.setIcon(R.drawable.app_icon);
                	builder.setTitle("通知");
                	// The dialog cannot be cancelled, so Back cannot dismiss it; the user must
                	// pick Settings or, if offered, Retry, and the game does not start until then.
                	builder.setCancelable(false);
                	builder.setMessage("为了游戏正常运行，请允许访问您的以下权限：" + Util.getPermissionString(denyPermissions));
                	builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
        				
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					// Makes the next onResume run the deferred startup, or show this dialog
        					// again, before its normal resume.
        					isSetting = true;
        					
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
        				}
        			});
            		
            		if(canAskAgain)
            		{
                    	builder.setNegativeButton("重试", new DialogInterface.OnClickListener() {
    	    				
    	    				@Override
    	    				public void onClick(DialogInterface dialog, int which) {
    	    					checkAndRequestAllPermissions();
    	    				}
    	    			});
            		}
            		
        			builder.show();
	                // Returning here leaves startup pending; it continues from a later call after
	                // Retry or after returning from Settings.
	                return;
                }

                for (String perm : allPermissions) {
                    if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, perm) != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        return;
                    }
                }

                // Same startup as in onCreate, reached when permissions were granted after the
                // first request or from Settings.
                if(allGranted)
                {
                    setContentView(mUnityPlayer);
                    mUnityPlayer.requestFocus();
                    IDKInterface.onCreate("HU_" + SDKInterface.getChannelId());
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each lifecycle method forwards to both SDKs, and to the Unity player where it applies,
        // after calling super.
        IDKInterface.onStart();
        TorsaTo.getInstance().onStart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        TorsaTo.getInstance().onActivityResult(this, requestCode, resultCode, data);

        Util.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if(homeListenerReceiver != null) {
        	context.unregisterReceiver(homeListenerReceiver);
        }

        TorsaTo.getInstance().onDestroy(this);

        IDKInterface.onDestroy();
        mUnityPlayer.quit();
        // System.exit ends the whole process after Unity quits, so static state such as isHome and
        // IDKInterface.goToRoomParamStr starts fresh on the next launch.
        System.exit(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TorsaTo.getInstance().onPause(this);
        // The SDK is paused before the Unity player; onResume resumes the SDK first and then the
        // player.
        mUnityPlayer.pause();
        IDKInterface.onActivityPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        TorsaTo.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        TorsaTo.getInstance().onStop(this);
        IDKInterface.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TorsaTo.getInstance().onRestart(this);
        
        // Returning from the home screen while logged out shows the login again
        if (!SDKInterface.isLogin && isHome) {
            // The flag is cleared before login, so a later onRestart does not show the login again
            // without another Home press.
            isHome = false;
            SDKInterface.login();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This check runs before the player resumes, so a still-incomplete grant brings the dialog
        // back on top of the resumed game.
        if(isSetting)
        {
            isSetting = false;
            // Reads the grants again: starts up when all are granted, else shows the dialog again.
            onRequestPermissionsResult(Util.PERMISSION_GRANT_CODE, allPermissions, new int[allPermissions.length]);
        }

        TorsaTo.getInstance().onResume(this);
        mUnityPlayer.resume();
        IDKInterface.onActivityResume();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        mUnityPlayer.configurationChanged(config);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events, such as a run of characters from an input method, go to
        // Unity here. Single presses take the normal path and reach onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // super is never called, so Activity's default key handling, such as Back finishing the
        // activity, does not run; the result is whatever Unity reports.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch and generic motion events are passed to Unity without calling super, and Unity's
        // result is returned as the handled flag.
        return mUnityPlayer.injectEvent(event);
    }
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    
}
