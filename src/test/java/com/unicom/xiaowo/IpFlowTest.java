/*
 * Tests IpFlow, which keeps its data in ConfigStore under type 3, against a local OperatorServer.
 * setUp nulls the IpFlow, AuthControl and database singletons by reflection, so each test starts
 * with no cached phone, id key or URL list. It then grants READ_PHONE_STATE and points
 * NetRequestManager at a new server. Every callback lands in results as a code and a JSON string.
 * init and await wait for that entry by idling the main looper and sleeping, since replies come
 * back from worker threads.
 */
package com.unicom.xiaowo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.unicom.woserver.OperatorServer;
import com.unicom.xiaowo.inner.core.auth.AuthControl;
import com.unicom.xiaowo.inner.core.auth.AuthControlUtils;
import com.unicom.xiaowo.inner.core.request.CommReqManager;
import com.unicom.xiaowo.inner.core.ui.WebViewActivity;
import com.unicom.xiaowo.inner.core.ui.WebViewUrlBuilder;
import com.unicom.xiaowo.inner.tools.net.NetRequestManager;
import com.unicom.xiaowo.inner.tools.storage.WoFlowDbHelper;
import com.unicom.xiaowo.inner.tools.storage.config.ConfigStore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IpFlowTest {
    static final String CPID = "10000001", APPID = "20000001", KEY = "woflowkey01";
    Application app;
    OperatorServer server;
    /**
     * Callbacks add to this list from other threads while the test thread reads it, hence a
     * copy-on-write list; each entry is {code, json}.
     */
    final List<Object[]> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // These three static fields would otherwise carry an earlier test's instances and cached
        // state.
        for (Object[] f : new Object[][]{{IpFlow.class, "instance"}, {AuthControl.class, "uoneInstance"},
                {WoFlowDbHelper.class, "instance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = startServer();
        NetRequestManager.setLocalServer(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The stand-in with the tests' ordered subscribers; its own data answers unpaid. */
    static OperatorServer startServer() throws IOException {
        return OperatorServer.start(new File(OperatorServer.DATA),
                new File("src/test/resources/com/unicom/woserver/operator-orders.txt"));
    }

    void imsi(String imsi) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId(imsi);
        // The same manager serves the default data subscription, so both ways of reading the IMSI
        // give this value.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
    }

    /** Runs init for the IMSI and returns the status, waiting (bounded) for the worker threads. */
    JSONObject init(String imsi) throws Exception {
        imsi(imsi);
        // The new status will be the next entry, so await waits for one more than the current
        // size.
        int before = results.size();
        IpFlow.getInstance(app).init(CPID, APPID, KEY, (code, json) -> results.add(new Object[]{code, json}));
        return await(before + 1);
    }

    JSONObject await(int count) throws Exception {
        // At most 500 rounds of idling and 20 ms sleeps, about 10 s, until count results exist.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly count: an extra callback fails here as well as a missing one.
        assertEquals(count, results.size());
        Object[] last = results.get(count - 1);
        JSONObject json = new JSONObject((String) last[1]);
        // The code passed to the callback must equal the rescode inside its JSON.
        assertEquals(last[0], json.getInt("rescode"));
        return json;
    }

    @Test
    public void initReportsTheSubscribersStatus() throws Exception {
        // An IMSI the server does not list gives 1002; subscriber 1 gives 0 with its phone, four
        // page URLs on this server and a kept id key.
        assertEquals(1002, init("460000000000009").getInt("rescode"));
        JSONObject ok = init("460010000000001");
        assertEquals(0, ok.getInt("rescode"));
        assertEquals("18600000001", ok.getString("phoneNumber"));
        JSONArray urls = ok.getJSONArray("data");
        assertEquals(4, urls.length());
        assertTrue(urls.getJSONObject(0).getString("url").startsWith(server.baseUrl() + "/h5/order.html"));
        assertFalse(ConfigStore.getInstance().getIdKey(3).isEmpty());
        // The reply codes of the auth check, each mapped to its status.
        String[][] cases = {{"460010000000002", "1004"}, {"460010000000003", "1010"}, {"460010000000005", "1017"},
                {"460010000000006", "1018"}};
        for (String[] c : cases) {
            assertEquals(c[0], Integer.parseInt(c[1]), init(c[0]).getInt("rescode"));
        }
        // Same card, phone cached: straight to the token request; no IMSI at all: the cached phone too.
        assertEquals(1010, init("460010000000003").getInt("rescode"));
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(1010, init("460010000000001").getInt("rescode"));
        // The events kept on the way went to the log server before the token requests.
        for (int i = 0; i < 100 && server.logEvents == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(server.logEvents > 0);
    }

    @Test
    public void silentServerTimesOutAndLateRepliesAreDropped() throws Exception {
        // The first init caches the phone of subscriber 1, so the next init on that card goes
        // straight to the token request.
        assertEquals(0, init("460010000000001").getInt("rescode"));
        List<Socket> held = new CopyOnWriteArrayList<>();
        // Port 0 takes a free port; the thread accepts and holds each connection without replying
        // until close makes accept throw and the thread ends.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    held.add(silent.accept());
                }
            } catch (Exception ignored) {
            }
        }).start();
        NetRequestManager.setLocalServer("http://127.0.0.1:" + silent.getLocalPort());
        // Phone cached: the token request is out when the three seconds pass.
        imsi("460010000000001");
        IpFlow.getInstance(app).init(CPID, APPID, KEY, (code, json) -> results.add(new Object[]{code, json}));
        // Waits until two connections are held, so the request is already out when the three
        // seconds start.
        for (int i = 0; i < 100 && held.size() < 2; i++) {
            Thread.sleep(20);
        }
        // Three seconds of looper time reach the timeout: 1012 for the token request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1012, await(2).getInt("rescode"));
        // A new card: the phone lookup is out.
        imsi("460010000000002");
        IpFlow.getInstance(app).init(CPID, APPID, KEY, (code, json) -> results.add(new Object[]{code, json}));
        // Four held in all: the two from before and two from this init.
        for (int i = 0; i < 100 && held.size() < 4; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A phone lookup that times out on a new card gives 1003.
        assertEquals(1003, await(3).getInt("rescode"));
        ShadowLog.clear();
        silent.close();
        for (Socket s : held) {
            s.close();
        }
        // The ended requests fail now; their callbacks carry an old index and are dropped.
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("SDK_UONE,AuthControl").stream()
                .noneMatch(l -> l.msg.startsWith("mIndex!=index")); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("SDK_UONE,AuthControl").stream().anyMatch(l -> l.msg.startsWith("mIndex!=index")));
        assertEquals(3, results.size());
    }

    @Test
    public void getUrlListUsesAFreshCacheElseRequests() throws Exception {
        IpFlow flow = IpFlow.getInstance(app);
        // The callback wraps the code and the list in one JSON object, so await can check rescode
        // and the list is read under l.
        flow.getUrlList(app, CPID, APPID, KEY, (code, json) -> results.add(new Object[]{code, "{\"rescode\":" + code + ",\"l\":" + json + "}"}));
        JSONArray pages = await(1).getJSONArray("l");
        assertEquals(4, pages.length());
        assertTrue(pages.toString(), pages.toString().contains("channel=" + CPID + "&appid=" + APPID));
        long saved = ConfigStore.getInstance().getH5UrlListTime(3);
        // The list is cached with its save time, and the fresh cache counts as valid.
        assertTrue(CommReqManager.isCacheValid(3, new JSONArray(ConfigStore.getInstance().getH5UrlList(3))));
        server.stop();
        // With the server gone, this call is answered from the cache.
        flow.getUrlList(app, CPID, APPID, KEY, (code, json) -> results.add(new Object[]{code, "{\"rescode\":" + code + ",\"l\":" + json + "}"}));
        assertEquals(4, await(2).getJSONArray("l").length());
        // Older than seven days: requested again, and the server is gone.
        ConfigStore.getInstance().setH5UrlListTime(3, saved - 604800001L);
        assertFalse(CommReqManager.isCacheValid(3, new JSONArray(ConfigStore.getInstance().getH5UrlList(3))));
        // An empty list is not valid either.
        assertFalse(CommReqManager.isCacheValid(3, new JSONArray()));
        flow.getUrlList(app, CPID, APPID, KEY, (code, json) -> results.add(new Object[]{code, "{\"rescode\":" + code + ",\"l\":" + json + "}"}));
        JSONObject failed = await(3);
        // The failed request reports 1024 with an empty list.
        assertEquals(1024, failed.getInt("rescode"));
        assertEquals(0, failed.getJSONArray("l").length());
    }

    @Test
    public void reAuthWithOrderTypeStoresOrdersAndOpensFlowQuery() throws Exception {
        IpFlow flow = IpFlow.getInstance(app);
        // Before any init, this call keeps no phone number for type 3.
        flow.reAuthWithOrderType(app, 0, 0, "18600000004", "");
        assertEquals("", ConfigStore.getInstance().getPhoneNumber(3));
        assertEquals(0, init("460010000000004").getInt("rescode"));
        String idKey = ConfigStore.getInstance().getIdKey(3);
        // An order made on the page: a new id key, so the server's check refuses it.
        flow.reAuthWithOrderType(app, 0, 0, "18600000004", "");
        assertNotEquals(idKey, ConfigStore.getInstance().getIdKey(3));
        // The cached info is cleared along with the new key.
        assertEquals("", ConfigStore.getInstance().getCachedInfo(3));
        assertEquals(1005, init("460010000000004").getInt("rescode"));
        // Flow query: the page opens; with "timeout=" in the current URL a new token request goes out.
        WebViewUrlBuilder.currentUrl = "";
        flow.reAuthWithOrderType(app, 3, 0, "", "");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Status 1005 maps to the activation page; each common parameter carries its own value.
        assertEquals(2, page.getIntExtra("pageType", -1));
        assertEquals(server.baseUrl() + "/h5/active.html?channel=10000001&appid=20000001&activetype=3&osVer="
                + Build.VERSION.SDK_INT + "&sdkVer=1.9_20180517", page.getStringExtra("url"));
        WebViewUrlBuilder.currentUrl = "x&timeout=1";
        // With timeout= in the current URL, the same call sends a token request, and its 1005
        // comes back through the callback of the last init.
        flow.reAuthWithOrderType(app, 3, 0, "", "");
        assertEquals(1005, await(results.size() + 1).getInt("rescode"));
    }

    @Test
    public void debugModeVersionAndRules() throws Exception {
        IpFlow flow = IpFlow.getInstance(app);
        // Debug mode 1 sets AuthControl's static debugEnabled and turns on logging under its tag;
        // 0 stores 0 for type 3 and silences it.
        flow.setDebugMode(app, 1);
        assertEquals(1, flow.getDebugMode(app));
        assertTrue(AuthControl.debugEnabled);
        ShadowLog.clear();
        flow.getDebugMode(app);
        assertFalse(ShadowLog.getLogsForTag("SDK_UONE,AuthControl").isEmpty());
        flow.setDebugMode(app, 0);
        assertEquals(0, ConfigStore.getInstance().getDebugMode(3));
        ShadowLog.clear();
        flow.getDebugMode(app);
        assertTrue(ShadowLog.getLogsForTag("SDK_UONE,AuthControl").isEmpty());
        assertEquals("2.0.0_20180517", flow.getVersion());
        // The H5 list holds exactly the four pages.
        String four = "[{urlId:active,url:a},{urlId:flowquery,url:f},{urlId:order,url:o},{urlId:unorder,url:u}]";
        assertTrue(AuthControlUtils.checkH5UrlList(new JSONArray(four)));
        // Renaming one page or dropping the last one makes the check fail.
        assertFalse(AuthControlUtils.checkH5UrlList(new JSONArray(four.replace("unorder", "other"))));
        assertFalse(AuthControlUtils.checkH5UrlList(new JSONArray(four.replace(",{urlId:unorder,url:u}", ""))));
        // Only usable packages stay, without their names.
        String orders = AuthControlUtils.filterCanUseOrders("[{pid:p1,pname:a,canUse:false},{pid:p2,pname:b,canUse:true}]");
        assertEquals("[{\"pid\":\"p2\"}]", orders);
        assertEquals("p2", AuthControlUtils.getPackageId(orders));
        assertEquals("", AuthControlUtils.getPackageId("[]"));
    }
}
