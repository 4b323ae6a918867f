// Stand-in for the app's backend, run on this machine: the platform part (/wiphone/platform/: an app
// id per install and the service addresses for a number), the service part (/wiphone/mobile/:
// accounts, verification codes, login, upgrade and the reports the app sends), the SMS gateway,
// whose deliveries are lines in this server's log (System.out), and the help page (/wiphone/help).
// Each account's carrier comes from its number's range: Shanghai Telecom's ranges, else Unicom.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendServer {

    private static final String HELP = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>帮助</title></head>"
            + "<body><h1>帮助</h1><p>用上海电信手机号码注册并登录后，在 Wi-Fi 下即可拨打和接听电话、收发短信。</p>"
            + "<p>忘记密码时，在登录页点“忘记密码”，用短信验证码重设。</p></body></html>";

    private final HttpServer server;
    private final Random random = new Random();
    /** mdn -> {MD5 password, SIP password, imsi, esn, carrier} */
    private final Map<String, String[]> accounts = new HashMap<>();
    /** secSeq -> {mdn, code} */
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private int seq;
    private int delay;
    private boolean encryption;
    private int latestVersion;
    private String upgradeUrl = "";
    private int upgradeStrategy = 1;

    private BackendServer(int port) throws IOException {
        // Listens on the loopback address only, so the app must run on the same machine; a backlog
        // of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/wiphone/", this::handle);
        server.start();
    }

    /** Port 0 picks a free port; see port(). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The app's APIConstants.BASE_URL[1] for this server. */
    public String platformUrl() {
        return "http://127.0.0.1:" + port() + "/wiphone/platform/";
    }

    /** Registers mdn as if it had signed up with this MD5 password. */
    public synchronized void addAccount(String mdn, String md5Password) {
        accounts.put(mdn, newAccount(mdn, md5Password));
    }

    /** The last code the SMS gateway delivered to mdn, or null. */
    public synchronized String lastCode(String mdn) {
        return lastCodes.get(mdn);
    }

    /** The parameters of every request to an endpoint (e.g. "login"), oldest first. */
    public synchronized List<Map<String, String>> requests(String endpoint) {
        return new ArrayList<>(requests.getOrDefault(endpoint, new ArrayList<>()));
    }

    /** seconds > 0: a successful login asks the app to wait that long (termIdenticalFlag 2). */
    public synchronized void setDelay(int seconds) {
        delay = seconds;
    }

    /** true: a successful login asks the app to take its SIP proxy from the proxy's domain name. */
    public synchronized void setEncryption(boolean on) {
        encryption = on;
    }

    /** The latest version code, its APK url and the strategy (1 optional, 2 forced) for older apps. */
    public synchronized void setUpgrade(int versionCode, String url, int strategy) {
        latestVersion = versionCode;
        upgradeUrl = url;
        upgradeStrategy = strategy;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        requests.computeIfAbsent(name, k -> new ArrayList<>()).add(p);
        String body = null;
        if (path.startsWith("/wiphone/platform/")) {
            body = platform(name, p);
        } else if (path.startsWith("/wiphone/mobile/")) {
            body = service(name, p);
        } else if (path.equals("/wiphone/help")) {
            body = HELP;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body == HELP ? "text/html" : "application/json") + "; charset=utf-8");
        // A length of -1 sends no body at all, as for unknown endpoints (404) and for
        // getServiceIp's empty answer to an unserved number.
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String platform(String name, Map<String, String> p) {
        switch (name) {
            case "getAppId":
                // Nothing is stored: each call gets a new random id, so asking twice gives two
                // different ids.
                return json("appId", UUID.randomUUID().toString().replace("-", ""));
            case "getServiceIp":
                // A number range this server doesn't serve gets an empty body.
                return served(p.get("mdn")) ? "[\"127.0.0.1:" + port() + "\"]" : "";
            default:
                return null;
        }
    }

    private String service(String name, Map<String, String> p) {
        String mdn = p.get("mdn");
        String[] account = accounts.get(mdn);
        switch (name) {
            case "isRegister":
                return rsCode(!served(mdn) ? 1 : account != null ? 2 : 3);
            case "getVerify":
                String secSeq = String.valueOf(++seq);
                String code = String.format("%06d", random.nextInt(1000000));
                // A code is issued for any mdn, served or not, and nothing ever removes it from
                // codes.
                codes.put(secSeq, new String[]{mdn, code});
                lastCodes.put(mdn, code);
                System.out.println("SMS to " + mdn + ": code " + code + " (secSeq " + secSeq + ")");
                return json("secSeq", secSeq);
            case "register":
                if (!served(mdn)) {
                    return rsCode(3);
                } else if (account != null) {
                    return rsCode(2);
                } else if (!codeOk(p)) {
                    return rsCode(1);
                }
                accounts.put(mdn, newAccount(mdn, p.get("passWord")));
                return rsCode(0);
            case "setPassword":
                if (!codeOk(p)) {
                    return rsCode(1);
                } else if (account == null) {
                    return rsCode(11);
                }
                account[0] = p.get("passWord");
                return rsCode(0);
            case "login":
            case "loginWithVerify":
                if (account == null) {
                    return rsCode(3);
                } else if (name.equals("loginWithVerify") && !codeOk(p)) {
                    return rsCode(2);
                } else if (!account[0].equals(p.get("passWord"))) {
                    return rsCode(1);
                }
                // Apart from the random SIP password and the account's carrier, imsi and esn,
                // every value here is fixed or built from mdn and this server's port.
                return json("rsCode", 0, "SIPAccount", mdn, "SIPPassword", account[1],
                        "ImsDomain", "127.0.0.1", "SIPProxy", "127.0.0.1", "encryptionFlag", String.valueOf(encryption),
                        "carrier", account[4], "imsi", account[2], "esn", account[3],
                        "helpWebAddr", "http://127.0.0.1:" + port() + "/wiphone/help",
                        "Smsc", "0000", "smsNum", "0001", "smsContentAndroid", "BACK " + mdn,
                        "termIdenticalFlag", delay > 0 ? 2 : 1, "delayTime", delay);
            case "upgrade":
                boolean old = Integer.parseInt(p.get("version")) < latestVersion;
                return json("strategy", old ? upgradeStrategy : 0, "url", old ? upgradeUrl : "");
            case "feedback":
            case "report":
                return rsCode(0);
            case "sendMsg":
                System.out.println("SMS to " + p.get("cd") + ": " + p.get("smsText") + " (from " + p.get("cg") + ")");
                return "true";
            case "activate":
            case "deactivate":
            case "callReport":
                return "true";
            default:
                return null;
        }
    }

    private static boolean served(String mdn) {
        return mdn != null && mdn.matches("1\\d{10}");
    }

    /**
     * Codes never expire and stay usable after a success: a secSeq with its mdn and code passes
     * every time until the server stops.
     */
    private boolean codeOk(Map<String, String> p) {
        String[] c = codes.get(p.get("secSeq"));
        return c != null && c[0].equals(p.get("mdn")) && c[1].equals(p.get("secCode"));
    }

    private String[] newAccount(String mdn, String md5Password) {
        // For example 13300000000 is a telecom number, so its imsi is 46003 followed by the number
        // without its leading 1: 460033300000000.
        boolean telecom = mdn.matches("(133|153|189|180|199|177|147|170|173|181)\\d{8}");
        return new String[]{md5Password, Integer.toHexString(random.nextInt()),
                (telecom ? "46003" : "46001") + mdn.substring(1), String.format("%08X", random.nextInt()),
                telecom ? "shanghai telecom" : "shanghai unicom"};
    }

    private static String rsCode(int code) {
        return json("rsCode", code);
    }

    private static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":");
            sb.append(v instanceof String ? '"' + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + '"' : v);
        }
        return sb.append('}').toString();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int i = pair.indexOf('=');
                map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** java stubs/host/backend/BackendServer.java [port]  (or -Dbackend.port=...; default 18080) */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 18080);
        System.out.println("Backend at " + start(port).platformUrl());
    }
}
