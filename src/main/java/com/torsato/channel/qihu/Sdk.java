/*
 * Adapts the channel's Matrix SDK to the ISdkBase interface as a lazily built singleton. init
 * stores the Activity and registers matrixCallBack, whose function codes then lead to initSuccess,
 * initFailed or the switch-account screen. exit opens the channel's quit screen, and exitCallback
 * turns its result into exitSuccess or nothing. Results reach the game through the listeners
 * TorsaTo holds, and account outcomes are handed to the User singleton, which builds its tag from
 * the same prefix. The activity field is set only in init, so init must run before exit or a
 * switch request, since both launch intents from it.
 */
package com.torsato.channel.qihu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torsato.TorsaTo;
import com.torsato.base.ISdkBase;
import com.torsato.bean.UserInfo;
import com.torsato.error.ErrorUtils;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import org.json.JSONObject;

/**
 * @ClassName Sdk
 * @Description 360渠道Sdk类，单例，管理通道Sdk的初始化和其它扩展功能
 */
public class Sdk implements ISdkBase {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile Sdk instance = null;
    public static String namePrefix;

    static {
        // Runs once at class load, so TorsaTo must already report its channel name at that point.
        // User builds its tag from this prefix too.
        namePrefix = "torsato." + TorsaTo.getInstance().getCcn() + ".";
    }

    /**
     * tag for Log
     */
    public String tag = namePrefix + "sdk";
    /**
     * 用户信息
     */
    UserInfo userInfo = null;
    /**
     * 渠道使用的Activity
     */
    Activity activity = null;

    ///////////////////可做为部分参考参数使用///////////////////////

    /**
     * 渠道的令牌信息
     */
    protected String accessToken = null;
    /**
     * 渠道是否具有退出界面 !!! 根据渠道接入情况设置
     */
    private boolean channelHasExitDialog = true;

    /**
     * Registered with Matrix in init. Code 258 opens the switch-account screen and 2091 reports
     * init success. Every other code goes to initFailed with its params, so code 5 with params "x"
     * gives the message "functionCode:5,functionParams:x".
     */
    protected CPCallBackMgr.MatrixCallBack matrixCallBack = new CPCallBackMgr.MatrixCallBack() {
        @Override
        public void execute(Context context, int functionCode, String functionParams) {
            switch (functionCode) {
                case 258:
                    // 切换账号
                    doSdkSwitchAccount(TorsaTo.getInstance().isLandScape());
                    break;
                case 2091:
                    // 初始化成功
                    initSuccess();
                    break;
                default:
                    initFailed("functionCode:" + functionCode + ",functionParams:" + functionParams);
                    break;
            }
        }
    };

