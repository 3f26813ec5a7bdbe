/*
 * Shows a 1x1 activity that gets write-storage and read-phone-state permissions and then hands off
 * to the auth flow before finishing itself. onCreate reads the SDK type from the intent and calls
 * checkPermissions. If everything is already granted, that call starts the auth process at once.
 * If a permission was refused before, it reports a denial. Otherwise it asks the system and waits
 * for onRequestPermissionsResult, which reports either a denial or a start. The sdkType read in
 * onCreate picks which AuthControl instance is told.
 */
package com.unicom.xiaowo.inner.core.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;

import com.unicom.xiaowo.inner.core.auth.AuthControl;
import com.unicom.xiaowo.inner.tools.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class EmptyActivity extends Activity {

    private final String logTag = "EmptyActivity";

    /**
     * The two permissions are checked in this order, and the first already-refused one stops the
     * check, so later entries are not looked at.
     */
    private String[] permissions;
    /**
     * Raw list that is reused twice. It first holds the permissions still missing before the
     * request, then those refused in the result, and it is cleared before each use.
     */
    private List permissionList;

    /**
     * Default 2 stays when onCreate gets no intent; otherwise it is replaced by the mSdkType
     * extra, which also defaults to 2.
     */
    private int sdkType;

    public EmptyActivity() {
        permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };

        permissionList = new ArrayList<>();

        sdkType = 2;
    }

    /**
     * 检查权限，未通过申请，已通过开始鉴权流程
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionList.clear();

            for (int i = 0; i < permissions.length; i++) {
                if (getApplicationContext().checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {

                    // This returns true once the user has refused the permission before. A single
                    // such permission ends the whole check with a denial instead of asking again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(EmptyActivity.this, permissions[i])) {
                        Logger.error(logTag, "1---上次权限申请被拒绝---Permissions=" + permissions[i]);
                        AuthControl.getExistingInstance(sdkType).notifyPermissionDenied();
                        finish();
                        return;
                    }

                    // Only missing permissions with no earlier refusal are collected for the
                    // request below.
                    permissionList.add(permissions[i]);
                }
            }

            //权限请求
            if (permissionList.size() <= 0) {
                // Nothing is missing, so the auth flow starts right away and the activity closes
                // without any dialog.
                Logger.info(logTag, "4--------------权限通过，开始鉴权流程---------------");
                AuthControl.getExistingInstance(sdkType).startSdkAuthProcess();
                finish();
            } else {
                Logger.info(logTag, "3--------------没有权限，申请权限---------------mPermissionList.size()=" + permissionList.size());

                // requestPermissions takes an array, so the raw list is copied. For example, if
                // only READ_PHONE_STATE is missing, this gives a one-element array.
                String[] permissionArray = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    permissionArray[i] = (String) permissionList.get(i);
                }
                // Request code 1 is the one onRequestPermissionsResult matches; the activity stays
                // open until that callback finishes it.
                ActivityCompat.requestPermissions(EmptyActivity.this, permissionArray, 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shrinks the window to 1x1 pixels so the activity shows almost nothing while the
        // permission dialog is up.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = 1;
        layoutParams.width = 1;
        layoutParams.alpha = 1.0f;
        layoutParams.dimAmount = 1.0f;
        getWindow().setAttributes(layoutParams);

        Intent intent = getIntent();

        if (intent != null) {
            sdkType = intent.getIntExtra("mSdkType", 2);
        }

        checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored, and the activity is then not finished.
        if (requestCode == 1) {       //权限请求
            if (permissions != null && permissions.length > 0 && grantResults != null
                    && grantResults.length > 0 && grantResults != null && grantResults.length > 0) {

                permissionList.clear();

                // 判断是否获取所有需要的权限
                for (int i = 0; i < grantResults.length; i++) {
                    // A single refusal among the answered permissions turns the whole request into
                    // a denial.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permissions[i]);
                    }
                }

                if (permissionList.size() > 0)       //有权限未通过
                {
                    Logger.error(logTag, "4-onRequestPermissionsResult---有权限未通过---");
                    AuthControl.getExistingInstance(sdkType).notifyPermissionDenied();
                } else             //权限获取到了，开始业务
                {
                    Logger.info(logTag, "5-onRequestPermissionsResult--权限通过----");
                    AuthControl.getExistingInstance(sdkType).startSdkAuthProcess();
                }

                // Finishes after either outcome so the invisible activity does not stay on the
                // stack.
                finish();
            } else {
                // An interrupted request answers with empty arrays: a refusal.
                AuthControl.getExistingInstance(sdkType).notifyPermissionDenied();
                finish();
            }
        }
    }
}
