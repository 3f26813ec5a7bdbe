/*
 * Static helpers that read device, SIM, network and process details from the Android framework and
 * turn them into strings. Subscriber IDs come through getImsiCompat. It returns "" on API 23+ when
 * phone-state permission is missing, calls getImsi when SdkVersion.sdkInt is below 21, and
 * otherwise calls getImsiBySubscription. That method finds the default data subscription by
 * reflection and falls back to getImsi for an unexpected id type. getImei and both IMSI readers
 * keep only all-digit values and pad or cut them to 15 characters. The other helpers stand alone.
 */
package com.unicom.xiaowo.inner.tools.phone;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.unicom.xiaowo.inner.tools.device.SdkVersion;
import com.unicom.xiaowo.inner.tools.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class PhoneInfoTools {
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public PhoneInfoTools() {
    }

    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to nearest: 10 dip at density
        // 2.75 is 27.5, plus 0.5 gives 28.
        return (int)(dipValue * scale + 0.5F);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getCpuAbi(int type) {
        String[] supportedAbis;
        // SUPPORTED_ABIS exists from API 21; older devices fall back to the two legacy ABI fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportedAbis = getSupportedAbis();
        } else {
            supportedAbis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }

        // type 0 returns the preferred ABI unchanged; any other type gives "x86" when that is
        // preferred and "armeabi-v7a" otherwise, so a device listing arm64-v8a first yields
        // "armeabi-v7a".
        return type == 0 ? supportedAbis[0] : ("x86".equals(supportedAbis[0]) ? supportedAbis[0] : "armeabi-v7a");
    }

    private static String[] getSupportedAbis() {
        return Build.SUPPORTED_ABIS;
    }

    public static final String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";

        try {
            // getDeviceId can throw, for example a SecurityException without permission; any
            // exception leaves imei as "".
            imei = tm.getDeviceId();
        } catch (Exception e) {
            ;
        }

        // isNumeric returns false for null and for "", so a null device ID is replaced here before
        // length() is called.
        if (!isNumeric(imei) || imei == null) {
            imei = "";
        }

        // Normalize to exactly 15 digits: truncate or right-pad with zeros
        if (imei.length() > 15) {
            imei = imei.substring(0, 15);
        } else if (imei.length() > 0 && imei.length() < 15) {
            StringBuffer sb = new StringBuffer();

            // Pads on the right: a 14-digit value gets one '0'. The loop bound is re-read each
            // pass, but imei does not change inside the loop.
            for(int i = 0; i < 15 - imei.length(); ++i) {
                sb.append("0");
            }

            imei = imei + sb.toString();
        }

        if (imei == null) {
            imei = "";
        }

        return imei;
    }

    public static String md5(String sSecret) {
        try {
            MessageDigest bmd5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input may hash
            // differently from DesCipher's UTF-8 digest.
            bmd5.update(sSecret.getBytes());

            int i;
            StringBuffer buf = new StringBuffer("");
            byte[] b = bmd5.digest();
            for(int offset = 0; offset < b.length; ++offset) {
                i = b[offset];
                // Java bytes are signed; adding 256 maps -1 to 255 so toHexString gives "ff"
                // rather than "ffffffff".
                if (i < 0) {
                    i += 256;
                }

                // Values below 16 get a leading zero so every byte stays two characters, e.g. 10
                // becomes "0a"; the result is 32 characters.
                if (i < 16) {
                    buf.append("0");
                }

                buf.append(Integer.toHexString(i));
            }

            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static final String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = "";

        try {
            subscriberId = tm.getSubscriberId();
        } catch (Exception e) {
            ;
        }

        // Same rules as getImei: null, empty or non-digit values become "", and the rest is cut or
        // zero-padded to 15 characters.
        if (!isNumeric(subscriberId) || subscriberId == null) {
            subscriberId = "";
        }

        if (subscriberId.length() > 15) {
            subscriberId = subscriberId.substring(0, 15);
        } else if (subscriberId.length() > 0 && subscriberId.length() < 15) {
            StringBuffer sb = new StringBuffer();

            for(int i = 0; i < 15 - subscriberId.length(); ++i) {
                sb.append("0");
            }

            subscriberId = subscriberId + sb.toString();
        }

        if (subscriberId == null) {
            subscriberId = "";
        }

        return subscriberId;
    }

    public static boolean isUnicomOperator(String imsi) {
        // Plain prefix test against three five-digit prefixes; null or empty input returns false.
        return !TextUtils.isEmpty(imsi) && (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009"));
    }

    public static String getTimestamp() {
        // Local time as 14 digits down to seconds; a new formatter per call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date());
    }

    public static final String getImsiCompat(Context context) {
        // checkSelfPermission exists only from API 23; on older releases the permission is granted
        // at install, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
            return "";
        } else {
            return SdkVersion.sdkInt < Build.VERSION_CODES.LOLLIPOP ? getImsi(context) : getImsiBySubscription(context);
        }
    }

    // Reads the IMSI of the default data subscription through reflection
    private static String getImsiBySubscription(Context context) {
        int apiVersion = SdkVersion.sdkInt;
        String temp = "";
        Object dataSubId = Integer.valueOf(-1);
        String errorMessage = "";

        try {
            Method method;
            Class<?> cls = Class.forName("android.telephony.SubscriptionManager");
            // The static getter for the default data subscription has a different name from API 24
            // on; because it is static, the object passed to invoke is ignored.
            if (apiVersion >= Build.VERSION_CODES.N) {
                method = cls.getMethod("getDefaultDataSubscriptionId");
            } else {
                method = cls.getMethod("getDefaultDataSubId");
            }

            method.setAccessible(true);
            dataSubId = method.invoke(cls);
            boolean isSub = false;
            // The id may come back as a Long or an Integer, and isSub records which; any other
            // result, including null, goes to getImsi instead.
            if (dataSubId instanceof Long) {
                isSub = true;
            } else if (dataSubId instanceof Integer) {
                isSub = false;
            } else {
                return getImsi(context);
            }


            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            Object tempObj = null;
            // From API 24 a TelephonyManager bound to the subscription is created and queried
            // directly; earlier, the per-subscription getSubscriberId overload is invoked. The
            // parameter type must match the boxed id, or getDeclaredMethod throws
            // NoSuchMethodException.
            if (apiVersion >= Build.VERSION_CODES.N) {
                Method subMethod = null;
                TelephonyManager subTM = null;
                if (!isSub) {
                    subMethod = TelephonyManager.class.getDeclaredMethod("createForSubscriptionId", Integer.TYPE);
                    subMethod.setAccessible(true);
                    subTM = (TelephonyManager) subMethod.invoke(tm, (int)dataSubId);
                } else {
                    subMethod = TelephonyManager.class.getDeclaredMethod("createForSubscriptionId", Long.TYPE);
                    subMethod.setAccessible(true);
                    subTM = (TelephonyManager)subMethod.invoke(tm, (long)dataSubId);
                }
                temp = subTM.getSubscriberId();
            } else {
                if (!isSub) {
                    method = TelephonyManager.class.getDeclaredMethod("getSubscriberId", Integer.TYPE);
                    method.setAccessible(true);
                    tempObj = method.invoke(tm, (int)dataSubId);
                } else {
                    method = TelephonyManager.class.getDeclaredMethod("getSubscriberId", Long.TYPE);
                    method.setAccessible(true);
                    tempObj = method.invoke(tm, (long)dataSubId);
                }
            }

            // tempObj is set only on the pre-24 path; on API 24+ temp already holds the value read
            // at the line above.
            if (tempObj != null) {
                temp = tempObj.toString();
            }

            // Same normalization as getImei: non-digit or null becomes "", and the rest is cut or
            // zero-padded to 15 characters.
            if (!isNumeric(temp) || temp == null) {
                temp = "";
            }

            if (temp.length() > 15) {
                temp = temp.substring(0, 15);
            } else if (temp.length() > 0 && temp.length() < 15) {
                StringBuffer sb = new StringBuffer();

                for(int i = 0; i < 15 - temp.length(); ++i) {
                    sb.append("0");
                }

                temp = temp + sb.toString();
            }
        } catch (NoSuchMethodException e) {
            errorMessage = "getMobileImsi: NoSuchMethodException";
        } catch (IllegalAccessException e) {
            errorMessage = "getMobileImsi: IllegalAccessException";
        } catch (IllegalArgumentException e) {
            errorMessage = "getMobileImsi: IllegalArgumentException";
        } catch (InvocationTargetException e) {
            errorMessage = "getMobileImsi: InvocationTargetException";
        } catch (ClassNotFoundException e) {
            errorMessage = "getMobileImsi: ClassNotFoundException";
        } catch (Exception e) {
            Logger.error("PhoneInfoTools", "getMobileImsi: Exception " + e.getMessage());
        }

        if (!TextUtils.isEmpty(errorMessage)) {
            Logger.error("PhoneInfoTools", errorMessage);
        }

        if (temp == null) {
            temp = "";
        }

        return temp;
    }

    public static boolean isNumeric(String str) {
        if (str != null && !"".equals(str)) {
            // matches() needs the whole string to be digits 0 to 9; the pattern alone would accept
            // "", which the check above rejects first.
            Pattern pattern = Pattern.compile("[0-9]*");
            return pattern.matcher(str).matches();
        } else {
            return false;
        }
    }

    public static String getProcessTag(Context context) {
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for the current pid among running app processes; if none matches, processName
        // stays "" and the tag is "0@".
        List processList = am.getRunningAppProcesses();
        Iterator iterator = processList.iterator();

        while(iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo runningProcess = (ActivityManager.RunningAppProcessInfo)iterator.next();
            if (runningProcess.pid == pid) {
                processName = runningProcess.processName;
                break;
            }
        }

        String packagename = context.getPackageName();
        Logger.debug("PhoneInfoTools", "--processName=:" + processName);
        // "1@" marks the main process, "0@" any other process of the app
        if (processName.equals(packagename)) {
            Logger.debug("PhoneInfoTools", "--is Master process--");
            return "1@" + processName;
        } else {
            Logger.debug("PhoneInfoTools", "--is Child process--");
            return "0@" + processName;
        }
    }

    public static String getNetworkInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Builds a comma-separated key=value list; network type, phone type and SIM state are the
        // raw integer codes from TelephonyManager, and roaming is true or false.
        String networkinfo = "" + "networkName=" + telephonyManager.getNetworkOperatorName();
        networkinfo = "" + networkinfo + ",networkType=" + telephonyManager.getNetworkType();
        networkinfo = networkinfo + ",phonesignalType=" + telephonyManager.getPhoneType();
        networkinfo = networkinfo + ",simstate=" + telephonyManager.getSimState();
        networkinfo = networkinfo + ",netRoaming=" + telephonyManager.isNetworkRoaming();
        return networkinfo;
    }
}
