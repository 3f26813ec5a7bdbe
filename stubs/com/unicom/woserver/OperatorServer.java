/*
 * Stand-in for the operator's free-flow servers (H5 list, phone by IMSI, auth check, province
 * packages, pseudo code, QoS licence binding, log upload): plain HTTP on 127.0.0.1, answering from
 * operator-data.txt (apps, subscribers, packages) what the request asks. It answers unpaid: no
 * subscriber there has an order (only a test's own data file adds them), and as a licence server
 * it refuses every licence.
 */
package com.unicom.woserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.unicom.xiaowo.inner.tools.codec.DesCipher;
import com.unicom.xiaowo.inner.tools.crypto.cipher.CipherUtil;
import com.unicom.xiaowo.inner.tools.crypto.sign.SignatureUtil;
import com.unicom.xiaowo.inner.tools.phone.PhoneInfoTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperatorServer implements HttpHandler {
    public static final String DATA = "stubs/com/unicom/woserver/operator-data.txt";

    private final HttpServer server;
    private final List<String[]> apps = new ArrayList<>();
    private final List<String[]> subs = new ArrayList<>();
    private final List<String[]> offers = new ArrayList<>();
    /** idkey bound to each phone; "-" in the data file means none yet. */
    private final Map<String, String> idKeys = new HashMap<>();
    private int pnCount = 0;
    public int logEvents = 0;

    private OperatorServer(File... data) throws IOException {
        List<String> lines = new ArrayList<>();
        for (File file : data) {
            lines.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        }
        for (String line : lines) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("app")) {
                apps.add(f);
            } else if (f[0].equals("sub")) {
                subs.add(f);
                if (!f[4].equals("-")) {
                    idKeys.put(f[2], f[4]);
                }
            } else if (f[0].equals("offer")) {
                offers.add(f);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
    }

    public static OperatorServer start() throws IOException {
        return start(new File(DATA));
    }

    public static OperatorServer start(File... data) throws IOException {
        OperatorServer s = new OperatorServer(data);
        s.server.start();
        return s;
    }

    /** Scheme and authority to give NetRequestManager.setLocalServer. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            reply = answer(ex);
        } catch (JSONException e) {
            reply = "{\"rescode\":\"9999\",\"resmsg\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answer(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        if (path.endsWith("/qosUserLicenceBinding")) {
            return bindLicence(new JSONObject(body));
        }
        if (path.contains("/logserver/")) {
            logEvents += new JSONObject(body).getJSONArray("events").length();
            return reply("0000", "ok");
        }
        if (path.startsWith("/mobileauth/store")) {
            JSONObject r = new JSONObject(reply("0000", "ok"));
            r.put("pncode", PhoneInfoTools.md5(ex.getRemoteAddress().getAddress().getHostAddress() + ++pnCount));
            return r.toString();
        }
        String[] app = app(p.get("channel"), p.get("appid"));
        if (path.endsWith("/servicedata.do")) {
            return provinceOffers(app(p.get("cpid"), p.get("appid")));
        }
        p.putAll(form(body));
        if (!PhoneInfoTools.md5(p.get("channel") + p.get("reqTime") + p.get("appid") + p.get("version")).equals(p.get("sign"))) {
            return reply("1001", "sign error");
        }
        if (path.endsWith("/getH5UrlList.do")) {
            return h5List(ex.getRequestHeaders().getFirst("Host"), p);
        }
        if (path.endsWith("/getPhoneNumByImsiNet.do")) {
            String[] sub = find(1, p.get("imsi"));
            return sub == null ? reply("0001", "unknown imsi") : new JSONObject(reply("0000", "ok"))
                    .put("data", new JSONObject().put("phone", sub[2]).toString()).toString();
        }
        if (path.endsWith("/wf-service/ipconvergence/") || path.endsWith("/wf-service/proxy/") || path.endsWith("/wf-service/user/")) {
            return authCheck(path, ex.getRequestHeaders().getFirst("Host"), app, p);
        }
        return null;
    }

    private String authCheck(String path, String host, String[] app, Map<String, String> p) throws JSONException {
        if (app == null) {
            return reply("1001", "unknown app");
        }
        boolean uone = path.endsWith("/ipconvergence/");
        String[] sub = null;
        for (String[] s : subs) {
            if (encrypt(uone, s[2], app[3]).equals(p.get("phone"))) {
                sub = s;
            }
        }
        if (sub == null || sub[3].equals("none")) {
            return code("1");
        }
        String idKey = p.get("idkey");
        if (!path.endsWith("/user/") && idKey != null && !idKey.isEmpty()) {
            if (idKeys.containsKey(sub[2]) && !idKeys.get(sub[2]).equals(idKey)) {
                return code("4");
            }
            idKeys.put(sub[2], idKey);
        }
        switch (sub[3]) {
            case "usedup":
                return code("3");
            case "fault":
                return code("10");
            case "blocked":
                return code("11");
        }
        if (!idKeys.containsKey(sub[2])) {
            idKeys.put(sub[2], PhoneInfoTools.md5(sub[1] + sub[2]));
        }
        JSONObject data = new JSONObject().put("packageid", offers.get(0)[1]);
        if (uone) {
            data.put("idkey", idKeys.get(sub[2]));
        } else if (path.endsWith("/user/")) {
            data.put("svrList", new JSONArray().put(new JSONObject().put("vpnIp", host).put("vpnIp2", host)
                    .put("vpnId", sub[2]).put("vpnPwd", PhoneInfoTools.md5(sub[2] + app[3]).substring(0, 8))));
        } else {
            String[] hp = host.split(":");
            long now = System.currentTimeMillis();
            data.put("token", PhoneInfoTools.md5(sub[2] + now)).put("lastReqTime", now)
                    .put("key", PhoneInfoTools.md5(sub[2] + app[3])).put("expiryTime", String.valueOf(now + 86400000L))
                    .put("srvList", new JSONArray()
                            .put(new JSONObject().put("ip", hp[0]).put("port", hp[1]).put("proxy", 1).put("protocol", 1))
                            .put(new JSONObject().put("ip", hp[0]).put("port", hp[1]).put("proxy", 1).put("protocol", 2)));
        }
        JSONObject r = new JSONObject(code("0"));
        return r.put("data", uone ? data.toString() : encrypt(false, data.toString(), app[3])).toString();
    }

    private String h5List(String host, Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (String id : new String[]{"order", "unorder", "active", "flowquery"}) {
            list.put(new JSONObject().put("urlId", id)
                    .put("url", "http://" + host + "/h5/" + id + ".html?channel=" + p.get("channel") + "&appid=" + p.get("appid")));
        }
        return new JSONObject(reply("0000", "ok")).put("data", list).toString();
    }

    private String provinceOffers(String[] app) throws JSONException {
        if (app == null) {
            return new JSONObject().put("resultcode", "1").toString();
        }
        JSONArray data = new JSONArray();
        for (String[] o : offers) {
            data.put(new JSONObject().put("pid", o[1]).put("pname", o[2]).put("canUse", Boolean.parseBoolean(o[3])));
        }
        return new JSONObject().put("resultcode", "0").put("data", data).toString();
    }

    private String bindLicence(JSONObject req) throws JSONException {
        String[] app = app(req.optString("cpid"), req.optString("appid"));
        String sign = (String) req.remove("sign");
        if (app == null || !SignatureUtil.sign(req.toString(), app[3]).equals(sign)) {
            return reply("1001", "sign error");
        }
        return reply("1002", "licence refused");
    }

    private String[] app(String cpid, String appid) {
        for (String[] a : apps) {
            if (a[1].equals(cpid) && a[2].equals(appid)) {
                return a;
            }
        }
        return null;
    }

    private String[] find(int field, String value) {
        for (String[] s : subs) {
            if (s[field].equals(value)) {
                return s;
            }
        }
        return null;
    }

    private static String encrypt(boolean uone, String text, String key) {
        if (uone) {
            return DesCipher.encrypt(text, key);
        }
        try {
            return CipherUtil.encrypt(text, key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String code(String rescode) throws JSONException {
        return new JSONObject().put("rescode", rescode).toString();
    }

    private static String reply(String rescode, String msg) throws JSONException {
        return new JSONObject().put("rescode", rescode).put("resmsg", msg).toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty() && !text.startsWith("{")) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
