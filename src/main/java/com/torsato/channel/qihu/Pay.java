/*
 * Runs a channel payment. pay() stores the order, merges role data into RoleInfoUtil and reads
 * token values from the server message. startPay then builds an intent for ContainerActivity with
 * order, app and role extras and hands it to Matrix.invokeActivity. The SDK answers through
 * payCallback, whose error_code selects the success, cancel or failure report sent to the TorsaTo
 * pay listener. All state lives in this singleton's fields, so only one order is tracked at a
 * time, and a new pay() call overwrites the previous order's data before that order's callback
 * arrives.
 */
package com.torsato.channel.qihu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.torsato.TorsaTo;
import com.torsato.base.IPayBase;
import com.torsato.bean.OrderInfo;
import com.torsato.bean.RoleInfo;
import com.torsato.error.ErrorUtils;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;

public class Pay implements IPayBase {
    public static String logTag = Sdk.namePrefix + "pay";

    /**
     * Holds the activity from the latest pay() call, which is used to read the package label and
     * to launch the pay screen.
     */
    private Activity activity = null;

    private String appName = "";
    /**
     * tokenId and orderToken keep the previous order's values when the next order has an empty
     * server message, because pay() only assigns them when a message is present.
     */
    private String tokenId = "";
    private String orderToken = "";

    /**
     * When this is null or empty, getOrderId falls back to the CP order id, but paySuccess still
     * reports this field as it is.
     */
    private String sdkOrderId;

    private OrderInfo orderInfo;

    private static volatile Pay instance;

    private Pay() {
    }

    public static Pay getInstance() {
        if (instance == null) {
            synchronized (Pay.class) {
                if (instance == null) {
                    instance = new Pay();
                }
            }
        }
        return instance;
    }


