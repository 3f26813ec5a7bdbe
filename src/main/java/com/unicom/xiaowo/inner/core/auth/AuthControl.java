/*
 * Runs the SDK's authorization flow for six SDK types, keeping one controller per type. A run
 * normally starts in initAuth, which stores the credentials, checks permissions and calls
 * startSdkAuthProcess. That method takes a new request index and arms a timeout message, then
 * chains network requests through callback objects: the H5 URL list, the IMSI and cache checks in
 * checkImsiAndAuth, a phone-number lookup or the token check, and the orderable-province query.
 * Each outcome ends in notifyStatusChange, which reports only results whose index matches the one
 * stored in ConfigStore. Type 4 (QoS) skips the index and timeout and dispatches speed-up or
 * licence requests to an AuthCallback instead.
 */
package com.unicom.xiaowo.inner.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.unicom.xiaowo.inner.core.request.CommReqManager;
import com.unicom.xiaowo.inner.core.request.AuthResult;
import com.unicom.xiaowo.inner.core.ui.EmptyActivity;
import com.unicom.xiaowo.inner.core.ui.FlowQueryView;
import com.unicom.xiaowo.inner.core.ui.WebViewUrlBuilder;
import com.unicom.xiaowo.inner.tools.cache.DebugModeSetter;
import com.unicom.xiaowo.inner.tools.cache.StorageProvider;
import com.unicom.xiaowo.inner.tools.storage.config.ConfigStore;
import com.unicom.xiaowo.inner.tools.storage.proxy.ProxyStorage;
import com.unicom.xiaowo.inner.tools.storage.product.ProductInfo;
import com.unicom.xiaowo.inner.tools.storage.product.ProductInfoStore;
import com.unicom.xiaowo.inner.tools.storage.server.ServerStorage;
import com.unicom.xiaowo.inner.tools.interf.AuthCallback;
import com.unicom.xiaowo.inner.tools.interf.SdkResult;
import com.unicom.xiaowo.inner.tools.interf.SdkStatusChangeListener;
import com.unicom.xiaowo.inner.tools.log.Logger;
import com.unicom.xiaowo.inner.tools.log.report.EventReporter;
import com.unicom.xiaowo.inner.tools.log.upload.LogUploader;
import com.unicom.xiaowo.inner.tools.phone.PhoneInfoTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance is kept per SDK type. Callers must obtain it with getOrCreateInstance before
 * getExistingInstance, postStartMessage or initAuth is used, because those look the instance up
 * again by type.
 */
public class AuthControl {
    /**
     * One static slot per sdkType: 0 open VPN, 1 shadowsocks VPN, 2 proxy, 3 uone, 4 QoS, 5 new
     * proxy, matching the tags set in the constructor.
     */
    private static AuthControl openVpnInstance = null;
    private static AuthControl proxyInstance = null;
    private static AuthControl uoneInstance = null;
    private static AuthControl shadowsocksInstance = null;
    private static AuthControl qosInstance = null;
    private static AuthControl newProxyInstance = null;
    /**
     * Age limit for the cached orderable-province info: 1000 * 60 * 60 = 3,600,000 ms, one hour.
     * checkProvinceOrderCache compares it with the stored save time.
     */
    private final long cacheTimeout = 1000L * 60L * 60L;
    private final String emptyString = "";
    String logTag = "AuthControl";
    SdkStatusChangeListener statusChangeListener = null;
    Context context = null;
    /**
     * Overwritten by the constructor, so the default only matters before construction finishes.
     */
    int sdkType = 5;
    String imsi = null;
    String phoneNumber = null;
    /**
     * Delay in ms before the timeout messages 4100 and 4101 fire: 120,000 ms (two minutes) by
     * default, and 3,000 ms for type 3, which the constructor sets.
     */
    private int timeout = 120000;
    private int errorType = 1;
    /**
     * Reported by checkImsiAndAuth through EventReporter.reportStatus together with errorType.
     * reAuthWithOrderType sets it to 9995, and notifyStatusChange sets it to the last status it
     * delivered.
     */
    private int errorCode = 9998;
    /**
     * Shared retry counter for onAuthFailed and requestH5UrlList. It starts at 3, so no retry
     * happens until a run resets it to 0. notifyStatusChange sets it back to 3 so that a delivered
     * result stops any further retries.
     */
    int retryTimes = 3;
    private int retryDelay = 1000;
    /**
     * Counts authorization runs and is mirrored into ConfigStore. Callbacks carry the index they
     * started with, and notifyStatusChange drops any whose index no longer matches the stored one.
     */
    private long requestIndex = 0;
    private Logger debugController;
    /**
     * Created lazily on the main looper by initAuth, cancelTimeouts or postStartMessage. The
     * non-type-4 path of startSdkAuthProcess and the retry paths post to it, so one of those
     * methods must have run first.
     */
    private AuthControlHandler authHandler = null;
    public static boolean debugEnabled = false;
    private long authTime = -1;
    /**
     * Progress marker read through getResultCode: 9990 after cancelTimeouts, 1003 when a run
     * starts, and 1012 once the token check is sent.
     */
    private int resultCode = 9990;
    private boolean flag = false;
    /**
     * reloadUrl and pageType are set from outside and are sent as extras by sendReloadBroadcast.
     */
    public String reloadUrl = "";
    public int pageType = 0;
    /**
     * Set true only for types 0 and 1, when checkImsiAndAuth sees an IMSI that differs from the
     * stored one. initAuth resets it.
     */
    boolean imsiChanged = false;

