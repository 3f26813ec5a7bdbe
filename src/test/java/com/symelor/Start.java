/*
 * Walks the launcher intent through two activities and one service using Robolectric controllers,
 * advancing the main looper in 100 ms steps between stages. The run fails only when the SDK's init
 * answer never appears; otherwise it just prints host lines. launch() is the shared step that
 * turns an intent into a resumed activity.
 */
package com.symelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (`mvn -q -B test -Dtest=Start`): the host does what a device does. The manifest's
 * Application is up, the host grants the manifest's permissions, starts the launcher, hands each
 * started activity and service on, and runs the main looper until the SDK's init answer; the
 * app's logcat is printed as it goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeActivity.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Log lines written before the stream was set are printed first; subtracting 2 maps
        // Log.VERBOSE through Log.ASSERT, 2 to 7, onto one letter each.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
        }
        // From here on, every log line is echoed to standard output as it is written.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Grants every permission the manifest requests, so no activity stops at a permission
        // prompt.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // The launcher intent comes from the manifest, so the first activity is whichever one the
        // manifest names.
        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(intent);
        // Polls in 100 ms steps of looper time, up to 10 s, until the first activity starts
        // another one.
        for (int i = 0; i < 100 && (intent = shadowOf(app).getNextStartedActivity()) == null; i++) {
            looper.idleFor(Duration.ofMillis(100));
        }
        System.out.println("host: " + splash.getLocalClassName() + " finishing=" + splash.isFinishing()
                + ", started " + intent.getComponent().getClassName());
        launch(intent);

        // The game started one service during setup; it is built from the intent's class name and
        // given start id 1.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                service).create().startCommand(0, 1);
        System.out.println("host: service " + service.getComponent().getClassName() + " started");

        boolean answered = false;
        // The same 10 s budget waits for a line starting with initSuccess under the SDK tag; the
        // assignment inside the condition keeps the last result for the check below.
        for (int i = 0; i < 100 && !(answered = ShadowLog.getLogsForTag("torsato.qihu.sdk").stream()
                .anyMatch(log -> log.msg.startsWith("initSuccess"))); i++) {
            looper.idleFor(Duration.ofMillis(100));
        }
        if (!answered) {
            throw new AssertionError("host: no init answer after 10 s");
        }
        System.out.println("host: main looper idle, init answered");
    }

    /**
     * Loads the class named by the intent's component and drives it through setup, so the caller
     * gets a resumed activity.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println("host: " + activity.getLocalClassName() + " resumed");
        return activity;
    }
}
