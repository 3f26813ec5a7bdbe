package com.symelor;

import android.util.Log;

/**
 * The static meeting point between the game and Java. The game writes the role fields and reads
 * the channel tag, the activity state and goToRoomParamStr; SDKInterface reads the role fields.
 */
public class IDKInterface {
    public static int _roleID;
    public static int _serverID;
    public static int _roleLevel;
    public static int _vipLevel;
    public static int _roleBALANCE;
    public static String _roleName;
    public static String _serverName;
    public static String _teamName;

    /**
     * Query of the last crisisaction://gotoroom link, left for the game to read.
     */
    public static String goToRoomParamStr;

    /**
     * Set by onCreate once every permission is granted; the game reads it to start.
     */
    public static String channelTag;

    /**
     * "start", "resume", "pause", "stop" or "destroy": the activity's last lifecycle step.
     */
    public static String activityState;

    /**
     * The game's role events ("enterServer", "levelUp", "createRole") go through this listener.
     */
    public static CallbackListener sdkListener;

    public interface CallbackListener {
        void callback(String message);
    }

    public static void IDK_SDK_Interface(CallbackListener listener) {
        sdkListener = listener;
    }

    public static void onCreate(String tag) {
        channelTag = tag;
        Log.i("IDKInterface", "onCreate " + tag);
    }

    public static void onStart() {
        setState("start");
    }

    public static void onActivityResume() {
        setState("resume");
    }

    public static void onActivityPause() {
        setState("pause");
    }

    public static void onStop() {
        setState("stop");
    }

    public static void onDestroy() {
        setState("destroy");
    }

    private static void setState(String state) {
        activityState = state;
        Log.i("IDKInterface", state);
    }
}
