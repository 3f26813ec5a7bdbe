/*
 * Lets Unity-side code schedule local notifications that appear a given number of seconds later,
 * and cancel all of them, through static methods that forward to the running service instance.
 * Each scheduled task builds a notification with the given title and text and the default sound.
 * Tapping it opens the class of the current Unity activity. Each notification is posted under a
 * fresh ID counting up from 1000, so it does not replace earlier ones. cancelAll removes posted
 * notifications and drops pending tasks by replacing the timer.
 */
package com.symelor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.symelor.cmge.R;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A Service, despite the name, that posts delayed notifications from a daemon Timer. The static
 * calls do nothing until onStartCommand has stored the instance, nor after onDestroy.
 */
public class AlarmReceiver extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        // The timer is created once and kept across repeated start commands, so tasks already
        // queued are not lost.
        if (timer == null) {
            timer = new Timer(true);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            // Cancelling the timer throws away tasks that have not run yet, so notifications due
            // after the service is destroyed never appear.
            timer.cancel();
        }
        // Clears the static only if it still points to this instance, so destroying an older
        // instance cannot unregister a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public static void startAlarm(final String title, final String text, final int secondsLater) {
        // Reads the static once, so the null check and the call use the same instance even if
        // onDestroy clears the field in between.
        AlarmReceiver inst = instance;
        if (inst != null) {
            inst.triggerNotification(title, text, secondsLater);
        }
    }

    public static void cancelAll() {
        AlarmReceiver inst = instance;
        if (inst != null) {
            inst.deleteAllNotification();
        }
    }

    private void deleteAllNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        // A cancelled Timer cannot schedule again, so a new daemon timer replaces it. purge drops
        // the cancelled tasks from the old timer's queue.
        timer.cancel();
        timer.purge();
        timer = new Timer(true);
    }

    private void triggerNotification(final String title, final String text, final int secondsLater) {
        // The delay is converted to milliseconds, so 90 becomes 90000. Timer.schedule throws
        // IllegalArgumentException for a negative delay. The task runs on the timer's background
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Notification.Builder.build() exists from Jelly Bean on, so older versions
                    // use the support-library builder instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        int resId = getResources().getIdentifier("com.symelor.cmge:drawable/app_icon", null, null);
                        Notification.Builder mBuilder = new Notification.Builder(UnityPlayer.currentActivity);
                        mBuilder.setTicker("" + title);
                        mBuilder.setSmallIcon(R.drawable.gn_notifition_icon);
                        mBuilder.setContentText(text);
                        mBuilder.setContentTitle(title);
                        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                        // Tapping the notification starts whichever activity class Unity currently
                        // holds, through a PendingIntent with request code 0 and no flags.
                        Intent intent = new Intent(AlarmReceiver.this.getApplicationContext(), UnityPlayer.currentActivity.getClass());
                        PendingIntent contentIntent = PendingIntent.getActivity(AlarmReceiver.this.getApplicationContext(), 0, intent, 0);
                        mBuilder.setContentIntent(contentIntent);
                        Notification builtNotifaction = mBuilder.build();
                        if (builtNotifaction != null) {
                            // curIdx++ gives IDs 1000, 1001 and so on. cancelAll does not reset
                            // the counter, so IDs keep rising for the life of the instance.
                            notificationManager.notify(curIdx++, builtNotifaction);
                        }
                    } else {
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        Intent intent = new Intent(AlarmReceiver.this.getApplicationContext(), UnityPlayer.currentActivity.getClass());
                        PendingIntent contentIntent = PendingIntent.getActivity(AlarmReceiver.this.getApplicationContext(), 0, intent, 0);
                        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(AlarmReceiver.this);
                        // This branch also sets the post time and default lights, and it looks up
                        // the small icon by resource name at runtime.
                        nBuilder.setSmallIcon(getResources().getIdentifier("com.symelor.cmge:drawable/app_icon", null, null))
                                .setTicker(title).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                                .setContentTitle(title).setContentText(text).setContentIntent(contentIntent);
                        manager.notify(curIdx++, nBuilder.build());
                    }

                } catch (Exception e) {
                    // Catching here keeps the timer thread alive. An exception escaping a
                    // TimerTask would end the thread and cancel every later task.
                    e.printStackTrace();
                }
            }
        }, secondsLater * 1000);
    }

    /**
     * Next notification ID. It is only touched on the timer thread.
     */
    private int curIdx = 1000;
    private Timer timer = null;
    private static AlarmReceiver instance;
}