    /**
     * Parses the SDK's JSON reply. An error_code of -1 reports failure, 1 reports a cancel
     * followed by a failure, and 0 reports success. Any other code reports nothing to the
     * listener.
     */
    protected IDispatcherCallback payCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d(logTag, "mPayCallback, data is " + data);
            try {
                JSONObject jo = new JSONObject(data);
                switch (jo.getInt("error_code")) {
                    case -1:
                        payFailed("支付失败");
                        break;
                    case 1:
                        payCancel();
                        payFailed("支付失败");
                        break;
                    case 0:
                        paySuccess();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Malformed JSON or a missing or non-numeric error_code ends up here and is only
                // logged, so the listener hears nothing.
                ErrorUtils.printExceptionInfo(e);
            }
        }
    };

    protected void startPay(boolean screenOrientation) {
        Intent intent = createPayIntent(screenOrientation);
        intent.putExtra("function_code", 1025);
        Matrix.invokeActivity(this.activity, intent, this.payCallback);
    }

    protected Intent createPayIntent(boolean screenOrientation) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", screenOrientation);
        bundle.putString("qihoo_user_id", TorsaTo.getInstance().getUserInfo().getUid());
        // If getAmount returns a fractional value, the cast drops the fraction, so 9.99 is sent as
        // "9".
        bundle.putString("amount", String.valueOf((int) orderInfo.getAmount()));
        bundle.putInt("EXCHANGE_RATE", 10);
        bundle.putString("product_name", orderInfo.getGoodsDesc());
        bundle.putString("product_id", orderInfo.getGoodsId());
        bundle.putString("notify_uri", orderInfo.getCallbackUrl());
        PackageManager manager;
        ApplicationInfo info = null;
        // If the package lookup fails, appName keeps whatever it held before: empty on first use,
        // otherwise the earlier label.
        try {
            manager = this.activity.getApplication().getPackageManager();
            info = manager.getApplicationInfo(activity.getPackageName(), 0);
            appName = (String) manager.getApplicationLabel(info);
            Log.d(logTag, appName);
        } catch (PackageManager.NameNotFoundException pe) {
            Log.e(logTag, pe.toString());
        }
        bundle.putString("app_name", appName);
        bundle.putString("app_user_name", RoleInfoUtil.getRoleName());
        bundle.putString("app_user_id", RoleInfoUtil.getRoleId());
        bundle.putString("app_ext_1", "");
        bundle.putString("app_ext_2", "");
        bundle.putString("app_order_id", getOrderId());
        bundle.putInt("function_code", 1025);
        bundle.putInt("PRODUCT_COUNT", orderInfo.getCount());
        bundle.putString("SERVER_ID", RoleInfoUtil.getServerId());
        bundle.putString("SERVER_NAME", RoleInfoUtil.getServerName());
        bundle.putString("ROLE_ID", RoleInfoUtil.getRoleId());
        bundle.putString("ROLE_NAME", RoleInfoUtil.getRoleName());
        // Level and balance default to 0 when the stored string is not an integer. For example,
        // "12" gives 12, but "Lv12" or null gives 0, because parseInt throws NumberFormatException
        // for both.
        int iRoleGrade = 0;
        try {
            iRoleGrade = Integer.parseInt(RoleInfoUtil.getRoleLevel());
        } catch (NumberFormatException ie) {
        }
        int iRoleBalance = 0;
        try {
            iRoleBalance = Integer.parseInt(RoleInfoUtil.getRoleBalance());
        } catch (NumberFormatException ie) {
        }
        bundle.putInt("ROLE_GRADE", iRoleGrade); //这里需要整形数据
        bundle.putInt("ROLE_BALANCE", iRoleBalance);// 同上类型需要整形
        bundle.putString("ROLE_VIP", RoleInfoUtil.getVipLevel());
        bundle.putString("ROLE_USERPARTY", RoleInfoUtil.getPartyName());
        // The bundle's extras are copied onto an intent that targets ContainerActivity, and the
        // two token values are added to the intent directly.
        Intent newIntent = new Intent(this.activity, ContainerActivity.class);
        newIntent.putExtras(bundle);
        newIntent.putExtra("token_id", tokenId);
        newIntent.putExtra("order_token", orderToken);
        return newIntent;
    }

    @Override
    public String getChannelPayParams() {
        return null;
    }

    /**
     * Prefers the SDK order id and uses the CP order id when it is null or empty. If no order has
     * been set and sdkOrderId is empty, the orderInfo dereference throws a NullPointerException.
     */
    public String getOrderId() {
        return TextUtils.isEmpty(sdkOrderId) ? orderInfo.getCpOrderId() : sdkOrderId;
    }

    @Override
    public void pay(Activity activity, OrderInfo orderInfo, RoleInfo roleInfo) {
        Log.d(logTag, "pay");
        if (orderInfo == null) {
            // An earlier order is dropped, so the failure is not reported against its id.
            this.orderInfo = null;
            payFailed("没有订单信息");
            return;
        }
        // These fields are set before updateRoleInfo and startPay run, because createPayIntent and
        // the result callbacks read them.
        this.sdkOrderId = orderInfo.getSdkOrderId();
        this.orderInfo = orderInfo;
        this.activity = activity;
        updateRoleInfo(roleInfo);
        try {
            String message = orderInfo.getServerMessage();
            if (!TextUtils.isEmpty(message)) {
                JSONObject jsonServerReturn = new JSONObject(message);
                if (jsonServerReturn != null) {
                    tokenId = jsonServerReturn.optString("token_id");
                    orderToken = jsonServerReturn.optString("order_token");
                }
            }
            startPay(TorsaTo.getInstance().isLandScape().booleanValue());
        } catch (Exception e) {
            // An exception from parsing the server message or from launching the pay screen is
            // only logged, so no failure reaches the listener.
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * For error_code 1 this runs before payFailed, so the listener receives both onCancel and
     * onFailed for the same order.
     */
    public void payCancel() {
        Log.d(logTag, "payCancel");
        if (TorsaTo.getInstance().getPayListener() != null) {
            TorsaTo.getInstance().getPayListener().onCancel(orderInfo.getCpOrderId());
        }
    }

    public void payFailed(String msg) {
        Log.e(logTag, "payFailed msg:" + msg);
        if (TorsaTo.getInstance().getPayListener() != null) {
            // no order may have been set yet when pay() is called without order info
            String cpOrderId = orderInfo == null ? "" : orderInfo.getCpOrderId();
            TorsaTo.getInstance().getPayListener().onFailed(cpOrderId, msg);
        }
    }

    public void paySuccess() {
        Log.d(logTag, "paySuccess");
        if (TorsaTo.getInstance().getPayListener() != null) {
            // sdkOrderId is passed unchanged, so the listener may get null or empty here even when
            // the intent carried the CP order id.
            TorsaTo.getInstance().getPayListener().onSuccess(sdkOrderId, orderInfo.getCpOrderId(), orderInfo.getExtraParams());
        }
    }

    /**
     * Copies the server, role, level and VIP fields from the caller's role onto the role held by
     * RoleInfoUtil. Balance and party name are not copied, so the intent sends their earlier
     * values. Nothing happens when RoleInfoUtil holds no role, and a null roleInfo throws an
     * exception that is only logged.
     */
    private void updateRoleInfo(RoleInfo roleInfo) {
        try {
            RoleInfo tmpRoleInfo = RoleInfoUtil.getRoleInfo();
            if (tmpRoleInfo != null) {
                tmpRoleInfo.setServerId(roleInfo.getServerId());
                tmpRoleInfo.setServerName(roleInfo.getServerName());
                tmpRoleInfo.setRoleId(roleInfo.getRoleId());
                tmpRoleInfo.setRoleName(roleInfo.getRoleName());
                tmpRoleInfo.setRoleLevel(roleInfo.getRoleLevel());
                tmpRoleInfo.setVipLevel(roleInfo.getVipLevel());
                RoleInfoUtil.setRoleInfo(tmpRoleInfo);
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }
}
