/*
 * Exercises AuthControl types 0, 1, 2, 4 and 5 against an OperatorServer that setUp starts before
 * each test and tearDown stops. The per-type controls live in static fields of AuthControl, so
 * resetControls nulls them, and the database helper, before getOrCreateInstance builds them again
 * on the current application. Statuses reach the test through listener into the statuses queue.
 * await reads that queue while advancing the paused main looper, which is where retries and
 * handler posts run. setImsi and grant set the card and the permissions a control reads before
 * each auth call.
 */
package com.unicom.xiaowo;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.unicom.woserver.OperatorServer;
import com.unicom.xiaowo.inner.core.auth.AuthControl;
import com.unicom.xiaowo.inner.core.auth.AuthControlUtils;
import com.unicom.xiaowo.inner.core.request.AuthResult;
import com.unicom.xiaowo.inner.core.ui.EmptyActivity;
import com.unicom.xiaowo.inner.tools.cache.DebugModeSetter;
import com.unicom.xiaowo.inner.tools.cache.StorageProvider;
import com.unicom.xiaowo.inner.tools.crypto.cipher.CipherUtil;
import com.unicom.xiaowo.inner.tools.interf.AuthCallback;
import com.unicom.xiaowo.inner.tools.interf.SdkStatusChangeListener;
import com.unicom.xiaowo.inner.tools.net.NetRequestListener;
import com.unicom.xiaowo.inner.tools.net.NetRequestManager;
import com.unicom.xiaowo.inner.tools.phone.PhoneInfoTools;
import com.unicom.xiaowo.inner.tools.storage.WoFlowDbHelper;
import com.unicom.xiaowo.inner.tools.storage.common.UserDataTable;
import com.unicom.xiaowo.inner.tools.storage.config.ConfigStore;
import com.unicom.xiaowo.inner.tools.storage.product.ProductInfo;
import com.unicom.xiaowo.inner.tools.storage.product.ProductInfoStore;
import com.unicom.xiaowo.inner.tools.storage.user.UserInfoStore;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AuthTypesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by listener with the status argument only; auth clears it so that a status left from
     * an earlier call is not taken for the next one.
     */
    private final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
    private final SdkStatusChangeListener listener = (index, status, des) -> statuses.add(status);
    /**
     * Some tests stop the server, replace it or set it to null; tearDown stops whatever is left.
     */
    private OperatorServer server;

    /**
     * Drops the AuthControls of types 0, 1, 2, 4 and 5, which keep the context of an earlier test,
     * and starts an empty WoFlow.db.
     */
    public static void resetControls() {
        // Each named field holds one AuthControl; once it is null, the next getOrCreateInstance
        // for that type builds a new control for this test.
        String[] names = {"openVpnInstance", "shadowsocksInstance", "proxyInstance", "qosInstance", "newProxyInstance"};
        try {
            for (String name : names) {
                Field field = AuthControl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // Dropping the database helper's cached instance makes the next use open the database
            // again for the current application.
            Field db = WoFlowDbHelper.class.getDeclaredField("instance");
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test at once instead of leaving an old instance
            // in place.
            throw new AssertionError(e);
        }
        // Gives DebugModeSetter the storage of the current application once the database has been
        // reset.
        DebugModeSetter.init(StorageProvider.of(RuntimeEnvironment.getApplication()));
    }

    @Before
    public void setUp() throws Exception {
        resetControls();
        // Uses the same server and data files as IpFlowTest, so a subscriber number means the same
        // card in both classes.
        server = IpFlowTest.startServer();
        NetRequestManager.setLocalServer(server.baseUrl());
    }

    @After
    public void tearDown() {
        // Tests that stop the server midway set the field to null; a replacement server set by a
        // test must still be stopped here.
        if (server != null) {
            server.stop();
        }
    }

    private void setImsi(String imsi) {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSubscriberId(imsi);
        // Registers the same shadowed manager for the default data subscription, so code that asks
        // for that subscription's manager reads this IMSI too.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
    }

    private void grant() {
        // The first test shows that without these permissions initAuth starts EmptyActivity
        // instead of reporting a status.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
    }

    /** Waits for the next result, running the main looper's due work (retries, handler posts). */
    private static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        // Runs up to 80 rounds of a 100 ms poll followed by 250 ms of looper time, which allows up
        // to 20 s of main-looper time for delayed retries to come due.
        for (int i = 0; i < 80; i++) {
            T result = queue.poll(100, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        throw new AssertionError("no result");
    }

    /**
     * Runs initAuth for one type with the shared appid and key and returns the first status the
     * listener reports.
     */
    private int auth(int type, String cpid, String phone) throws InterruptedException {
        statuses.clear();
        AuthControl.getOrCreateInstance(app, type).initAuth(null, cpid, "20000001", "woflowkey01", phone, false, listener);
        return await(statuses);
    }

    @Test
    public void emptyActivityStartsAuthWhenGrantedAndReports1040WhenRefused() throws Exception {
        setImsi("460010000000001");
        // No permission is granted yet, so initAuth launches EmptyActivity and reports no status
        // until the permission answer arrives.
        AuthControl.getOrCreateInstance(app, 0).initAuth(null, "10000001", "20000001", "woflowkey01", "18600000001", false, listener);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(statuses.isEmpty());

        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class, intent).setup().get();
        String[] asked = shadowOf(empty).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE), Arrays.asList(asked));
        // The results use Android's codes, 0 for granted and -1 for denied; one refusal is enough
        // for 1040, and the activity finishes.
        empty.onRequestPermissionsResult(1, asked, new int[]{0, -1});
        assertEquals(1040, (int) statuses.poll());
        assertTrue(empty.isFinishing());

        // A permission refused before ends at once, without asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        empty = Robolectric.buildActivity(EmptyActivity.class, intent).setup().get();
        assertNull(shadowOf(empty).getLastRequestedPermission());
        assertEquals(1040, (int) statuses.poll());
        // Cleared again so that the third activity asks as normal.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);

        empty = Robolectric.buildActivity(EmptyActivity.class, intent).setup().get();
        // Granted before the answer, so the auth that follows finds both permissions; its status
        // comes from the server, hence await rather than poll.
        grant();
        empty.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        assertEquals(0, (int) await(statuses));
    }

    @Test
    public void otherTypesAuthAndKeepTheirServers() throws Exception {
        grant();
        // host is the server's host:port, the form the stored addresses are checked against.
        String host = server.baseUrl().substring("http://".length());
        // {type, subscriber}: each type keeps its own idkey, so the proxy types take cards of their own.
        for (int[] run : new int[][]{{0, 1}, {1, 1}, {2, 7}, {5, 8}}) {
            setImsi("46001000000000" + run[1]);
            // Types 0 and 1 end in 0 and types 2 and 5 in 9990; for example, run {2, 7} uses IMSI
            // 460010000000007 and phone 18600000007.
            assertEquals("type " + run[0], run[0] < 2 ? 0 : 9990, auth(run[0], "10000001", "1860000000" + run[1]));
            // After its run, each type's cached info holds the same value.
            assertEquals("3100081132", ConfigStore.getInstance().getCachedInfo(run[0]));
        }
        // Type 0 keeps the whole host:port as vpn_ip, builds server_url from it and stores the
        // phone of subscriber 1 as vpn_id.
        assertEquals(host, UserDataTable.read("VpnStatus", 0, "vpn_ip"));
        assertEquals("http://" + host + "/wf-service/vpn/", UserDataTable.read("VpnStatus", 0, "server_url"));
        assertEquals("18600000001", UserDataTable.read("VpnStatus", 0, "vpn_id"));
        // Type 1 splits the same address into vpn_ip and vpn_port and sets auth_state to 1.
        assertEquals(host, UserDataTable.read("VpnStatus", 1, "vpn_ip") + ":" + UserDataTable.read("VpnStatus", 1, "vpn_port"));
        assertEquals("1", UserDataTable.read("VpnStatus", 1, "auth_state"));
        // Types 2 and 5 keep the address in their ProxyStatus rows under their own column names.
        assertEquals(host, UserDataTable.read("ProxyStatus", 2, "default_address") + ":" + UserDataTable.read("ProxyStatus", 2, "tcp_port"));
        assertEquals(host, UserDataTable.read("ProxyStatus", 5, "proxy_ip") + ":" + UserDataTable.read("ProxyStatus", 5, "proxy_port"));
        // Type 5's encryption key is the MD5 of the phone followed by the key: 18600000008 then
        // woflowkey01.
        assertEquals(PhoneInfoTools.md5("18600000008woflowkey01"), UserDataTable.read("ProxyStatus", 5, "encryption_key"));
        // A type 2 list without the TCP server (protocol 1) keeps no other entry in its place.
        String onlyHttp = "{\"packageid\":\"p\",\"token\":\"t\",\"lastReqTime\":1,"
                + "\"srvList\":[{\"ip\":\"other\",\"port\":\"81\",\"proxy\":1,\"protocol\":2}]}";
        // The list is encrypted with the app key and placed under data, the shape in which
        // processAuthData receives it here.
        JSONObject reply = new JSONObject().put("data", CipherUtil.encrypt(onlyHttp, "woflowkey01"));
        // processAuthData returns false, and the type 2 address stored above is left as it was.
        assertFalse(AuthControlUtils.processAuthData(0, reply, AuthControl.getOrCreateInstance(app, 2)));
        assertEquals(host, UserDataTable.read("ProxyStatus", 2, "default_address") + ":" + UserDataTable.read("ProxyStatus", 2, "tcp_port"));
    }

    @Test
    public void noOrderAsksProvinceAtMostHourlyThen1004Or1015() throws Exception {
        grant();
        setImsi("460010000000002");
        // Type 2 with no phone on subscriber 2 ends in 1004, and the offers the server sent are
        // kept as can-order info.
        assertEquals(1004, auth(2, "10000001", ""));
        assertTrue(ConfigStore.getInstance().getCanOrderInfo(2).contains("3100081132"));
        String cached = "[{\"pid\":\"cached\",\"canUse\":true}]";
        // A value written into the cache survives a second run, so within the hour the server is
        // not asked for offers again.
        ConfigStore.getInstance().setCanOrderInfo(2, cached);
        assertEquals(1004, auth(2, "10000001", ""));
        assertEquals(cached, ConfigStore.getInstance().getCanOrderInfo(2));

        // An hour later the province is asked again; it has nothing left to order.
        ConfigStore.getInstance().setCanOrderInfoSaveTime(2, System.currentTimeMillis() - 3600001);
        server.stop();
        File data = File.createTempFile("operator", ".txt");
        // A one-subscriber data file: the app's ids and key, subscriber 2 with its phone, and one
        // offer line ending in false.
        Files.write(data.toPath(), Arrays.asList("app 10000001 20000001 woflowkey01",
                "sub 460010000000002 18600000002 none -", "offer 3100081133 retired false"));
        server = OperatorServer.start(data);
        NetRequestManager.setLocalServer(server.baseUrl());
        assertEquals(1015, auth(2, "10000001", ""));
    }

    @Test
    public void vpnTypeRefusesAPhoneNumberNotTheCards() throws Exception {
        // The reply codes 10, 11, 3 and 4 take the same branches for every type: IpFlowTest.
        grant();
        setImsi("460010000000001");
        // Subscriber 1's IMSI combined with another phone number, 18600000009, gives 1050 on the
        // VPN type.
        assertEquals(1050, auth(1, "10000001", "18600000009"));
    }

    @Test
    public void failedAuthIsRetriedThreeTimesThenReported() throws Exception {
        grant();
        setImsi("460010000000001");
        // Debug mode on type 5 makes NetRequestManager log each reply, which the count below
        // reads; it is turned off again once the result is in.
        AuthControl.getOrCreateInstance(app, 5).setDebugMode(app, 1);
        ShadowLog.clear();
        // Under Robolectric uptimeMillis follows the looper clock that await advances, so the
        // check measures looper time between the first try and the report.
        long start = SystemClock.uptimeMillis();
        // The server does not know this app: rescode 1001, which no branch maps.
        assertEquals(9999, auth(5, "10000009", ""));
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        AuthControl.getOrCreateInstance(app, 5).setDebugMode(app, 0);
        // Four replies are logged: the first request and three retries.
        assertEquals(4, ShadowLog.getLogsForTag("NetRequestManager").stream()
                .filter(log -> log.msg.startsWith("Auth-chkUser reply")).count());
        // The H5 list request is retried the same way; with no list kept, 1024.
        server.stop();
        // Set to null so that tearDown does not stop it a second time.
        server = null;
        ShadowLog.clear();
        assertEquals(1024, auth(2, "10000001", ""));
        // With no server, each try logs a failure, again four in all.
        assertEquals(4, ShadowLog.getLogsForTag("NetRequestManager").stream()
                .filter(log -> log.msg.startsWith(" failed")).count());
    }

    @Test
    public void qosKeepsPseudoCodeBindsLicenceAndChecksParams() throws Exception {
        grant();
        setImsi("460010000000001");
        AuthControl qos = AuthControl.getOrCreateInstance(app, 4);
        qos.initAuth(null, "10000001", "20000001", "woflowkey01", "", false, listener);
        // Off thread id 1 (Robolectric's main thread) no dispatch handler is made: the pseudo
        // code is kept, then the tag-0 dispatch meets no handler.
        ProductInfo info = null;
        // Polls the store up to 50 times, 100 ms apart, because the pseudo code is kept from
        // another thread.
        for (int i = 0; i < 50 && (info == null || info.getPseudoCode() == null); i++) {
            Thread.sleep(100);
            info = ProductInfoStore.getInstance().findByImsi("460010000000001");
        }
        assertEquals("10000001", info.getCpId());
        assertEquals(32, info.getPseudoCode().length());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        AuthCallback callback = (code, msg) -> results.add(code + " " + msg);
        // For tag 2 with a licence and an order id, the server refuses the licence, the callback
        // gets 1002, and no user info is stored for the IMSI.
        qos.authWithActivity(2, activity, new AuthResult(new JSONObject().put("licence", "lic-1").put("orderid", "o1"), callback));
        // The licence server refuses every licence: nothing is bound.
        assertEquals("1002 licence refused", await(results));
        assertNull(UserInfoStore.getInstance().getUserInfo("460010000000001"));
        // A plain string in place of a JSON object fails the parameter check at once, so poll
        // finds 1041 without waiting.
        qos.authWithActivity(2, activity, new AuthResult("params", callback));
        assertTrue(results.poll().startsWith("1041 "));
        // Speed-up stops where its public-IP address is blank.
        qos.authWithActivity(1, activity, new AuthResult(new JSONObject().put("orderType", 1).put("licence", "lic-1"), callback));
        assertTrue(await(results).startsWith("10001 "));
        // An empty public-IP reply still reaches the caller, as an error.
        BlockingQueue<Exception> errors = new LinkedBlockingQueue<>();
        // The callback class is reached by name; its first declared constructor is made accessible
        // and called with the request JSON, the product info, the manager and a listener.
        Constructor<?> ipCallback = Class.forName("com.unicom.xiaowo.inner.core.request.PublicIpCallback").getDeclaredConstructors()[0];
        ipCallback.setAccessible(true);
        ((NetRequestListener) ipCallback.newInstance(new JSONObject(), info, NetRequestManager.getInstance(), new NetRequestListener() {
            @Override
            public void onError(Exception e) {
                errors.add(e);
            }

            @Override
            public void onResponse(String response) {
            }
        })).onResponse("");
        // An empty body reaches onError of the wrapped listener, not onResponse.
        assertNotNull(errors.poll());

        // A new card whose pseudo code can't be had, and no phone number.
        server.stop();
        server = null;
        setImsi("460010000000002");
        qos.authWithActivity(2, activity, new AuthResult(new JSONObject().put("licence", "lic-2"), callback));
        assertTrue(await(results).startsWith("1044 "));
    }
}