    /**
     * Receives the switch-account screen's result. A JSON object without errno is a cancel and
     * goes to User.loginCancel. Null data does nothing. Any other data, even text that isn't JSON,
     * reaches switchAccountSuccess with an empty uid and name, and with a null token when
     * data.access_token can't be read.
     */
    private IDispatcherCallback switchAccountCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            if (isLoginCancelled(data)) {
                User.getInstance().loginCancel();
            } else if (data != null) {
                userInfo = TorsaTo.getInstance().getUserInfo();
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }
                accessToken = parseAccessToken(data);
                User.getInstance().switchAccountSuccess(activity, "", "", accessToken);
            }
        }
    };


    private IDispatcherCallback exitCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            Log.d(tag, "onFinished:" + data);

            // A result that can't be parsed as JSON is only printed by the catch, and neither exit
            // listener is called.
            try {
                JSONObject jsonRes = new JSONObject(data);
                Log.d(tag, jsonRes.toString());
                // which 为 0 时不退出，其它值都按退出成功处理
                int which = jsonRes.optInt("which", -1);
                Log.d(tag,"" + which);
                switch (which) {
                    case 0:
                        break;
                    default:
                        exitSuccess();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * A JSON object with no errno key (optInt falls back to -1) counts as a cancel, and so does an
     * explicit errno of -1. Null or non-JSON input returns false, so callers go on to their
     * non-cancel path.
     */
    private boolean isLoginCancelled(String res) {
        try {
            final JSONObject jsonRes = new JSONObject(res);
            int error_code = jsonRes.optInt("errno", -1);
            if (error_code == -1) {
                Log.d(tag, "channel cancel login");
                return true;

            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 解析登陆accessToken
     * @param data
     * @return
     */
    private String parseAccessToken(String data) {
        // Stays null when the text isn't JSON or lacks data or data.access_token, because
        // getJSONObject and getString throw and the catch leaves ret untouched.
        String ret = null;
        try {
            JSONObject jsonRes = new JSONObject(data);
            JSONObject jsonResData = jsonRes.getJSONObject("data");
            ret = jsonResData.getString("access_token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * function_code 258 is the same switch-account code that matrixCallBack handles. activity must
     * already have been set by init, because the intent is built from it.
     */
    private Intent buildSwitchAccountIntent(boolean isLandScape) {
        final Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("function_code", 258);
        intent.putExtra("show_autologin_switch", true);
        intent.putExtra("login_show_close_icon", true);
        intent.putExtra("support_offline", false);
        intent.putExtra("hide_wellcom", false);
        return intent;
    }

    /**
     * 私有构造方法，防止外部类实例化
     */
    private Sdk() {
    }

    /**
     * 获取单例
     */
    public static Sdk getInstance() {
        // The outer unsynchronized test skips the lock once the instance exists. The inner test
        // stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (Sdk.class) {
                if (instance == null) {
                    instance = new Sdk();
                }
            }
        }
        return instance;
    }

    /*
     * SDK退出
     */
    protected void doSdkQuit(boolean isLandScape) {
        Log.d(tag, "doSdkQuit");

        // The quit screen's extras travel in a Bundle, and its result returns through
        // exitCallback.
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putInt("function_code", 2050);

        bundle.putString("ui_background_pictrue", "");

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(activity, intent, exitCallback);
    }


    /******************************** 通道所有的操作函数**************/
    /**
     * 执行游戏账号切换界面，返回切换账号令牌信息
     */
    protected void doSdkSwitchAccount(boolean isLandScape) {
        Log.d(tag, "doSdkSwitchAccount");

        Intent intent = buildSwitchAccountIntent(isLandScape);
        Matrix.invokeActivity(activity, intent, switchAccountCallback);
    }

    /**
     * 通道退出
     */
    @Override
    public void exit(Activity activity) {
        Log.d(tag, "exit");
        try {
            // Orientation is read from TorsaTo at call time. The activity argument is not used;
            // the screen starts from the one stored by init.
            doSdkQuit(TorsaTo.getInstance().isLandScape());
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * 退出失败
     *
     * @param msg
     */
    public void exitFailed(String msg) {
        Log.e(tag, "exitFailed msg:" + msg);

        if (TorsaTo.getInstance().getExitListener() != null) {
            TorsaTo.getInstance().getExitListener().onFailed(msg);
        }
    }

    /**
     * 退出成功
     */
    public void exitSuccess() {
        Log.d(tag, "exitSuccess");

        // The exitServer role event is sent only when TorsaTo holds a logged-in user. It runs
        // through User's activity, which login must have set.
        if (TorsaTo.getInstance().getUserInfo() != null) {
            User.getInstance().doSdkGetUserInfoByCP("exitServer");
        }

        if (TorsaTo.getInstance().getExitListener() != null) {
            TorsaTo.getInstance().getExitListener().onSuccess();
        }
    }

    /**
     * 功能描述:得到通道的版本号
     *
     * @ return version:String 版本号串
     */
    @Override
    public String getChannelVersion() {
        return "2.1.8_690";
    }

    /**
     * 功能描述: 通道SDK初始化
     *
     * @ param activity:Activity 上下文环境
     */
    @Override
    public void init(Activity activity) {
        Log.d(tag, "init");
        try {
            this.activity = activity;
            Matrix.setFloatWindowPosition(1);
            // If Matrix throws here, the exception is printed and no init listener is called, so
            // the game sees neither success nor failure.
            Matrix.setActivity(activity, this.matrixCallBack, false);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * 初始化失败
     *
     * @param msg
     */
    public void initFailed(String msg) {
        Log.e(tag, "initFailed msg:" + msg);

        if (TorsaTo.getInstance().getInitListener() != null) {
            TorsaTo.getInstance().getInitListener().onFailed(msg);
        }
    }

    /**
     * 初始化成功
     */
    public void initSuccess() {
        Log.d(tag, "initSuccess");

        if (TorsaTo.getInstance().getInitListener() != null) {
            TorsaTo.getInstance().getInitListener().onSuccess();
        }
    }

    @Override
    public boolean callExtendApi(Activity activity, int what) {
        // Only what == 1 is handled, by opening the floating window. Any other value returns
        // false, so the caller knows nothing ran.
        boolean handled = true;
        switch (what) {
            case 1:
                // 显示悬浮窗
                Matrix.openFloatWindow(activity);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * 功能描述:是否接入了渠道退出界面
     *
     * @return true 接入了通道退出界面，false 没有接入通道退出界面
     */
    @Override
    public boolean isChannelHasExitDialog() {
        // The field is private and assigned only at its declaration, so this always returns true.
        return channelHasExitDialog;
    }
}
