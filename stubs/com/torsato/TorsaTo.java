// Stand-in for the channel SDK's host side: it creates the channel plug-in's factory named in the manifest and routes every call to it.
package com.torsato;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.torsato.base.IFactoryBase;
import com.torsato.bean.OrderInfo;
import com.torsato.bean.RoleInfo;
import com.torsato.bean.UserInfo;
import com.torsato.listener.IExitListener;
import com.torsato.listener.IInitListener;
import com.torsato.listener.ILoginListener;
import com.torsato.listener.ILogoutListener;
import com.torsato.listener.IPayListener;
import com.torsato.listener.ISwitchAccountListener;

/**
 * The channel comes from the application's meta-data: TORSATO_FACTORY (the plug-in's factory
 * class), TORSATO_CCN (its short name), TORSATO_CHANNEL_ID and TORSATO_THIRD_CHANNEL_ID. They are
 * read at the first call that hands over an activity.
 */
public class TorsaTo {
    /**
     * One shared instance passes calls to the channel plug-in. use() keeps the latest activity. On
     * its first call only, it reads the meta-data and creates the factory by reflection. Any
     * failure there, such as absent meta-data, becomes an IllegalStateException. Until then, ccn
     * stays null and both channel ids stay 0. enterGame, createNewRole and roleLevelUp pass role
     * types 1, 2 and 3 to submitRoleInfo.
     */
    private static final TorsaTo instance = new TorsaTo();

    private IFactoryBase factory;
    private Activity activity;
    private String ccn;
    private int channelId;
    private int thirdChannelId;
    private UserInfo userInfo;

    private IInitListener initListener;
    private ILoginListener loginListener;
    private ILogoutListener logoutListener;
    private ISwitchAccountListener switchAccountListener;
    private IPayListener payListener;
    private IExitListener exitListener;

    public static TorsaTo getInstance() {
        return instance;
    }

    /**
     * The sign-in server's check of a channel token: a non-empty token is accepted and its user
     * gets a uid made from it; an empty or missing one is refused.
     */
    public static void huLogin(Activity activity, UserInfo userInfo, ILoginListener listener) {
        String token = userInfo.getToken();
        if (TextUtils.isEmpty(token)) {
            listener.onFailed("token refused");
            return;
        }
        // Masking clears the sign bit, so the uid is never negative: a hash of -1 gives
        // 2147483647.
        userInfo.setUid(String.valueOf(token.hashCode() & 0x7fffffffL));
        instance.userInfo = userInfo;
        listener.onSuccess(userInfo);
    }

    private IFactoryBase use(Activity activity) {
        this.activity = activity;
        if (factory == null) {
            try {
                Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                ccn = meta.getString("TORSATO_CCN");
                channelId = meta.getInt("TORSATO_CHANNEL_ID");
                thirdChannelId = meta.getInt("TORSATO_THIRD_CHANNEL_ID");
                Class<?> type = Class.forName(meta.getString("TORSATO_FACTORY"));
                factory = (IFactoryBase) type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("channel meta-data", e);
            }
        }
        return factory;
    }

    public void onCreate(Activity activity) {
        use(activity).getLifecycle().onCreate(activity);
    }

    public void onStart(Activity activity) {
        use(activity).getLifecycle().onStart(activity);
    }

    public void onResume(Activity activity) {
        use(activity).getLifecycle().onResume(activity);
    }

    public void onPause(Activity activity) {
        use(activity).getLifecycle().onPause(activity);
    }

    public void onStop(Activity activity) {
        use(activity).getLifecycle().onStop(activity);
    }

    public void onRestart(Activity activity) {
        use(activity).getLifecycle().onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        use(activity).getLifecycle().onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        use(activity).getLifecycle().onNewIntent(activity, intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        use(activity).getLifecycle().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void init(Activity activity, String productId, String productKey) {
        use(activity).getSdk().init(activity);
    }

    public void login(Activity activity) {
        use(activity).getUser().login(activity);
    }

    public void logout(Activity activity) {
        use(activity).getUser().logout(activity);
    }

    public void pay(Activity activity, OrderInfo orderInfo, RoleInfo roleInfo) {
        use(activity).getPay().pay(activity, orderInfo, roleInfo);
    }

    public void enterGame(Activity activity, RoleInfo roleInfo) {
        use(activity).getUser().submitRoleInfo(activity, roleInfo, 1);
    }

    public void createNewRole(Activity activity, RoleInfo roleInfo) {
        use(activity).getUser().submitRoleInfo(activity, roleInfo, 2);
    }

    public void roleLevelUp(Activity activity, RoleInfo roleInfo) {
        use(activity).getUser().submitRoleInfo(activity, roleInfo, 3);
    }

    public void exit(Activity activity) {
        use(activity).getSdk().exit(activity);
    }

    public boolean isChannelHasExitDialog() {
        return factory.getSdk().isChannelHasExitDialog();
    }

    /**
     * Null until an activity has been handed over.
     */
    public Boolean isLandScape() {
        return activity == null ? null
                : activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getCcn() {
        return ccn;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getThirdChannelId() {
        return thirdChannelId;
    }

    public IInitListener getInitListener() {
        return initListener;
    }

    public void setInitListener(IInitListener initListener) {
        this.initListener = initListener;
    }

    public ILoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(ILoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * The plug-in reports a logout here: on success the host forgets the user, then the game's
     * listener, if one is set, hears either answer.
     */
    public ILogoutListener getLogoutListener() {
        return new ILogoutListener() {
            @Override
            public void onSuccess() {
                userInfo = null;
                if (logoutListener != null) {
                    logoutListener.onSuccess();
                }
            }

            @Override
            public void onFailed(String message) {
                if (logoutListener != null) {
                    logoutListener.onFailed(message);
                }
            }
        };
    }

    public void setLogoutListener(ILogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public ISwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    public void setSwitchAccountListener(ISwitchAccountListener switchAccountListener) {
        this.switchAccountListener = switchAccountListener;
    }

    public IPayListener getPayListener() {
        return payListener;
    }

    public void setPayListener(IPayListener payListener) {
        this.payListener = payListener;
    }

    public IExitListener getExitListener() {
        return exitListener;
    }

    public void setExitListener(IExitListener exitListener) {
        this.exitListener = exitListener;
    }
}
