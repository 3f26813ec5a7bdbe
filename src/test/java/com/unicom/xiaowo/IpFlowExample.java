/*
 * Shows the setup IpFlow.init needs under Robolectric: READ_PHONE_STATE granted, an IMSI on the
 * default data subscription and NetRequestManager pointed at a local server. The callback prints
 * the code and JSON it gets and sets done.
 */
package com.unicom.xiaowo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.unicom.woserver.OperatorServer;
import com.unicom.xiaowo.inner.tools.net.NetRequestManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** README example: IpFlow.init against the stand-in operator server, for a card with an order. */
@RunWith(RobolectricTestRunner.class)
public class IpFlowExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460010000000001");
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);

        OperatorServer server = IpFlowTest.startServer();
        NetRequestManager.setLocalServer(server.baseUrl());
        AtomicBoolean done = new AtomicBoolean();
        IpFlow.getInstance(app).init("10000001", "20000001", "woflowkey01", (code, json) -> {
            System.out.println(code + " " + json);
            done.set(true);
        });
        // Nothing is asserted: the loop idles the main looper every 20 ms until the callback fires
        // or 500 rounds, about 10 s, have passed, and then the server is stopped.
        for (int i = 0; i < 500 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        server.stop();
    }
}
