/*
 * Drives the channel's login, logout and role reporting through Matrix for the IUserBase
 * interface, as a lazily built singleton. login stores the Activity and opens the login screen.
 * loginCallback sorts the result into cancel, failure or success, and success builds a UserInfo
 * and passes it to TorsaTo.huLogin with the login listener. Sdk reuses loginCancel,
 * switchAccountSuccess and doSdkGetUserInfoByCP, so login must have set activity before roles are
 * reported or an exit sends its role event. submitRoleInfo stores the role in RoleInfoUtil, then
 * queues a UI-thread task that reads those values into Matrix.statEventInfo.
 */
package com.torsato.channel.qihu;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.torsato.TorsaTo;
import com.torsato.base.IUserBase;
import com.torsato.bean.RoleInfo;
import com.torsato.bean.UserInfo;
import com.torsato.error.ErrorUtils;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * @ClassName User
 * @Description 360渠道登录、注销、提交用户信息类，单例，管理通道Sdk的用户登录、注销、提交角色信息接口
 */
public class User implements IUserBase {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile User instance = null;
    /**
     * 角色视图进入服务器
     */
    public static final int ROLE_ENTER_SERVER = 1;
    /**
     * 角色视图创建角色
     */
    public static final int ROLE_CREATE = 2;
    /**
     * 角色视图等级升级
     */
    public static final int ROLE_LEVEL_UP = 3;
    /**
     * tag for Log
     */
    public String tag = Sdk.namePrefix + "user";
    /**
     * 用户信息
     */
    private UserInfo userInfo = null;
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
     * A result that is not a cancel counts as success when it carries a token. Without one (an
     * error code, null or unparseable data) loginFailed gets the result.
     */
    private IDispatcherCallback loginCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            // Example: {} has no errno and is a cancel. {"errno":0,"data":{"access_token":"t"}}
            // leads to loginSuccess with token t. {"errno":0} or null data leads to loginFailed,
            // with that raw text as the message.
            if (isLoginCancelled(data)) {
                loginCancel();
            } else {
                accessToken = parseAccessToken(data);
                if (accessToken == null) {
                    loginFailed(data);
                } else {
                    loginSuccess(activity, "", "", accessToken);
                }
            }
        }
    };

    /**
     * Same rule as the copy in Sdk: a missing errno means cancel. Null or non-JSON input returns
     * false, so loginCallback goes on to parse a token.
     */
    private boolean isLoginCancelled(String res) {
        try {
            final JSONObject jsonRes = new JSONObject(res);
            int error_code = jsonRes.optInt("errno", -1);
            if (error_code == -1) {
                return true;

            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * 私有构造方法，防止外部类实例化
     */
    private User() {

    }

    /**
     * Only function_code 265 is set. Unlike the login intent, it names no target class and goes to
     * Matrix.execute as it is.
     */
    private Intent buildLogoutIntent() {
        Intent intent = new Intent();
        intent.putExtra("function_code", 265);
        return intent;
    }

    /**
     * function_code 257 selects the login screen. Orientation comes from the caller, and activity
     * must have been set by login just before.
     */
    private Intent buildLoginIntent(boolean isLandScape) {
        final Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("function_code", 257);
        intent.putExtra("login_show_close_icon", true);
        intent.putExtra("support_offline", false);
        intent.putExtra("show_autologin_switch", true);
        intent.putExtra("hide_wellcom", true);
        intent.putExtra("autologin_noui", false);
        intent.putExtra("show_dlg_on_failed_autologin", false);
        return intent;
    }

    /**
     * 解析登陆accessToken
     * @param data
     * @return
     */
    private String parseAccessToken(String data) {
        // Null when the payload lacks data.access_token; the login then fails.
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
     * 获取单例
     */
    public static User getInstance() {
        // The outer test avoids locking once built. The inner test stops two threads that both saw
        // null from each creating an instance.
        if (instance == null) {
            synchronized (User.class) {
                if (instance == null) {
                    instance = new User();
                }
            }
        }
        return instance;
    }

    /**
     * 注销SDK方法
     */
    protected void doSdkLogout() {
        // Logout acts only after loginSuccess or switchAccountSuccess has set userInfo; before
        // that it does nothing and no logout listener fires. Any result counts as success, and
        // userInfo is never cleared, so a later logout runs again.
        if (userInfo != null) {
            Intent intent = buildLogoutIntent();
            Matrix.execute(activity, intent, new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    logoutSuccess();
                }
            });
        }
    }

    /***
     *开启登陆界面
     */
    protected void doSdkLogin(boolean isLandScape) {
        Intent intent = buildLoginIntent(isLandScape);

        // The screen's result returns through loginCallback.
        Matrix.execute(activity, intent, loginCallback);
    }

    /*
     * 在UI线程上报当前角色信息，type 为事件类型
     */
    public void doSdkGetUserInfoByCP(final String type) {
        Log.d(tag, "doSdkGetUserInfoByCP type:" + type);
        // Needs the activity set by login. If it is null, runOnUiThread throws here before
        // anything is queued.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // The map is filled when the task runs on the UI thread, so it holds what
                // RoleInfoUtil holds then, not what it held when the task was queued.
                HashMap<String, Object> extData = new HashMap<String, Object>();
                extData.put("type", type);
                extData.put("zoneid", RoleInfoUtil.getServerId());
                extData.put("zonename", RoleInfoUtil.getServerName());
                extData.put("roleid", RoleInfoUtil.getRoleId());
                extData.put("rolename", RoleInfoUtil.getRoleName());
                extData.put("professionid", RoleInfoUtil.getProfessionId());
                extData.put("profession", RoleInfoUtil.getProfession());
                extData.put("gender", RoleInfoUtil.getGameRoleGender());
                // Fields with no source in RoleInfo are sent as the fixed string "无".
                extData.put("professionroleid", "无");
                extData.put("professionrolename", "无");
                extData.put("rolelevel", RoleInfoUtil.getRoleLevel());
                try {
                    // Power is sent as a number when its string parses, so "1200" becomes 1200. An
                    // empty or non-numeric value such as "12k" makes parseInt throw, and the fixed
                    // string is sent in its place.
                    extData.put("power", Integer.parseInt(RoleInfoUtil.getGameRolePower()));
                } catch (Exception e) {
                    extData.put("power", "无帮派");
                }
                extData.put("vip", RoleInfoUtil.getVipLevel());
                extData.put("partyid", RoleInfoUtil.getPartyId());
                extData.put("partyname", RoleInfoUtil.getPartyName());
                extData.put("partyroleid", RoleInfoUtil.getPartyRoleId());
                extData.put("partyrolename", RoleInfoUtil.getPartyRoleName());
                extData.put("friendlist", RoleInfoUtil.getFriendlist());
                extData.put("ranking", "无");
                Matrix.statEventInfo(activity.getApplicationContext(), extData);
                Log.d(tag, "doSdkGetUserInfoByCP finish");
            }
        });

    }
    /**
     * 渠道登录参数
     *
     * @return 始终为 null
     */
    @Override
    public String getChannelLoginParams() {
        return null;
    }

    /**
     * 登录
     *
     * @ param activity
     */
    @Override
    public void login(Activity activity) {
        Log.d(tag, "login");
        try {
            // Stored before the screen opens because buildLoginIntent, loginCallback and
            // doSdkGetUserInfoByCP all read this field.
            this.activity = activity;
            doSdkLogin(TorsaTo.getInstance().isLandScape());
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * 登陆取消
     */
    public void loginCancel() {
        Log.d(tag, "loginCancel");

        if (TorsaTo.getInstance().getLoginListener() != null) {
            TorsaTo.getInstance().getLoginListener().onCancel();
        }
    }

    /**
     * 登陆失败
     *
     * @param msg
     */
    public void loginFailed(String msg) {
        Log.e(tag, "loginFailed msg:" + msg);

        if (TorsaTo.getInstance().getLoginListener() != null) {
            TorsaTo.getInstance().getLoginListener().onFailed(msg);
        }
    }

    /**
     * 登陆成功
     *
     * @param activity
     * @param userId
     * @param userName
     * @param token
     */
    public void loginSuccess(Activity activity, String userId, String userName, String token) {
        Log.d(tag, "loginSuccess");

        // Replaces any earlier UserInfo. From loginCallback, uid and name arrive empty, so the
        // token is the only account data here.
        userInfo = new UserInfo();
        userInfo.setUid(userId);
        userInfo.setUsername(userName);
        userInfo.setToken(token);

        // Without a login listener, huLogin is skipped, but userInfo is already set, so a later
        // logout will still act on it.
        if (TorsaTo.getInstance().getLoginListener() != null) {
            TorsaTo.huLogin(activity, userInfo, TorsaTo.getInstance().getLoginListener());
        }
    }

    /**
     * 退出登录
     *
     * @param activity
     */
    @Override
    public void logout(Activity activity) {
        Log.d(tag, "logout");
        try {
            // If Matrix throws, the exception is printed and no logout listener is told.
            doSdkLogout();
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }


    /**
     * 注销失败
     *
     * @param msg
     */
    public void logoutFailed(String msg) {
        Log.e(tag, "logoutFailed msg:" + msg);

        if (TorsaTo.getInstance().getLogoutListener() != null) {
            TorsaTo.getInstance().getLogoutListener().onFailed(msg);
        }
    }

    /**
     * 注销成功
     */
    public void logoutSuccess() {
        Log.d(tag, "logoutSuccess");

        if (TorsaTo.getInstance().getLogoutListener() != null) {
            TorsaTo.getInstance().getLogoutListener().onSuccess();
        }
    }

    /**
     * 功能描述: 提交角色信息
     *
     * @ param activity:Activity 上下文环境
     * @ param info :RoleInfo 游戏设置的角色信息
     * @ param roleType :type 需要提交角色信息的类型 1 - 进入游戏；2-创建角色；其它-升级
     */
    @Override
    public void submitRoleInfo(Activity activity, RoleInfo info, int roleType) {
        Log.d(tag, "submitRoleInfo");
        try {
            // Must run first because the queued task reads RoleInfoUtil only when it runs.
            RoleInfoUtil.setRoleInfo(info);
            // 2 maps to createRole and 1 to enterServer. Every other value, ROLE_LEVEL_UP or any
            // other such as 0 or 9, maps to levelUp.
            if (roleType == ROLE_CREATE) {
                // 创建角色
                doSdkGetUserInfoByCP("createRole");
            } else if (roleType == ROLE_ENTER_SERVER) {
                // 进入游戏
                doSdkGetUserInfoByCP("enterServer");
            } else {
                // 升级
                doSdkGetUserInfoByCP("levelUp");
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * 切换账号取消
     */
    public void switchAccountCancel() {
        Log.d(tag, "switchAccountCancel");

        if (TorsaTo.getInstance().getSwitchAccountListener() != null) {
            TorsaTo.getInstance().getSwitchAccountListener().onCancel();
        }
    }

    /**
     * 切换账号失败
     *
     * @param msg
     */
    public void switchAccountFailed(String msg) {
        Log.e(tag, "switchAccountFailed msg:" + msg);

        if (TorsaTo.getInstance().getSwitchAccountListener() != null) {
            TorsaTo.getInstance().getSwitchAccountListener().onFailed(msg);
        }
    }

    /**
     * Called from Sdk's switchAccountCallback with an empty uid and name and a token that may be
     * null. It replaces userInfo and, if a switch-account listener is set, hands the account to
     * TorsaTo.huLogin with that listener.
     */
    public void switchAccountSuccess(Activity activity, String userId, String userName, String token) {
        Log.d(tag, "switchAccountSuccess");

        userInfo = new UserInfo();
        userInfo.setUid(userId);
        userInfo.setUsername(userName);
        userInfo.setToken(token);

        if (TorsaTo.getInstance().getSwitchAccountListener() != null) {
            TorsaTo.huLogin(activity, userInfo, TorsaTo.getInstance().getSwitchAccountListener());
        }
    }
}
