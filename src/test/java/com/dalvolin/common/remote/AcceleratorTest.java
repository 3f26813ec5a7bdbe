/*
 * Runs the library's request classes against two local servers. An ApiServer loaded from data.tsv
 * gives normal replies over http and https. A JDK HttpServer answers each request with the next
 * reply queued in replies and records its headers in seen. Both servers start once for the class
 * and stop after it, and the JVM-wide HTTPS socket factory is swapped for one that trusts the
 * ApiServer key store, then restored. FailoverSelector and InstalledApps are checked without any
 * network.
 */
package com.dalvolin.common.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.dalvolin.common.api.*;
import com.dalvolin.common.net.HttpClient;
import com.dalvolin.common.net.NetworkState;
import com.dalvolin.common.remote.ApiRequestTask.*;
import com.dalvolin.common.remote.FailoverSelector.Strategy;
import com.dalvolin.server.ApiServer;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;

import javax.net.ssl.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The library's jobs against the stand-in server; rules against a server of canned replies. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AcceleratorTest {
    private static ApiServer server;
    private static HttpServer canned;
    private static SSLSocketFactory previous;
    /**
     * Each entry is {status, body} or {status, body, ETag}. A test must queue one entry per
     * request it expects, since remove() throws on an empty queue.
     */
    private static final Queue<String[]> replies = new ConcurrentLinkedQueue<>();
    /**
     * Headers of each request the canned server received, in order; apiRequestTaskRetriesAndAuth
     * reads them by index.
     */
    private static final List<Headers> seen = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void start() throws Exception {
        server = new ApiServer(Paths.get("stubs/com/dalvolin/server/data.tsv"));
        // The ApiServer key store, opened with ApiServer.PASSWORD, is the only trust source, so
        // HTTPS calls to the server's https port accept its certificate.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(server.keyStore)) {
            ks.load(in, ApiServer.PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        // Saved so that stop() can put back the JVM-wide default for later test classes.
        previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        // Port 0 lets the system choose a free port; tests read it back through
        // getAddress().getPort().
        canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", ex -> {
            seen.add(ex.getRequestHeaders());
            String[] r = replies.remove();
            byte[] body = r[1].getBytes(StandardCharsets.UTF_8);
            if (r.length > 2) {
                ex.getResponseHeaders().set("ETag", r[2]);
            }
            // The content length is the byte count of the UTF-8 body, not its character count.
            ex.sendResponseHeaders(Integer.parseInt(r[0]), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        canned.start();
    }

    @AfterClass
    public static void stop() {
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
        server.stop();
        canned.stop(0);
    }

    private static Endpoint at(int port) {
        return new Endpoint("http", "127.0.0.1", port);
    }

    /**
     * Binds port 0 to learn a free port and releases it at once, so requests to it normally fail
     * to connect.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Version "1.2", plus a NetworkState on the Robolectric application, which ApiRequestTask
     * consults for an active network.
     */
    private static ServiceConfig config(String name, int port) {
        return new ServiceConfig(name, "1.2", at(port), new NetworkState(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void productRequest() throws Exception {
        Object[] got = new Object[2];
        ProductRequest.ProductCallback cb = (code, list) -> {
            got[0] = code;
            got[1] = list;
        };
        new ProductRequest("demo-app", at(server.httpPort()), null, cb).run();
        // A known app gives 200 and its flag-3 product; an unknown app gives 404 with a null list.
        assertEquals(200, got[0]);
        assertEquals(new Product("d30", "Month pass", "30 days of acceleration", 30, 30, 3),
                ((ProductList) got[1]).findByFlag(3));
        new ProductRequest("nobody", at(server.httpPort()), null, cb).run();
        assertArrayEquals(new Object[] {404, null}, got);
        // A 200 whose JSON has no products array is reported as 500, both for an empty object and
        // for a differently named array.
        replies.add(new String[] {"200", "{}"});
        new ProductRequest("a", at(canned.getAddress().getPort()), null, cb).run();
        assertEquals(500, got[0]);
        replies.add(new String[] {"200", "{\"items\":[]}"});
        new ProductRequest("a", at(canned.getAddress().getPort()), null, cb).run();
        assertEquals(500, got[0]);
        // The first product lacks productId, yet findByFlag(3) yields p1, so that entry is not the
        // one returned; p1's missing fields come back as null and 0.
        replies.add(new String[] {"200", "{\"products\":[{\"productName\":\"no id\",\"flag\":3},{\"productId\":\"p1\",\"flag\":3}]}"});
        new ProductRequest("a", at(canned.getAddress().getPort()), null, cb).run();
        assertEquals(new Product("p1", null, null, 0, 0, 3), ((ProductList) got[1]).findByFlag(3));
        // Nothing listens on the free port, so the failed connection is reported as -1.
        new ProductRequest("a", at(freePort()), null, cb).run();
        assertEquals(-1, got[0]);
    }

    @Test
    public void orderRequestAndOrderTask() throws Exception {
        int[] code = new int[1];
        // A successful order gives 201, and the server's last order row holds app, product id and
        // quantity as strings.
        new OrderRequest("demo-app", at(server.httpPort()), "tok", new Order("d7", 2), c -> code[0] = c).run();
        assertEquals(201, code[0]);
        assertArrayEquals(new String[] {"demo-app", "d7", "2"}, server.orders.get(server.orders.size() - 1));
        // An empty token is refused with 401.
        new OrderRequest("demo-app", at(server.httpPort()), "", new Order("d7", 2), c -> code[0] = c).run();
        assertEquals(401, code[0]);

        // cachedProductId is static, so it survives between OrderTask runs in one JVM; clearing it
        // makes the next task request products first.
        java.lang.reflect.Field cache = OrderTask.class.getDeclaredField("cachedProductId");
        cache.setAccessible(true);
        cache.set(null, null); // another OrderTask of this JVM (the example) may have cached one
        List<String> steps = new ArrayList<>();
        OrderTask.TaskCallback cb = (stage, c) -> steps.add(stage + " " + c);
        new OrderTask("trial-app", at(server.httpPort()), "tok", cb).run();
        new OrderTask("demo-app", at(server.httpPort()), "tok", cb).run();
        // The flag-3 product is cached: no product request, and trial-app has no such product.
        new OrderTask("trial-app", at(server.httpPort()), "tok", cb).run();
        // trial-app has no flag-3 product, so the first task stops at PRODUCTS 500 and orders
        // nothing. demo-app then orders d30 with quantity 1. The third task orders the cached d30
        // for trial-app and gets 400, which leaves demo-app's order as the last one kept.
        assertEquals(Arrays.asList("PRODUCTS 500", "ORDER 201", "ORDER 400"), steps);
        assertArrayEquals(new String[] {"demo-app", "d30", "1"}, server.orders.get(server.orders.size() - 1));
    }

    @Test
    public void scriptsTaskOverTlsWithEtag() throws Exception {
        // The user id holds a space and an ampersand; the reply below must echo it unchanged.
        Credentials user = new Credentials("a b&c", "tok");
        ScriptsTask.ServiceIds ids = new ScriptsTask.ServiceIds("s1", "d1");
        // The endpoint says http; scripts go over https all the same.
        Response response = new ScriptsTask(config("game", server.httpsPort()), user, ids) { }
                .execute().get(20, TimeUnit.SECONDS);
        ScriptsTask.ScriptsResult result = ScriptsTask.fromResponse(response);
        assertEquals(200, result.response.code);
        assertTrue(new String(result.response.data, StandardCharsets.UTF_8).contains("\"userId\":\"a b&c\""));
        // The ApiServer's ETag comes back as 32 lowercase hex digits.
        assertTrue(result.etag.matches("[0-9a-f]{32}"));

        replies.add(new String[] {"200", "{}", "\"abc\""});
        // Overriding scheme() to http sends the task to the plain canned server. For its quoted
        // ETag "abc", fromResponse gives a null etag.
        response = new ScriptsTask(config("game", canned.getAddress().getPort()), user, ids) {
            @Override
            protected String scheme() {
                return "http";
            }
        }.execute().get(20, TimeUnit.SECONDS);
        assertNull(ScriptsTask.fromResponse(response).etag);
    }

    @Test
    public void counterReportTask() throws Exception {
        BlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
        // The endpoint's protocol is dropped: counters go over https.
        CounterReportTask.start("c1", at(server.httpsPort()), "launch", results::add);
        assertEquals(true, results.poll(20, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(1), server.counters.get("c1/launch"));
        // An id containing a slash is reported as false.
        CounterReportTask.start("c1/x", at(server.httpsPort()), "launch", results::add);
        assertEquals(false, results.poll(20, TimeUnit.SECONDS));
        // An unreachable port is reported as false.
        CounterReportTask.start("c1", at(freePort()), "launch", results::add);
        assertEquals(false, results.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void failoverSelector() {
        // With two primaries, NORMAL after p1 gives p2, and PRIMARY_ONLY after p2 goes back to p1.
        FailoverSelector<String> two = new FailoverSelector<>(new String[] {"p1", "p2"}, new String[] {"s1"});
        assertEquals("p2", two.get(Strategy.NORMAL, "p1"));
        assertEquals("p1", two.get(Strategy.PRIMARY_ONLY, "p2"));
        // With one primary, NORMAL falls over to s1 while PRIMARY_ONLY has nothing left and gives
        // null. SECONDARY_ONLY gives s1 after p1 but null after s1. An empty primary array with
        // null secondaries gives null.
        FailoverSelector<String> one = new FailoverSelector<>(new String[] {"p1"}, new String[] {"s1"});
        assertEquals("s1", one.get(Strategy.NORMAL, "p1"));
        assertNull(one.get(Strategy.PRIMARY_ONLY, "p1"));
        assertEquals("s1", one.get(Strategy.SECONDARY_ONLY, "p1"));
        assertNull(one.get(Strategy.SECONDARY_ONLY, "s1"));
        assertNull(new FailoverSelector<>(new String[0], null).get(Strategy.NORMAL, null));
    }

    /**
     * Builds a PackageInfo whose applicationInfo carries the same package name plus the given uid
     * and flags, for installing into the shadow PackageManager.
     */
    private static PackageInfo app(String name, int uid, int flags, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        return info;
    }

    @Test
    public void installedApps() {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        // One user app requesting a permission under com.dalvolin.permission.USE_SDK, and one
        // system app flagged FLAG_SYSTEM with no permissions.
        shadowOf(pm).installPackage(app("com.example.sdk", 1010123, 0, "com.dalvolin.permission.USE_SDK.x"));
        shadowOf(pm).installPackage(app("com.example.system", 1000, ApplicationInfo.FLAG_SYSTEM));
        List<String> names = new ArrayList<>();
        // With false only the SDK app is listed; with true the system app is listed too, while the
        // test's own package is not.
        for (InstalledApps.AppInfo info : InstalledApps.listApps(context, false)) {
            names.add(info.getPackageName());
        }
        assertEquals(Collections.singletonList("com.example.sdk"), names);
        names.clear();
        for (InstalledApps.AppInfo info : InstalledApps.listApps(context, true)) {
            names.add(info.getPackageName());
        }
        assertTrue(names.containsAll(Arrays.asList("com.example.sdk", "com.example.system")));
        assertFalse(names.contains(context.getPackageName()));
        // hasSdkPermission is true only for the app that requested the USE_SDK permission, and
        // false for the system app and for a package that is not installed.
        assertTrue(InstalledApps.hasSdkPermission(pm, "com.example.sdk"));
        assertFalse(InstalledApps.hasSdkPermission(pm, "com.example.system"));
        assertFalse(InstalledApps.hasSdkPermission(pm, "com.example.missing"));
    }

    /**
     * An ApiRequestTask sending GET /x to the canned server as user u1 with token tok; the retry
     * count and whether auth is needed are chosen per call.
     */
    private static ApiRequestTask task(int retries, boolean auth) {
        return new ApiRequestTask(config("x", canned.getAddress().getPort()), new Credentials("u1", "tok"),
                HttpClient.Method.GET, null) {
            @Override
            protected int maxRetries() {
                return retries;
            }

            @Override
            protected String buildPath() {
                return "/x";
            }

            @Override
            protected boolean needsAuth() {
                return auth;
            }
        };
    }

    @Test
    public void apiRequestTaskRetriesAndAuth() throws Exception {
        seen.clear();
        replies.add(new String[] {"404", "{}"});
        // A 404 comes back after a single request, sent with the header Bearer tok.
        assertEquals(404, task(1, true).requestWithRetry().result.code);
        assertEquals("Bearer tok", seen.get(0).getFirst("Authorization"));
        // a server that stays at 500 is asked once more per retry, 10 s later, then its 500 returned
        replies.add(new String[] {"500", "{}"});
        replies.add(new String[] {"500", "{}"});
        // Run on its own thread so that get can cap the wait at 30 s. The three headers seen come
        // from one first try and two more requests.
        Future<Response> down = Executors.newSingleThreadExecutor().submit(() -> task(1, true).requestWithRetry());
        assertEquals(500, down.get(30, TimeUnit.SECONDS).result.code);
        assertEquals(3, seen.size());
        replies.add(new String[] {"500", "{}"});
        // With no retries a 500 comes back after one request. Without auth that request carries no
        // Authorization header but still a userId header of u1.
        assertEquals(500, task(0, false).requestWithRetry().result.code);
        assertNull(seen.get(3).getFirst("Authorization"));
        assertEquals("u1", seen.get(3).getFirst("userId"));
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, requestWithRetry returns null without sending anything, so seen
        // stays at 4.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(task(0, true).requestWithRetry());
        assertEquals(4, seen.size());
    }
}
