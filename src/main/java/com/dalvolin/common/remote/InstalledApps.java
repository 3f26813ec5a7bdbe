/*
 * Lists installed applications through PackageManager, skipping this package and, unless asked
 * for, system applications. For each application kept it records the label and whether the package
 * requests a permission whose name starts with the SDK permission string. hasSdkPermission does
 * one getPackageInfo lookup per listed application.
 */
package com.dalvolin.common.remote;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalvolin.common.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

class InstalledApps {

    public static class AppInfo {
        private final ApplicationInfo info;
        private final String label;
        /**
         * Filled from hasSdkPermission when listApps builds the entry.
         */
        private final boolean hasSdk;

        public AppInfo(ApplicationInfo info, String label, boolean hasSdk) {
            this.info = info;
            this.label = label;
            this.hasSdk = hasSdk;
        }

        public String getPackageName() {
            return info.packageName;
        }

        public int getUid() {
            return info.uid;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * List installed applications other than this one; system applications only when withSystemApp is true.
     */
    static List<AppInfo> listApps(Context context, boolean withSystemApp) {

        String ourName = context.getPackageName();

        PackageManager pm = context.getPackageManager();
        // Returns null rather than an empty list when there is no PackageManager or no installed
        // applications, so callers must check for null.
        if (pm == null) {
            return null;
        }

        List<ApplicationInfo> infoList = pm.getInstalledApplications(0);
        if (infoList == null || infoList.isEmpty()) {
            return null;
        }

        List<AppInfo> result = new ArrayList<AppInfo>(infoList.size());

        // Skip this application, and system applications unless they are asked for.
        for (ApplicationInfo info : infoList) {
            // Without withSystemApp, an application is kept only if ObjectUtils.isAppUid accepts
            // its uid and FLAG_SYSTEM is unset; with it, every application except this one is
            // kept.
            if (withSystemApp || (ObjectUtils.isAppUid(info.uid) && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {
                if (!ObjectUtils.equals(ourName, info.packageName)) {
                    String label = info.loadLabel(pm).toString();
                    result.add(new AppInfo(info, label, hasSdkPermission(pm, info.packageName)));
                }
            }
        }
        return result;
    }

    /**
     * Length of the SDK permission name, used as the shortest acceptable requested permission.
     */
    private final static int minLength = "com.dalvolin.permission.USE_SDK".length();

    static boolean hasSdkPermission(PackageManager pm, String packageName) {
        boolean result = false;
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that can no longer be found counts as not requesting the permission.
            packageInfo = null;
        }
        if (packageInfo != null) {
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String s : permissions) {
                    // This is a prefix match, so longer permission names that begin with the SDK
                    // permission also return true.
                    if (s != null && s.length() >= minLength && s.startsWith("com.dalvolin.permission.USE_SDK")) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;

    }

}