    /**
     * Both permissions are checked one by one in requestPermissions, and only on API level 23 or
     * higher.
     */
    private String[] requiredPermissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE};
    /**
     * Rebuilt at the start of every requestPermissions call, so permissions from an earlier check
     * are not carried over.
     */
    private List pendingPermissions = new ArrayList();

    /**
     * The constructor is private, so only getOrCreateInstance creates instances, and each one is
     * stored in the slot for its type.
     */
    private AuthControl(Context context, int sdkType) {
        this.imsiChanged = false;
        debugController = null;
        Log.d(logTag, "-------------new AuthControl---------------mSdkType=" + sdkType);
        this.sdkType = sdkType;
        this.context = context;
        timeout = 120000;
        // Debug storage is initialised with this context before the stored debug mode for this
        // type is read. The shared Logger is switched on only when that mode is 1.
        DebugModeSetter.init(StorageProvider.of(context));
        debugController = Logger.getInstance(ConfigStore.getInstance().getDebugMode(sdkType) == 1);
        // Picks the log tag per type. Type 3 also shortens the timeout to 3,000 ms. A type outside
        // 0 to 5 keeps the default tag, but getOrCreateInstance rejects such types before
        // construction.
        if (sdkType == 0) {
            logTag = "SDK_OPEN_VPN,AuthControl";
            return;
        } else if (sdkType == 2) {
            logTag = "SDK_PROXY,AuthControl";
            return;
        } else if (sdkType == 3) {
            logTag = "SDK_UONE,AuthControl";
            this.timeout = 3000;
            return;
        } else if (sdkType == 1) {
            logTag = "SDK_SHADOWSOCKS_VPN,AuthControl";
            return;
        } else if (sdkType == 4) {
            logTag = "SDK_QOS,AuthControl";
            return;
        } else if (sdkType != 5) {
            return;
        } else {
            logTag = "SDK_NEW_PROXY,AuthControl";
            return;
        }
    }

    /**
     * Double-checked locking on AuthControl.class, repeated for each type. Only the first call's
     * context is kept: a later call with another context returns the existing instance and leaves
     * its context unchanged, although initAuth can replace it later.
     */
    public static AuthControl getOrCreateInstance(Context context, int sdkType) {

        Log.e("AuthControl", "-----------AuthControl getInstance1-------------sdkType=" + sdkType);
        if (sdkType == 0) {

            if (openVpnInstance == null) {
                synchronized (AuthControl.class) {
                    if (openVpnInstance == null) {
                        openVpnInstance = new AuthControl(context, sdkType);
                    }
                }
            }
            return openVpnInstance;

        } else if (sdkType == 2) {

            if (proxyInstance == null) {
                synchronized (AuthControl.class) {
                    if (proxyInstance == null) {
                        proxyInstance = new AuthControl(context, sdkType);
                    }
                }
            }
            return proxyInstance;

        } else if (sdkType == 3) {

            if (uoneInstance == null) {
                synchronized (AuthControl.class) {
                    if (uoneInstance == null) {
                        uoneInstance = new AuthControl(context, sdkType);
                    }
                }
            }
            return uoneInstance;

        } else if (sdkType == 1) {

            if (shadowsocksInstance == null) {
                synchronized (AuthControl.class) {
                    if (shadowsocksInstance == null) {
                        shadowsocksInstance = new AuthControl(context, sdkType);
                    }
                }
            }
            return shadowsocksInstance;

        } else if (sdkType == 4) {

            if (qosInstance == null) {
                synchronized (AuthControl.class) {
                    if (qosInstance == null) {
                        qosInstance = new AuthControl(context, sdkType);
                    }

                }
            }
            return qosInstance;

        } else if (sdkType == 5) {
            if (newProxyInstance == null) {
                synchronized (AuthControl.class) {
                    if (newProxyInstance == null) {
                        newProxyInstance = new AuthControl(context, sdkType);
                        Log.e("SDK_NEW_PROXY", "------------- AuthControl-----getInstance--------new--this.mNewProxyAuthControl = " + newProxyInstance.hashCode());
                    }
                }
            }
            return newProxyInstance;
        } else {
            // Any type other than 0 to 5 fails here, so no slot is created for it.
            throw new IllegalStateException("parameter sdkType error");
        }
    }

    /**
     * Unlike getOrCreateInstance, this never creates an instance. It throws IllegalStateException
     * when the slot for the type is still empty.
     */
    public static AuthControl getExistingInstance(int sdkType) {

        Log.e("AuthControl", "-----------AuthControl getInstance2-------------sdkType=" + sdkType);

        if (sdkType == 0) {
            if (openVpnInstance == null) {
                throw new IllegalStateException("AuthControl is not initialized, call AuthControl.getInstance(Context context,SdkType.SDK_OPEN_VPN) first.");
            }
            return openVpnInstance;
        } else if (sdkType == 2) {
            if (proxyInstance == null) {
                throw new IllegalStateException("AuthControl is not initialized, call AuthControl.getInstance(Context context,SdkType.SDK_PROXY) first.");
            }
            return proxyInstance;
        } else if (sdkType == 3) {
            if (uoneInstance == null) {
                throw new IllegalStateException("AuthControl is not initialized, call AuthControl.getInstance(Context context,SdkType.SDK_UONE) first.");
            }
            return uoneInstance;
        } else if (sdkType == 1) {
            if (shadowsocksInstance == null) {
                throw new IllegalStateException("AuthControl is not initialized, call AuthControl.getInstance(Context context,SdkType.SDK_SHADOWSOCKS_VPN) first.");
            }
            return shadowsocksInstance;
        } else if (sdkType == 4) {
            if (qosInstance == null) {
                throw new IllegalStateException("AuthControl is not initialized, call AuthControl.getInstance(Context context,SdkType.SDK_SHADOWSOCKS_VPN) first.");
            }
            return qosInstance;
        } else if (sdkType == 5) {

            if (newProxyInstance == null) {

                throw new IllegalStateException("AuthControl is not initialized, call AuthControl.getInstance(Context context,SdkType.SDK_NEW_PROXY) first.");
            }

            Log.e("SDK_NEW_PROXY", "------------- AuthControl-----getInstance----------mNewProxyAuthControl = " + newProxyInstance.hashCode());
            // Logs whether the type-5 instance already has its handler, which is created only by
            // initAuth, cancelTimeouts or postStartMessage.
            Log.e("SDK_NEW_PROXY", newProxyInstance.authHandler != null ?
                    "------------- AuthControl-----getInstance----------mAuthControlHander = " + newProxyInstance.authHandler.hashCode()
                    : "------------- AuthControl-----getInstance----------mAuthControlHander = null");
            return newProxyInstance;

        } else {
            throw new IllegalStateException("parameter sdkType error");
        }
    }

    /**
     * 停止判断
     */
    public void cancelTimeouts() {

        // With no handler yet there can be nothing pending, so one is created. Otherwise the
        // pending timeout messages 4100 (from startSdkAuthProcess) and 4101 (from the flow query
        // in reAuthWithOrderType) are removed so they cannot fire after a result has been
        // delivered.
        if (authHandler == null) {
            authHandler = new AuthControlHandler(Looper.getMainLooper(), getExistingInstance(sdkType));
        } else {
            authHandler.removeMessages(4100);
            authHandler.removeMessages(4101);
        }

        resultCode = 9990;
    }

    /**
     * 分发授权结果
     *
     * @param i
     * @param context
     * @param authResult
     */
    void dispatchAuthResult(int i, Context context, AuthResult authResult) {

        // Tag 1 sends a QoS speed-up request and tag 2 binds a licence. Any other tag is ignored
        // here, because tag 0 goes through the handler message in dispatchWithHandler instead.
        if (i == 1) {
            handleSpeedUp(context, authResult);

        } else if (i == 2) {
            handleSpeedUpRequest(context, authResult);
        }

    }

    /**
     * 请求失败的回调
     *
     * @param status  错误码
     * @param des     描述
     * @param index
     * @param eventId 上报的事件ID
     */
    void onAuthFailed(int status, String des, long index, String eventId) {

        // Retries are allowed while retryTimes is below 3, each posted after retryDelay (1000 ms),
        // except for status 1019, which fails at once. Example: a run resets retryTimes to 0, and
        // failures with it at 0, 1 and 2 post three retries; the fourth failure sees 3 and
        // notifies the listener.
        if (retryTimes < 3 && status != 1019) {
            retryTimes++;
            authHandler.postDelayed(new AuthRetryRunnable(this, index), retryDelay);
        } else {
            Logger.warn(logTag, "-----request Auth failed ,Notify user of auth failed"
                    + "----mRetryTimes=" + retryTimes + ",status=" + status);
            // The status is delivered first (subject to the index check), and the failure is then
            // reported as an event for this type.
            notifyStatusChange(index, status, des);
            EventReporter.reportAuthFailure(sdkType, context, eventId, status, des);
        }
    }

    /**
     * 没有订购关系时，判断是否是可订购的省份
     */
    void handleNoOrder(long index, String orderInfo) {

        // The raw order info is stored even when empty. The filtered list counts as orderable only
        // if it is non-empty, is not "[]" and yields a package id. Only then is the save time
        // stamped, which keeps checkProvinceOrderCache on the cached value for the next hour.
        ConfigStore.getInstance().setCanOrderInfo(sdkType, orderInfo);
        if (!TextUtils.isEmpty(orderInfo)) {
            String can_order_info = AuthControlUtils.filterCanUseOrders(orderInfo);
            if (!TextUtils.isEmpty(can_order_info) && !can_order_info.equals("[]")
                    && !TextUtils.isEmpty(AuthControlUtils.getPackageId(can_order_info))) {
                ConfigStore.getInstance().setCanOrderInfoSaveTime(sdkType, System.currentTimeMillis());
                // Event value 4 is reported both for an orderable result and for empty input;
                // value 3 is reported for info that was present but not usable.
                EventReporter.reportEvent(sdkType, context, "woflow0023", "WoFlowNoOrder", 4);
                notifyStatusChange(index, 1004, "无订购关系,该省可订购");
                return;
            } else {
                EventReporter.reportEvent(sdkType, context, "woflow0023", "WoFlowNoOrder", 3);
            }

        } else {
            EventReporter.reportEvent(sdkType, context, "woflow0023", "WoFlowNoOrder", 4);

        }

        // Reached for empty input and for info with nothing orderable, so both end with 1015.
        notifyStatusChange(index, 1015, "无订购关系,该省无可订购套餐");
    }

    /**
     * 权限请求
     *
     * @param activity
     */
    private void requestPermissions(Activity activity) {

        //android api 23以上需要申请权限，以下则不需要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Only the permissions that are not yet granted are collected. A granted permission
            // returns PERMISSION_GRANTED and is skipped.
            pendingPermissions.clear();
            //获取所有未授权的权限
            for (int j = 0; j < requiredPermissions.length; j++) {
                //检查是否授权，如果授权，则返回值为0；
                if ((context.getApplicationContext().checkSelfPermission(requiredPermissions[j])) != PackageManager.PERMISSION_GRANTED) {

                    // With no activity, an EmptyActivity is started in a new task with the SDK
                    // type as "mSdkType", and checking stops at the first missing permission.
                    // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an
                    // Activity.
                    if (activity == null) {
                        Logger.debug(logTag, j + "、3--------activity=null，启动空activity-----------");

                        Intent intent = new Intent(context, EmptyActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("mSdkType", sdkType);
                        context.startActivity(intent);
                        return;
                    }

                    // A rationale flag of true means the user has already refused this permission
                    // once, so the run ends with status 1040 through notifyPermissionDenied and no
                    // request is made.
                    if (activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, requiredPermissions[j])) {
                        Logger.debug(logTag, j + "、1-------权限通过，但已被拒绝,通知用户修改设置----");
                        notifyPermissionDenied();
                        return;
                    } else {
                        Logger.debug(logTag, j + "、2------没有权限，保存要申请的权限-----permissions=" + requiredPermissions[j]);
                        //这种情况是用户之前没有允许过，没有被拒绝，这种情况直接请求权限
                        pendingPermissions.add(requiredPermissions[j]);
                    }
                }
            }

            //如果有权限没有授权，就去提示用户请求
            if (pendingPermissions.size() > 0) {
                // Pending permissions are requested through the activity with request code 1, and
                // the method returns without starting authorization.
                if (activity == null) {
                    return;
                }

                String[] tmp = new String[pendingPermissions.size()];
                for (int i = 0; i < pendingPermissions.size(); i++) {
                    tmp[i] = (String) pendingPermissions.get(i);
                }
                Logger.debug(logTag, "4--------requestPermissions,申请权限-----------");
                ActivityCompat.requestPermissions(activity, tmp, 1);
                return;
            }

        }

        // Authorization starts here only when every permission is already granted or the API level
        // is below 23.
        startSdkAuthProcess();
    }


    /**
     * 这里处理权限处理之后的逻辑
     *
     * @param context
     * @param authResult
     */
    private void handleSpeedUp(Context context, AuthResult authResult) {

        // Defaults stay empty or zero when the params are missing or are not a JSONObject. The
        // licence is read only when orderType is 1.
        String licence = "";
        String targetIp = "";
        String orderId = "";
        int orderType = 0;
        String phoneNumber = "";
        if (authResult != null && authResult.getParams() != null && (authResult.getParams() instanceof JSONObject)) {
            targetIp = ((JSONObject) authResult.getParams()).optString("targetIp");
            orderId = ((JSONObject) authResult.getParams()).optString("orderid");
            orderType = ((JSONObject) authResult.getParams()).optInt("orderType");
            phoneNumber = ((JSONObject) authResult.getParams()).optString("phoneNumber");
            if (1 == orderType) {
                licence = ((JSONObject) authResult.getParams()).optString("licence");
            }
        }

        AuthCallback ac = (AuthCallback) authResult.getCallback();

        // Requires either a cached pseudo code for the current IMSI or a non-empty phone number
        // from the params. Otherwise the callback gets "1044" and no request is sent.
        ProductInfo phoneBean = ProductInfoStore.getInstance().findByImsi(imsi);
        if (phoneBean != null && !TextUtils.isEmpty(phoneBean.getPseudoCode())
                || !TextUtils.isEmpty(phoneNumber)) {
            // new Handler() binds to the calling thread's Looper, which is why dispatching moves
            // tag 1 and 2 onto the main thread first. SpeedUpCallback uses it together with the
            // caller's AuthCallback.
            Handler handler = new Handler();
            CommReqManager.requestQosSpeedUp(context, imsi, targetIp, orderId,
                    licence, phoneNumber, orderType, new SpeedUpCallback(this, handler, ac));
        } else {
            Logger.log("qos speed up fail, the cache data is null");
            ac.onResult("1044", "手机伪码和手机号码不能同时为空");
        }

    }

    /**
     * 根据licence请求加速
     *
     * @param context
     * @param authResult
     */
    private void handleSpeedUpRequest(Context context, AuthResult authResult) {

        // Licence binding needs a licence, an order id and either the cached pseudo code for the
        // IMSI or a phone number. Params that are not a JSONObject give "1041".
        AuthCallback ac = (AuthCallback) authResult.getCallback();
        if (authResult != null && authResult.getParams() != null && authResult.getParams() instanceof JSONObject) {
            String licence = ((JSONObject) authResult.getParams()).optString("licence");
            String orderId = ((JSONObject) authResult.getParams()).optString("orderid");
            String phoneNumber = ((JSONObject) authResult.getParams()).optString("phoneNumber");
            ProductInfo phoneBean = ProductInfoStore.getInstance().findByImsi(imsi);
            // This is the same requirement as in handleSpeedUp, written as its negation: no pseudo
            // code and no phone number means "1044".
            if ((phoneBean == null || TextUtils.isEmpty(phoneBean.getPseudoCode())) && TextUtils.isEmpty(phoneNumber)) {
                Logger.log("qos speed up fail, the cache data is null");
                ac.onResult("1044", "手机伪码和手机号码不能同时为空");
                return;
            }
            Handler handler = new Handler();
            CommReqManager.requestBindLicence(context, imsi, licence, orderId, phoneNumber,
                    new LicenceSpeedUpCallback(this, handler, licence, ac));
        } else {
            ac.onResult("1041", "系统错误，错误信息：传入的参数有误");
        }
    }


    /**
     * 获取IMSI,判断IMSI、缓存，请求SDK授权
     *
     * @param context
     * @param authResult
     * @param tag
     */
    private void processAuthResult(Context context, AuthResult authResult, int tag) {

        // The IMSI is read again on each call, so a card change is seen on the next dispatch.
        imsi = PhoneInfoTools.getImsiCompat(context);

        Handler handler = null;
        // Thread id 1 is treated as the main thread. Only tag 0 on that thread gets a Handler,
        // which DispatchHandlerCallback uses when dispatchWithHandler sends message 0.
        if (tag == 0 && Thread.currentThread().getId() == 1) {
            handler = new Handler(new DispatchHandlerCallback(this));
        }

        // Without an IMSI the failure "1042" is reported on the main thread. From a background
        // thread this happens only when the context is an Activity; otherwise no result is
        // reported.
        if (TextUtils.isEmpty(imsi)) {
            if (Thread.currentThread().getId() == 1) {
                handleImsiFailure(tag, context, authResult);
            } else {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new ImsiFailureRunnable(this, tag, context, authResult));
                }
            }
        } else {

            //判断是否有缓存伪码的
            ProductInfo phoneBean = ProductInfoStore.getInstance().findByImsi(imsi);
            // A missing pseudo code is fetched first, and PseudoCodeCallback then resumes the
            // dispatch. When a pseudo code is already cached, the dispatch happens at once.
            if (phoneBean == null || TextUtils.isEmpty(phoneBean.getPseudoCode())) {
                fetchPseudoCode(context, authResult, tag, handler);

            } else {
                dispatchWithHandler(context, authResult, tag, handler);
            }
        }
    }

    /**
     * QoS entry (type 4): tag 1 speeds up, tag 2 binds a licence; the AuthResult carries the params
     * and the AuthCallback that gets the server's code.
     */
    public void authWithActivity(int tag, Activity activity, AuthResult authResult) {
        processAuthResult(activity, authResult, tag);
    }

    /**
     * 获取手机伪码
     *
     * @param context
     * @param authResult
     * @param type
     * @param handler
     */
    private void fetchPseudoCode(Context context, AuthResult authResult, int type, Handler handler) {
        Logger.log("getPhonePseudoCode,Thread.currentThread().getId():" + Thread.currentThread().getId());
        // Every argument needed to resume dispatchWithHandler travels inside PseudoCodeCallback,
        // so nothing is kept in fields between the request and its answer.
        CommReqManager.requestPNCode(sdkType, context, new PseudoCodeCallback(this, context, authResult, type, handler));
    }

    /**
     * 离开线程之后的分发处理
     *
     * @param context
     * @param authResult
     * @param tag
     * @param handler
     */
    final void dispatchWithHandler(Context context, AuthResult authResult, int tag, Handler handler) {
        // Tag 0 hands control to the handler created in processAuthResult. Tags 1 and 2 run
        // dispatchAuthResult on the main thread, directly or through runOnUiThread. If the call is
        // off the main thread and the context is not an Activity, nothing is dispatched.
        if (tag == 0) {
            handler.sendEmptyMessage(0);

        } else {
            if (Thread.currentThread().getId() == 1) {
                dispatchAuthResult(tag, context, authResult);
            } else {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new DispatchRunnable(this, tag, context, authResult));
                }
            }
        }
    }


    /**
     * 1、sdk 初始化
     *
     * @param context
     * @param cpid
     * @param appId
     * @param authKey
     * @param phoneNumber          手机号码
     * @param flag
     * @param statusChangeListener 状态变化回调
     */
    public void initAuth(Activity context, String cpid, String appId, String authKey, String phoneNumber, boolean flag, SdkStatusChangeListener statusChangeListener) {
        // A null activity keeps the context captured when the instance was created.
        if (context != null) {
            this.context = context;
        }

        if (authHandler == null) {
            // The instance is constructed only through getOrCreateInstance, so the lookup by this
            // type returns this object, and the handler is bound to it.
            authHandler = new AuthControlHandler(Looper.getMainLooper(), getExistingInstance(sdkType));
        }

        this.statusChangeListener = statusChangeListener;
        this.flag = flag;
        this.phoneNumber = phoneNumber;
        // The listener, flag and phone number are replaced on every call. The phone number is
        // later compared by checkImsiAndAuth for types 0 and 1.
        this.imsiChanged = false;

        // 初始化信息初始化
        ArrayList tempBeans = new ArrayList();
        ArrayList values = new ArrayList();

        // Keys and values are added in pairs at the same positions, which putValues relies on to
        // match them up.
        tempBeans.add("cpid");
        values.add(cpid);
        tempBeans.add("appid");
        values.add(appId);
        tempBeans.add("entrcy_key");
        values.add(authKey);
        tempBeans.add("cpu_type");
        values.add(PhoneInfoTools.getCpuAbi(sdkType));

        ConfigStore.getInstance().putValues(sdkType, tempBeans, values);

        // Type 3 skips the permission check. Other types check permissions with no activity, so a
        // missing permission opens EmptyActivity instead of a system prompt.
        if (sdkType == 3) {
            startSdkAuthProcess();
        } else {
            requestPermissions(null);
        }

    }

    /**
     * 7、操作订购页UI，返回订购结果
     *
     * @param context
     * @param orderType   0 订购，1 退订，2 激活，3 流量查询
     * @param res_code    订购结果  0 成功
     * @param phoneNumber 返回用户想要订购的手机号
     * @param idKey       激活结果ID_KEY值
     */
    public void reAuthWithOrderType(Context context, int orderType, int res_code, String phoneNumber, String idKey) {
        // Reports the order result first, then requires cpid, appid and the encrypt key stored by
        // initAuth. If any of them is empty, it returns without changing any state.
        Logger.info(logTag, "7、Operation order page UI,reAuthWithOrderType ---orderType=" + orderType + ", resCode=" + res_code +
                ", phoneNumber=" + phoneNumber + ", idKey=" + idKey + ",mSdkType=" + sdkType);
        Log.e("SDK_NEW_PROXY", "------------- AuthControl-----getInstance----------this.mNewProxyAuthControl = " + hashCode());
        EventReporter.reportOrderResult(sdkType, context, orderType, res_code, phoneNumber, idKey);
        boolean notInitialized = TextUtils.isEmpty(ConfigStore.getInstance().getCpid(sdkType)) ||
                TextUtils.isEmpty(ConfigStore.getInstance().getAppId(sdkType)) ||
                TextUtils.isEmpty(ConfigStore.getInstance().getEncryptKey(sdkType));
        if (notInitialized) {
            Logger.warn(logTag, "---reAuthWithOrderType:Please initialize SDK first");
            return;
        }

        // Any order result marks errorCode as 9995 before the type-specific handling, so
        // checkImsiAndAuth reports it on the next run.
        errorCode = 9995;
        String temp = "";
        switch (orderType) {

            case 0: {
                // A successful order stores the phone number in plain and encrypted form, and a
                // new id_key made as the MD5 of the number followed by the current time. It clears
                // the cached order and token so the next run fetches them again, and records the
                // current imsi field as imsi1.
                if (res_code == 0) {
                    //保存phonenumber,订购页获取的可订购信息数据已经失效
                    ArrayList tempBeans = new ArrayList();
                    ArrayList values = new ArrayList();
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        tempBeans.add("phoneNumNotEncry");
                        values.add(phoneNumber);
                        tempBeans.add("phoneNumEncry");
                        values.add(AuthControlUtils.getEncryptPhoneNumber(sdkType, context, phoneNumber));
                        tempBeans.add("id_key");
                        values.add(PhoneInfoTools.md5(phoneNumber + System.currentTimeMillis()));
                    }
                    tempBeans.add("flow_order");
                    values.add("");
                    tempBeans.add("flow_oreder_save_time");
                    values.add(String.valueOf(0));
                    tempBeans.add("token_info");
                    values.add("");
                    tempBeans.add("lastGetTokenTime");
                    values.add(String.valueOf(0));
                    tempBeans.add("imsi1");
                    values.add(imsi);
                    ConfigStore.getInstance().putValues(sdkType, tempBeans, values);
                    // Type 2 also clears its stored server addresses and ports, and type 5 clears
                    // its proxy address, port and key and sets service_info to 1. Other types keep
                    // their server data.
                    if (sdkType == 2) {
                        tempBeans = new ArrayList();
                        values = new ArrayList();
                        tempBeans.add("tcp_info");
                        values.add("");
                        tempBeans.add("http_info");
                        values.add("");

                        tempBeans.add("def_tcp_info");
                        values.add("");
                        tempBeans.add("def_http_info");
                        values.add("");

                        tempBeans.add("tcp_port");
                        values.add("");
                        tempBeans.add("http_port");
                        values.add("");
                        ServerStorage.getInstance().saveValues(tempBeans, values);

                    } else if (sdkType == 5) {
                        Logger.warn(logTag, "--TYPE_ORDER-mSdkType=" + sdkType);
                        tempBeans = new ArrayList();
                        values = new ArrayList();
                        tempBeans.add("proxy_ip");
                        values.add("");
                        tempBeans.add("proxy_port");
                        values.add("");
                        tempBeans.add("encryption_key");
                        values.add("");
                        tempBeans.add("service_info");
                        values.add(String.valueOf(1));
                        tempBeans.add("get_ip_address_time");
                        values.add(String.valueOf(0));
                        ProxyStorage.getInstance().saveValues(tempBeans, values);
                    }

                }

                // Only a successful result starts a new authorization run. Type 3 is excluded, and
                // a failed order just logs.
                temp = res_code == 0 ? "订购状态" : "订购";
                Logger.warn(logTag, "7.1、---reAuthWithOrderType:type=" + orderType + ",temp=" + temp);
                if (res_code == 0) {
                    authTime = System.currentTimeMillis();
                    if (sdkType != 3) {
                        startSdkAuthProcess();
                    }
                }

                break;
            }

            case 1: {
                // A successful unsubscribe differs from an order: it also clears the
                // orderable-province cache and the id_key, and stamps the flow order save time
                // with the current time instead of 0. It does not write imsi1 or set authTime.
                if (res_code == 0) {
                    ArrayList tempBeans = new ArrayList();
                    ArrayList values = new ArrayList();
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        tempBeans.add("phoneNumNotEncry");
                        values.add(phoneNumber);
                        tempBeans.add("phoneNumEncry");
                        values.add(AuthControlUtils.getEncryptPhoneNumber(sdkType, context, phoneNumber));
                    }

                    tempBeans.add("can_order_info");
                    values.add("");
                    tempBeans.add("can_order_info_save_time");
                    values.add(String.valueOf(0));
                    tempBeans.add("flow_order");
                    values.add("");
                    tempBeans.add("flow_oreder_save_time");
                    values.add(String.valueOf(System.currentTimeMillis()));
                    tempBeans.add("id_key");
                    values.add("");
                    tempBeans.add("token_info");
                    values.add("");
                    tempBeans.add("lastGetTokenTime");
                    values.add(String.valueOf(0));
                    ConfigStore.getInstance().putValues(sdkType, tempBeans, values);
                    if (sdkType == 2) {
                        tempBeans = new ArrayList();
                        values = new ArrayList();
                        tempBeans.add("tcp_info");
                        values.add("");
                        tempBeans.add("http_info");
                        values.add("");

                        tempBeans.add("def_tcp_info");
                        values.add("");
                        tempBeans.add("def_http_info");
                        values.add("");

                        tempBeans.add("tcp_port");
                        values.add("");
                        tempBeans.add("http_port");
                        values.add("");
                        ServerStorage.getInstance().saveValues(tempBeans, values);

                    } else if (sdkType == 5) {
                        Logger.warn(logTag, "--TYPE_UNORDER-mSdkType=" + sdkType);
                        tempBeans = new ArrayList();
                        values = new ArrayList();
                        tempBeans.add("proxy_ip");
                        values.add("");
                        tempBeans.add("proxy_port");
                        values.add("");
                        tempBeans.add("encryption_key");
                        values.add("");
                        tempBeans.add("service_info");
                        values.add(String.valueOf(1));
                        tempBeans.add("get_ip_address_time");
                        values.add(String.valueOf(0));
                        ProxyStorage.getInstance().saveValues(tempBeans, values);

                    }
                }

                temp = res_code == 0 ? "退订状态" : "退订";
                Logger.warn(logTag, "7.2---reAuthWithOrderType:type=" + orderType + ",temp=" + temp);
                if ((res_code == 0) && (sdkType != 3)) {
                    startSdkAuthProcess();
                }

                break;
            }


            case 2: {
                // A successful activation takes id_key from the caller unless it is empty or
                // "undefined", and it stores -1 as the flow order save time. The rest of the cache
                // clearing matches the order case.
                if (res_code == 0) {
                    ArrayList tempBeans = new ArrayList();
                    ArrayList values = new ArrayList();
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        tempBeans.add("phoneNumNotEncry");
                        values.add(phoneNumber);
                        tempBeans.add("phoneNumEncry");
                        values.add(AuthControlUtils.getEncryptPhoneNumber(sdkType, context, phoneNumber));
                    }

                    if (!TextUtils.isEmpty(idKey) && !"undefined".equals(idKey)) {
                        tempBeans.add("id_key");
                        values.add(idKey);
                    }

                    tempBeans.add("imsi1");
                    values.add(imsi);
                    tempBeans.add("can_order_info");
                    values.add("");
                    tempBeans.add("can_order_info_save_time");
                    values.add(String.valueOf(0));
                    tempBeans.add("flow_order");
                    values.add("");
                    tempBeans.add("flow_oreder_save_time");
                    values.add(String.valueOf(-1));
                    tempBeans.add("token_info");
                    values.add("");
                    tempBeans.add("lastGetTokenTime");
                    values.add(String.valueOf(0));
                    ConfigStore.getInstance().putValues(sdkType, tempBeans, values);
                    if (sdkType == 2) {
                        tempBeans = new ArrayList();
                        values = new ArrayList();
                        tempBeans.add("tcp_info");
                        values.add("");
                        tempBeans.add("http_info");
                        values.add("");

                        tempBeans.add("def_tcp_info");
                        values.add("");
                        tempBeans.add("def_http_info");
                        values.add("");

                        tempBeans.add("tcp_port");
                        values.add("");
                        tempBeans.add("http_port");
                        values.add("");
                        ServerStorage.getInstance().saveValues(tempBeans, values);

                    } else if (sdkType == 5) {
                        Logger.warn(logTag, "--TYPE_ACTIVE-mSdkType=" + sdkType);
                        tempBeans = new ArrayList();
                        values = new ArrayList();
                        tempBeans.add("proxy_ip");
                        values.add("");
                        tempBeans.add("proxy_port");
                        values.add("");
                        tempBeans.add("encryption_key");
                        values.add("");
                        tempBeans.add("service_info");
                        values.add(String.valueOf(1));
                        tempBeans.add("get_ip_address_time");
                        values.add(String.valueOf(0));
                        ProxyStorage.getInstance().saveValues(tempBeans, values);
                    }
                }

                temp = res_code == 0 ? "激活状态" : "激活";
                Logger.warn(logTag, "7.3---reAuthWithOrderType:type=" + orderType + ",temp=" + temp);
                if (res_code == 0) {
                    authTime = System.currentTimeMillis();
                    if (sdkType != 3) {
                        startSdkAuthProcess();
                    }
                }
                break;
            }


            // A flow query whose current web URL has no "timeout=" parameter only shows
            // FlowQueryView. With the parameter, a new run starts: the index is bumped and stored,
            // message 4101 is armed with the timeout, retries are reset, and the token check is
            // sent directly.
            case 3: {
                temp = "流量查询";
                Logger.warn(logTag, "7.4---reAuthWithOrderType:type=" + orderType + ",temp=" + temp + ",time=" + System.currentTimeMillis());
                if (WebViewUrlBuilder.currentUrl.indexOf("timeout=") == -1) {
                    FlowQueryView.show(sdkType);
                } else {
                    requestIndex += 1;
                    ConfigStore.getInstance().setRequestIndex(sdkType, requestIndex);
                    Message msg = new Message();
                    msg.what = 4101;
                    msg.obj = requestIndex;
                    authHandler.sendMessageDelayed(msg, timeout);
                    authTime = System.currentTimeMillis();
                    retryTimes = 0;
                    requestTokenAuth(requestIndex);
                }
                break;
            }

        }
    }

    /**
     * 获取H5Url失败时重试，3次以上则使用缓存数据或返回回调
     */
    final void requestH5UrlList(long index) {

        // Up to three retries, each posted after 1000 ms. After that, a stored URL list that
        // passes checkH5UrlList lets the run continue with checkImsiAndAuth. A missing, unparsable
        // or rejected list ends the run with 1024.
        if (retryTimes < 3) {
            retryTimes++;
            authHandler.postDelayed(new RetryH5UrlTask(this, index), retryDelay);
        } else {
            String reqH5UrlList = "";
            try {
                reqH5UrlList = ConfigStore.getInstance().getH5UrlList(sdkType);
                if (AuthControlUtils.checkH5UrlList(new JSONArray(reqH5UrlList))) {
                    Logger.info(logTag, "2---use history data reqH5UrlList=" + reqH5UrlList);
                    checkImsiAndAuth(index);
                    return;
                }

            } catch (Exception e) {
                // A parse failure of the stored list is only printed. It then falls through to the
                // 1024 notification below.
                e.printStackTrace();
            }


            Logger.info(logTag, "-----request H5Url failed 3 times,Notify user of get H5Url failed----");
            notifyStatusChange(index, 1024, "获取h5url地址失败");
        }
    }

    /**
     * 离开线程继续处理
     *
     * @param index
     */
    final void checkImsiAndAuth(long index) {

        String cacheImsi;


        // The stored errorCode and errorType are reported before branching, so every run records
        // the last status, or 9995 after an order result.
        imsi = PhoneInfoTools.getImsiCompat(context);
        Logger.debug(logTag, "----1、getImsi-----end----- imsi:=" + imsi);

        EventReporter.reportStatus(sdkType, context, errorCode, errorType);

        // Only a non-empty IMSI that is not the zero constant tested here is compared with the
        // stored one. Any other value goes to the branch that depends on the type.
        if (!TextUtils.isEmpty(imsi) && !imsi.equals("000000000000000")) {

            cacheImsi = ConfigStore.getInstance().getImsi(sdkType);
            // A different stored IMSI means a new card or the first start. A non-Unicom IMSI stops
            // with 1002. Otherwise the IMSI is stored, the token is cleared, and the flow falls
            // through to requestAuthWithCache(index, true).
            if (!imsi.equals(cacheImsi)) {
                Logger.debug(logTag, "---------Imsi ,change cards, or start for the first time-----------");

                if (!PhoneInfoTools.isUnicomOperator(imsi)) {
                    notifyStatusChange(index, 1002, "该手机号码非联通号码");
                    return;
                }

                ConfigStore.getInstance().setImsi(sdkType, imsi);
                //切换卡或者首次启动，需要清除缓存的token
                ConfigStore.getInstance().setTokenInfo(sdkType, "");
                ConfigStore.getInstance().setLastGetTokenTime(sdkType, 0L);
                //SDK_OPEN_VPN、SDK_SHADOWSOCKS_VPN记录切卡
                if (sdkType == 0 || sdkType == 1) {
                    imsiChanged = true;
                }

            } else if (!AuthControlUtils.isPhoneNumberCached(sdkType)) {
                requestAuthWithCache(index, false);
                return;

            } else if ((sdkType == 1 || sdkType == 0)
                    && !ConfigStore.getInstance().getPhoneNumber(sdkType).equals(phoneNumber)) {
                notifyStatusChange(index, 1050, "VPN账号的手机号码不是本机号码");
                return;
            } else {
                // Same card with a usable cached number: retries are reset and the token check
                // starts.
                retryTimes = 0;
                requestTokenAuth(index);
                return;
            }

        } else if (sdkType != 1 && sdkType != 0) {
            // Without a usable IMSI, types other than 0 and 1 go on with the cached phone number.
            // Types 0 and 1 fall through to requestAuthWithCache(index, true).
            if (!AuthControlUtils.isPhoneNumberCached(sdkType)) {
                requestAuthWithCache(index, false);
                return;
            } else {
                retryTimes = 0;
                requestTokenAuth(index);
                return;
            }
        }

        // Reached after a card change or a first start, and for types 0 and 1 without a usable
        // IMSI. The phone-number lookup then includes the flow order.
        requestAuthWithCache(index, true);
    }

    /**
     * Always returns true. The outcome arrives through PhoneNumberCallback, which carries the
     * index and withFlowOrder.
     */
    private boolean requestAuthWithCache(long index, boolean withFlowOrder) {
        PhoneNumberCallback callback = new PhoneNumberCallback(this, index, withFlowOrder);
        CommReqManager.requestPhoneNumByImsi(sdkType, context, callback);
        return true;
    }

    /**
     * Tags 1 and 2 answer through the request's own AuthCallback, and a null AuthResult gets no
     * answer. Other tags go straight to the listener with index 0, bypassing the index check in
     * notifyStatusChange, so initAuth must have set the listener.
     */
    final void handleImsiFailure(int tag, Context ctx, AuthResult authResult) {
        if (tag == 1 || tag == 2) {
            if (authResult != null) {
                ((AuthCallback) authResult.getCallback()).onResult("1042", "获取Imsi失败");
            }
        } else {
            statusChangeListener.onStatusChange(0L, Integer.parseInt("1042"), "获取Imsi失败");
        }
    }

    /**
     * 该省可订购信息缓存有效则直接通知，否则重新请求
     *
     * @param index
     */
    final void checkProvinceOrderCache(long index) {
        // The cache counts only if it is at most an hour old, non-empty and yields a package id.
        // Example: saved at time T and checked at T + 3,600,001 ms, it is stale. A save time reset
        // to 0 by an unsubscribe or activation is always stale.
        boolean cacheValid = true;
        long saveTime = ConfigStore.getInstance().getCanOrderInfoSaveTime(sdkType);
        if (System.currentTimeMillis() - saveTime > cacheTimeout) {
            Logger.debug(logTag, "---#Provincial Can Order Info cache over time----");
            cacheValid = false;
        }
        String currentCacheData = ConfigStore.getInstance().getCanOrderInfo(sdkType);
        if (TextUtils.isEmpty(currentCacheData)) {
            Logger.debug(logTag, "----#Provincial Can Order Info not cached----");
            cacheValid = false;
        } else if (TextUtils.isEmpty(AuthControlUtils.getPackageId(currentCacheData))) {
            Logger.info(logTag, "----#Provincial Can Order Info cached error----orderInfo=" + currentCacheData);
            cacheValid = false;
        }

        if (cacheValid) {
            Logger.info(logTag, "----#Provincial Can Order Info  = " + currentCacheData);
            notifyStatusChange(index, 1004, "无订购关系,该省可订购");
        } else {
            // A stale or unusable cache triggers a fresh query, and its answer is handled through
            // CanOrderInfoCallback with the same index.
            queryProvinceCanOrderInfo(index);
        }
    }

    /**
     * 请求该省可订购信息
     *
     * @param index
     */
    private void queryProvinceCanOrderInfo(long index) {
        // The callback keeps the run index, so a late answer from an older run is filtered out
        // when it reaches notifyStatusChange.
        CanOrderInfoCallback callback = new CanOrderInfoCallback(this, index);
        Logger.warn(logTag, "----------5、#getProvinceCanOrderInfo------------------------mSdkType=" + sdkType);

        CommReqManager.requestProvinceCanBeOrder(sdkType, context, callback);

    }

    /**
     * 获取登录token请求
     *
     * @param index
     */
    public void requestTokenAuth(long index) {

        // resultCode becomes 1012 and logs are uploaded for this type before the check. The
        // request uses the imsi field as last read, which may be null for types that reach here
        // without a usable IMSI.
        AuthResponseCallback callback = new AuthResponseCallback(this, index, this);
        resultCode = 1012;
        LogUploader.getInstance(context).upload(sdkType);
        CommReqManager.requestAuthCheck(sdkType, context, imsi, callback);
    }

    /**
     * 请求SDK授权
     *
     * @param index
     */
    void requestSdkAuth(long index) {

        // This is the first network step of a run for types other than 3 and 4. UrlListCallback
        // continues the chain, and a failure leads to requestH5UrlList.
        UrlListCallback callback = new UrlListCallback(this, index);
        CommReqManager.requestH5UrlList(sdkType, callback);
    }


    /**
     * 获取H5Url，有可用缓存时直接返回
     *
     * @param type      加速包请求还是加速请求
     * @param cpid      cpid
     * @param appid     appid
     * @param authKey   授权key
     * @param callback 回调
     */
    public void fetchH5Url(Context context, int type, final String cpid, final String appid, String authKey, final SdkResult callback) {

        // Uses the type parameter rather than this instance's sdkType, both for the cached phone
        // number and for the URL cache lookup.
        String phone = ConfigStore.getInstance().getPhoneNumber(type);
        JSONArray h5List = CommReqManager.loadCachedH5Urls(type, phone);
        // On a cache hit, the callback gets code 0 and the list as a JSON string, and no request
        // is made; callback may be null. On a miss, the callback is passed on unchanged.
        if (CommReqManager.isCacheValid(type, h5List)) {
            Logger.debug(logTag, "get url from cache.");
            if (callback != null) {
                callback.onResult(0, h5List.toString());
            }

        } else {

            CommReqManager.requestH5UrlListResult(context, type, phone, cpid, appid, callback);
        }
    }

    /**
     * 错误码处理
     */
    public void notifyStatusChange(long index, int status, String des) {

        Logger.info(logTag, "sendStatusChange,des:" + des);

        // Results from an earlier run are dropped. Status 9998 is also dropped, silently and
        // without being stored, so that code never reaches the listener.
        if (ConfigStore.getInstance().getRequestIndex(sdkType) != index) {
            Logger.warn(logTag, "mIndex!=index ,Not last request, return.");
            return;
        }

        if (status == 9998) {
            return;
        }

        // A delivered result stops the retry loops by setting retryTimes to 3, and the status and
        // description are kept in ConfigStore for this type.
        retryTimes = 3;
        errorCode = status;

        ConfigStore.getInstance().setStatusCode(sdkType, status);
        ConfigStore.getInstance().setStatusDes(sdkType, des);

        // For types other than 2 and 5 a delivered result ends the run: the timeouts are cancelled
        // and the index advances. Example: with index 7 stored, a status for 7 is delivered and
        // the index becomes 8, so a late status for 7 is dropped. Types 2 and 5 keep the index, so
        // later statuses from the same run still arrive.
        if (sdkType != 2 && sdkType != 5) {
            cancelTimeouts();
            requestIndex += 1;
            ConfigStore.getInstance().setRequestIndex(sdkType, requestIndex);

        }
        Logger.debug(logTag, "sendStatusChange,mSdkStatusChange:" + statusChangeListener);

        if (statusChangeListener != null) {
            Logger.info(logTag, "-------Notify upper layer sdk-------:" + "status=" + status + ",des=" + des);
            statusChangeListener.onStatusChange(index, status, des);
        }

    }


    /**
     * 发送重新加载网页的广播
     */
    public void sendReloadBroadcast() {
        Logger.info(logTag, "---handerReloadDialog send Broadcast reload_url=" + reloadUrl + ", Type=" + pageType);
        // Broadcasts the reload action with the current reloadUrl and pageType, sent through the
        // stored context, so both fields must be set before the call.
        Intent mIntent = new Intent();
        mIntent.setAction("com.unicom.xiaowo.inner.core.ui.reload.webview");
        mIntent.putExtra("url", reloadUrl);
        mIntent.putExtra("pageType", pageType);

        context.sendBroadcast(mIntent);
    }

    /**
     * 权限被拒绝
     */
    public void notifyPermissionDenied() {
        // The index is advanced and stored before notifying, so the index check in
        // notifyStatusChange passes for this new index. Any in-flight callbacks from the previous
        // run become stale.
        requestIndex += 1;
        Logger.warn(logTag, "mIndex:" + requestIndex);
        ConfigStore.getInstance().setRequestIndex(sdkType, requestIndex);
        notifyStatusChange(requestIndex, 1040, "访问电话状态权限或sd卡写权限被拒绝，到设置中开启");
    }


    /**
     * 获取调试模式
     *
     * @return 0（关闭），1（打开）
     */
    public int getDebugMode(Context context) {
        // Storage is initialised with the given context before reading, as in the constructor. The
        // value is the raw stored mode for this type.
        DebugModeSetter.init(StorageProvider.of(context));
        int debugMode = ConfigStore.getInstance().getDebugMode(sdkType);
        Logger.debug(logTag, "---------getDebugMode------------debugMode=" + debugMode);
        return debugMode;
    }

    /**
     * 设定调试模式
     *
     * @param debugMode 0（关闭），1（打开）
     */
    public void setDebugMode(Context context, int debugMode) {
        Logger.debug(logTag, "---------setDebugMode-----------debugMode=" + debugMode);
        DebugModeSetter.init(StorageProvider.of(context));
        ConfigStore.getInstance().setDebugMode(sdkType, debugMode);

        // Only 1 enables debug output; any other value disables it. The static debugEnabled flag
        // is shared by all instances, so the last call for any type wins.
        if (debugMode == 1) {
            debugController.setDebugEnabled(true);
            debugEnabled = true;
        } else {
            debugController.setDebugEnabled(false);
            debugEnabled = false;
        }
    }

    public int getSdkType() {
        return sdkType;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 外部启动SDK初始化入口
     *
     * @param type SDK类型
     */
    public void postStartMessage(int type) {

        // The handler is bound to the instance registered for the given type, which is this one
        // only when type equals sdkType. Message 4096 is then sent on the main looper.
        if (authHandler == null) {
            authHandler = new AuthControlHandler(Looper.getMainLooper(), getExistingInstance(type));
        }
        authHandler.sendEmptyMessage(4096);
    }

    /**
     * 启动SDK授权流程
     */
    public void startSdkAuthProcess() {

        Logger.debug(logTag, "---------startSdkAuthProcess-----time=" + System.currentTimeMillis());
        // Type 4 runs without a request index or timeout. It stores this type's init values in
        // ProductInfoStore under the current IMSI, creating the entry if needed, then dispatches with
        // tag 0. With no IMSI, nothing is cached.
        if (sdkType == 4) {
            // 缓存当前imsi对应的配置信息
            imsi = PhoneInfoTools.getImsiCompat(context);
            if (!TextUtils.isEmpty(imsi)) {
                ProductInfo phoneBean = ProductInfoStore.getInstance().findByImsi(imsi);
                if (phoneBean == null) {
                    phoneBean = new ProductInfo();
                }
                phoneBean.setImsi(imsi);
                phoneBean.setCpid(ConfigStore.getInstance().getCpid(sdkType));
                phoneBean.setAppId(ConfigStore.getInstance().getAppId(sdkType));
                phoneBean.setEncryptKey(ConfigStore.getInstance().getEncryptKey(sdkType));
                phoneBean.setCpuType(ConfigStore.getInstance().getCpuType(sdkType));
                ProductInfoStore.getInstance().put(phoneBean);
            }

            processAuthResult(context, null, 0);

        } else {

            // Every non-type-4 run takes a new index and resets resultCode and the retry counter.
            // It then arms message 4100 carrying that index after timeout ms (3,000 for type 3,
            // 120,000 otherwise), so authHandler must already exist.
            requestIndex += 1;
            ConfigStore.getInstance().setRequestIndex(sdkType, requestIndex);
            resultCode = 1003;

            retryTimes = 0;
            if (sdkType != 4) {
                Message msg = new Message();
                msg.what = 4100;
                msg.obj = requestIndex;
                authHandler.sendMessageDelayed(msg, timeout);
            }
            // Type 3 sends the H5 URL request, with AuthResultRelay receiving the answer, and runs
            // checkImsiAndAuth at once without waiting for it. Other types wait for the URL list
            // through requestSdkAuth.
            if (sdkType == 3) {
                CommReqManager.requestH5UrlListResult(context, sdkType, phoneNumber, ConfigStore.getInstance().getCpid(sdkType)
                        , ConfigStore.getInstance().getAppId(sdkType), new AuthResultRelay(this));
                checkImsiAndAuth(requestIndex);
            } else {
                requestSdkAuth(requestIndex);
            }
        }
    }

    /**
     * 获取状态码
     *
     * @return
     */
    public int getResultCode() {
        // Returns the last progress marker: 9990, 1003 or 1012, as set by cancelTimeouts,
        // startSdkAuthProcess and requestTokenAuth.
        return resultCode;
    }

}
