package com.symelor.cmge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.symelor.IDKInterface;

public class ToRoomActivity extends Activity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher start or an intent without data gives a null scheme, which skips the link
        // handling below but not the launch.
        Intent intent = getIntent();

        if (intent != null && intent.getScheme() != null) {
            // Scheme and host are compared exactly and case-sensitively, so only lower-case
            // crisisaction and gotoroom are accepted.
            if (intent.getScheme().equals("crisisaction")) {

                Uri data = intent.getData();
                if (data != null && "gotoroom".equals(data.getHost())) {

                    Log.d("openurl", "gotoroom");
                    // getQuery returns the decoded text after the question mark, id=5 in the
                    // example above. When the link has no query, the field keeps whatever it held
                    // before, including a value from an earlier link in the same process.
                    if (data.getQuery() != null) {
                        // The query is stored whole as one string; any splitting into parameters
                        // is left to whatever reads this static field.
                        IDKInterface.goToRoomParamStr = data.getQuery();
                    }
                }
            }
        }

        // Launch the main activity of the channel build this package belongs to
        Intent startAappIntent = new Intent();
        // The same code ships under many package names, and each one maps to its own entry class.
        // A package not listed here falls to the default. If the named class does not exist in the
        // installed package, startActivity throws ActivityNotFoundException. Adding a new package
        // name therefore needs a matching case or a UnityPlayerNativeActivity under
        // com.symelor.cmge.
        String app_name = getPackageName();
        // The switch on a String matches the exact package name, case included, so
        // com.symelor.cmgeQ and com.symelor.cmgeqmqz are separate cases. Every branch keeps
        // app_name as the component's package and varies only the class name.
        switch (app_name)
        {
            case "com.symelor.android.am":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.am.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.anzhi":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.anzhi.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.yyh":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.yyh.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.cmgeqmqz":
            {
                // This entry class sits in a wxapi subpackage rather than directly under the
                // package name.
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.cmgeqmqz.wxapi.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.cmgeQ":
            {
                startAappIntent.setComponent(new ComponentName(app_name,"com.symelor.cmgeQ.SplashActivity"));
            }
            break;
            case "com.symelor.android.kp":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.kp.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.DL":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.DL.MyActivity"));
            }
            break;
            case "com.symelor.android.dianxin.egame":
            {
                // Here, and in the wolt case, the entry class comes from another namespace, so the
                // first screen is that class rather than a UnityPlayerNativeActivity. The class
                // still has to be declared as an activity in this package's manifest.
                startAappIntent.setComponent(new ComponentName(app_name, "cn.egame.terminal.paysdk.EgameLaunchActivity"));
            }
            break;
            case "com.symelor.android.baidu":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.baidu.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.f399":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.f399.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.joloplay":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.joloplay.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.huawei":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.huawei.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.kugou":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.kugou.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.lenovo":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.lenovo.MyActivity"));
            }
            break;
            case "com.symelor.android.prelenovo.lenovo":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.prelenovo.lenovo.MyActivity"));
            }
            break;
            case "com.symelor.android.mzw":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.mzw.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.mz":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.mz.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.nearme.gamecenter":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.nearme.gamecenter.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.pps":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.pps.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.sina_wyx":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.sina_wyx.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.sougou":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.sougou.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.sy37":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.sy37.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.sy38":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.sy38.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.uc":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.uc.LauncherActivity"));
            }
            break;
            // This case tests a package name ordered com.cmge.symelor, while its class name uses
            // com.symelor.android.vivo. The class is looked up inside the package named by
            // app_name.
            case "com.cmge.symelor.android.vivo":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.vivo.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.wdj":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.wdj.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.wolt":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.unicom.dcLoader.welcomeview"));
            }
            break;
            case "com.symelor.android.mi":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.mi.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.guopan":
            {
                // The class prefix xxzhushou differs from the package's last segment guopan; both
                // strings are used exactly as written.
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.xxzhushou.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.android.ewan":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.android.ewan.UnityPlayerNativeActivity"));
            }
            break;
            case "com.symelor.cmge.yy":
            {
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.cmge.yy.UnityPlayerNativeActivity"));
            }
            break;
            default:
                startAappIntent.setComponent(new ComponentName(app_name, "com.symelor.cmge.UnityPlayerNativeActivity"));
                break;
        }
        // The intent carries no flags, so the main activity joins this activity's task. finish()
        // follows at once so that Back from the game does not return to this empty screen.
        startActivity(startAappIntent);
        finish();
    }

}
