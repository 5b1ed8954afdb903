/*
 * Stand-in for the product's account server (APIAction.SERVER_URL, default
 * https://api.hvacr-cloud.example), with its SMS and e-mail gateways and its firmware (OTA) store.
 * It serves every /api/mobile/... path of APIAction on localhost with the JDK's HTTP server and
 * keeps everything in memory: accounts, verification codes (printed on the console instead of
 * being sent), login tokens and a small catalogue of placeholder firmware generated in code.
 * The app is pointed at it with the system property hvacr.server.url (see APIAction).
 * For tests it also tells what requests it received and can answer the next one with an HTTP error.
 *
 * Run alone:  java -cp <test-classes>:<gson jar> com.fenvolix.hvacr.host.AccountServer [port] [account:password ...]
 */
package com.fenvolix.hvacr.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountServer {

    public static final int DEFAULT_PORT = 8089;
    private static final String API = "/api/mobile";
    /**
     * A verification code stays valid this long and is used up by the request that accepts it.
     */
    private static final long CODE_VALID_MS = 10 * 60 * 1000L;
    private static final String[] CODE_TYPES = {"REGISTER", "LOGIN", "RESET", "CHANGE"};
    /**
     * The device names the app asks about (BlueToothModel.getDeviceInfo).
     */
    private static final String[] DEVICE_NAMES = {"MG-10W", "MG-100W", "RCS-320W", "RCS-320CW", "RCS-320W-HS", "RCS-320CW-HS"};
    public static final String DEFAULT_FIRMWARE_VERSION = "V1.10";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private String lastCode;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Firmware> firmwareByDevice = new LinkedHashMap<>();
    private final Map<Long, Firmware> firmwareById = new HashMap<>();
    private long nextUserId = 10001;
    private long nextVersionId = 1001;

    private final Map<String, Received> received = new HashMap<>();
    private int requestCount;
    private int answerNextWith;

    private HttpServer server;
    private ExecutorService executor;

    public AccountServer() {
        for (String deviceName : DEVICE_NAMES) {
            putFirmware(deviceName, DEFAULT_FIRMWARE_VERSION,
                    deviceName + " 固件 " + DEFAULT_FIRMWARE_VERSION + "：提升测量稳定性，修复已知问题。",
                    deviceName + " firmware " + DEFAULT_FIRMWARE_VERSION + ": improves measurement stability and fixes known issues.");
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        AccountServer server = new AccountServer();
        for (int i = 1; i < args.length; i++) {
            int colon = args[i].lastIndexOf(':');
            server.addAccount(args[i].substring(0, colon), args[i].substring(colon + 1));
        }
        server.start(port);
        new CountDownLatch(1).await();
    }

    /**
     * Listens on 127.0.0.1; port 0 takes a free port (see getPort).
     */
    public synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "account-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        log("listening on " + getUrl());
    }

    public synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
        log("stopped");
    }

    public synchronized int getPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /**
     * The value for hvacr.server.url.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * The last verification code sent to a phone number or e-mail address, or null.
     */
    public synchronized String lastCode(String account) {
        return lastCodes.get(key(account));
    }

    /**
     * The last verification code sent to anyone, or null.
     */
    public synchronized String lastCode() {
        return lastCode;
    }

    /**
     * The number of API requests received so far (firmware downloads aside).
     */
    public synchronized int requestCount() {
        return requestCount;
    }

    /**
     * The last request to a path such as "/api/mobile/login/password", or null.
     */
    public synchronized Received lastRequest(String path) {
        return received.get(path);
    }

    /**
     * The next API request gets this HTTP status instead of its work, as from a server that has
     * ended the session (401) or is failing (500).
     */
    public synchronized void answerNextWith(int httpStatus) {
        answerNextWith = httpStatus;
    }

    /**
     * Registers an account directly, as if it had signed up before.
     */
    public synchronized void addAccount(String account, String password) {
        String key = key(account);
        Account a = new Account(nextUserId++, key);
        a.setPassword(password);
        accounts.put(key, a);
        log("account " + key + " added");
    }

    public synchronized boolean hasAccount(String account) {
        return accounts.containsKey(key(account));
    }

    /**
     * Publishes a firmware for a device name (replacing the one before, under a new versionId).
     * version is "Vx.yy", the form the settings screens parse.
     */
    public synchronized void putFirmware(String deviceName, String version, String descriptionZh, String descriptionEn) {
        Firmware old = firmwareByDevice.remove(deviceName);
        if (old != null) {
            firmwareById.remove(old.versionId);
        }
        Firmware f = new Firmware(nextVersionId++, deviceName, version, descriptionZh, descriptionEn);
        firmwareByDevice.put(deviceName, f);
        firmwareById.put(f.versionId, f);
    }

    /**
     * The bytes served for a device name's current firmware, or null.
     */
    public synchronized byte[] firmwareBytes(String deviceName) {
        Firmware f = firmwareByDevice.get(deviceName);
        return f == null ? null : f.bytes.clone();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API + "/version/download/")) {
                download(ex, path.substring((API + "/version/download/").length()));
                return;
            }
            Request req = new Request(ex);
            int status;
            synchronized (this) {
                requestCount++;
                received.put(path, new Received(ex.getRequestHeaders().getFirst("Content-Type"), req.params));
                status = answerNextWith;
                answerNextWith = 0;
            }
            if (status != 0) {
                send(ex, status, result(status, "HTTP " + status));
                return;
            }
            JsonObject reply;
            switch (path) {
                case API + "/send-sms":
                    reply = req.post() ? sendCode(req, "phone", "SMS") : null;
                    break;
                case API + "/send-email":
                    reply = req.post() ? sendCode(req, "email", "E-mail") : null;
                    break;
                case API + "/register":
                    reply = req.post() ? register(req) : null;
                    break;
                case API + "/login/password":
                    reply = req.post() ? loginByPassword(req) : null;
                    break;
                case API + "/login/sms":
                case API + "/login/email":
                    reply = req.post() ? loginByCode(req) : null;
                    break;
                case API + "/reset-password":
                    reply = req.post() ? setPasswordByCode(req, "RESET") : null;
                    break;
                case API + "/change-password":
                    reply = req.post() ? setPasswordByCode(req, "CHANGE") : null;
                    break;
                case API + "/user/info":
                    reply = req.get() ? userInfo(req) : null;
                    break;
                case API + "/version/check":
                    reply = req.get() ? versionCheck(req) : null;
                    break;
                default:
                    send(ex, 404, result(404, req.text("Not found", "接口不存在")));
                    return;
            }
            if (reply == null) {
                send(ex, 405, result(405, req.text("Method not allowed", "请求方法不支持")));
                return;
            }
            send(ex, 200, reply);
        } catch (BadRequest e) {
            send(ex, 200, result(400, e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, result(500, "Server error"));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> HTTP " + status
                + ", code " + body.get("code") + ", " + body.get("message"));
    }

    private void download(HttpExchange ex, String id) throws IOException {
        Firmware f;
        synchronized (this) {
            f = firmwareById.get(parseId(id));
        }
        if (f == null || !"GET".equals(ex.getRequestMethod())) {
            send(ex, 404, result(404, "No such firmware"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.fileName + "\"");
        ex.sendResponseHeaders(200, f.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(f.bytes);
        }
        log("GET " + ex.getRequestURI().getPath() + " -> 200 " + f.fileName + " (" + f.bytes.length + " bytes)");
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- endpoints

    /**
     * send-sms (form: phone, type) and send-email (form: email, type).
     */
    private synchronized JsonObject sendCode(Request req, String accountParam, String channel) {
        String account = key(req.require(accountParam));
        String type = req.require("type").toUpperCase(Locale.ROOT);
        boolean known = false;
        for (String t : CODE_TYPES) {
            known |= t.equals(type);
        }
        if (!known) {
            return result(400, req.text("Unknown code type", "验证码类型无效"));
        }
        boolean registered = accounts.containsKey(account);
        if (type.equals("REGISTER") && registered) {
            return result(409, req.text("This account is already registered", "该账号已注册"));
        }
        if (!type.equals("REGISTER") && !registered) {
            return result(404, req.text("This account is not registered", "该账号未注册"));
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(account + "\n" + type, new Code(code, System.currentTimeMillis() + CODE_VALID_MS));
        lastCodes.put(account, code);
        lastCode = code;
        System.out.println("[server] " + channel + " code for " + account + " (" + type + "): " + code);
        return result(200, req.text("Verification code sent", "验证码已发送"));
    }

    /**
     * {phone, smsCode, password} or {email, emailCode, password}.
     */
    private synchronized JsonObject register(Request req) {
        String account = req.account();
        String code = req.code();
        String password = req.require("password");
        if (accounts.containsKey(account)) {
            return result(409, req.text("This account is already registered", "该账号已注册"));
        }
        if (!useCode(account, "REGISTER", code)) {
            return wrongCode(req);
        }
        Account a = new Account(nextUserId++, account);
        a.setPassword(password);
        accounts.put(account, a);
        return result(200, req.text("Registration successful", "注册成功"));
    }

    /**
     * {phone or email, password}.
     */
    private synchronized JsonObject loginByPassword(Request req) {
        String account = req.account();
        String password = req.require("password");
        Account a = accounts.get(account);
        if (a == null || !a.checkPassword(password)) {
            return result(403, req.text("Wrong account or password", "账号或密码错误"));
        }
        return loggedIn(req, a);
    }

    /**
     * login/sms: {phone, smsCode}; login/email: {email, emailCode}.
     */
    private synchronized JsonObject loginByCode(Request req) {
        String account = req.account();
        String code = req.code();
        Account a = accounts.get(account);
        if (a == null) {
            return result(404, req.text("This account is not registered", "该账号未注册"));
        }
        if (!useCode(account, "LOGIN", code)) {
            return wrongCode(req);
        }
        return loggedIn(req, a);
    }

    /**
     * reset-password (type RESET) and change-password (type CHANGE):
     * {phone or email, smsCode or emailCode, newPassword}. Sessions of the account end.
     */
    private synchronized JsonObject setPasswordByCode(Request req, String type) {
        String account = req.account();
        String code = req.code();
        String password = req.require("newPassword");
        Account a = accounts.get(account);
        if (a == null) {
            return result(404, req.text("This account is not registered", "该账号未注册"));
        }
        if (!useCode(account, type, code)) {
            return wrongCode(req);
        }
        a.setPassword(password);
        tokens.values().removeIf(account::equals);
        return type.equals("RESET")
                ? result(200, req.text("Password reset successful", "密码重置成功"))
                : result(200, req.text("Password changed successfully", "密码修改成功"));
    }

    /**
     * GET with the header token.
     */
    private synchronized JsonObject userInfo(Request req) {
        String token = req.exchange.getRequestHeaders().getFirst("token");
        Account a = token == null ? null : accounts.get(tokens.get(token));
        if (a == null) {
            return result(401, req.text("Not logged in or the session has expired", "未登录或登录已过期"));
        }
        JsonObject reply = result(200, req.text("Success", "成功"));
        reply.add("data", a.toJson());
        return reply;
    }

    /**
     * GET ?&deviceName=MG-10W
     */
    private synchronized JsonObject versionCheck(Request req) {
        String deviceName = req.require("deviceName");
        Firmware f = firmwareByDevice.get(deviceName);
        if (f == null) {
            return result(404, req.text("No firmware for this device", "暂无该设备的固件"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("versionId", f.versionId);
        data.addProperty("deviceName", f.deviceName);
        data.addProperty("latestVersion", f.version);
        data.addProperty("fileName", f.fileName);
        data.addProperty("fileSize", f.bytes.length);
        data.addProperty("descriptionZh", f.descriptionZh);
        data.addProperty("descriptionEn", f.descriptionEn);
        JsonObject reply = result(200, req.text("Success", "成功"));
        reply.add("data", data);
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject loggedIn(Request req, Account a) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        tokens.put(token, a.key);
        JsonObject data = a.toJson();
        data.addProperty("token", token);
        JsonObject reply = result(200, req.text("Login successful", "登录成功"));
        reply.add("data", data);
        return reply;
    }

    /**
     * A code is accepted once, for the account and type it was sent for, before it expires.
     */
    private boolean useCode(String account, String type, String value) {
        String k = account + "\n" + type;
        Code c = codes.get(k);
        if (c == null || c.expiresAt < System.currentTimeMillis()) {
            codes.remove(k);
            return false;
        }
        if (!MessageDigest.isEqual(c.value.getBytes(StandardCharsets.UTF_8), value.trim().getBytes(StandardCharsets.UTF_8))) {
            return false;
        }
        codes.remove(k);
        return true;
    }

    private JsonObject wrongCode(Request req) {
        return result(400, req.text("The verification code is wrong or has expired", "验证码错误或已过期"));
    }

    private static JsonObject result(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /**
     * Phone numbers are kept as sent; e-mail addresses ignore case.
     */
    private static String key(String account) {
        String a = account.trim();
        return a.contains("@") ? a.toLowerCase(Locale.ROOT) : a;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void log(String line) {
        System.out.println("[server] " + line);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    /**
     * One request: its parameters from the query string and from a JSON or form body, and the
     * reply language from the localeCode / Accept-Language headers (zh-* gives Chinese).
     */
    private static class Request {
        final HttpExchange exchange;
        final Map<String, String> params = new HashMap<>();
        final boolean zh;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String lang = exchange.getRequestHeaders().getFirst("localeCode");
            if (lang == null) {
                lang = exchange.getRequestHeaders().getFirst("Accept-Language");
            }
            zh = lang != null && lang.toLowerCase(Locale.ROOT).startsWith("zh");
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                try {
                    JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            params.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                } catch (JsonParseException | IllegalStateException e) {
                    throw new BadRequest(text("Malformed request", "请求格式错误"));
                }
            } else {
                parseForm(body, params);
            }
        }

        boolean post() {
            return "POST".equals(exchange.getRequestMethod());
        }

        boolean get() {
            return "GET".equals(exchange.getRequestMethod());
        }

        String text(String en, String zhText) {
            return zh ? zhText : en;
        }

        String require(String name) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) {
                throw new BadRequest(text(name + " is required", "缺少参数 " + name));
            }
            return v.trim();
        }

        /**
         * phone, else email.
         */
        String account() {
            if (!params.containsKey("phone") && !params.containsKey("email")) {
                throw new BadRequest(text("phone or email is required", "缺少参数 phone 或 email"));
            }
            return key(params.containsKey("phone") ? require("phone") : require("email"));
        }

        /**
         * smsCode, else emailCode.
         */
        String code() {
            return params.containsKey("smsCode") ? require("smsCode") : require("emailCode");
        }
    }

    /**
     * What a request brought: its Content-Type and parameters (query, form or JSON).
     */
    public static final class Received {
        public final String contentType;
        public final Map<String, String> params;

        Received(String contentType, Map<String, String> params) {
            this.contentType = contentType;
            this.params = new HashMap<>(params);
        }
    }

    private static class Code {
        final String value;
        final long expiresAt;

        Code(String value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }

    private class Account {
        final long userId;
        final String key;
        final String createTime;
        byte[] salt;
        byte[] hash;

        Account(long userId, String key) {
            this.userId = userId;
            this.key = key;
            this.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        }

        void setPassword(String password) {
            salt = new byte[16];
            random.nextBytes(salt);
            hash = digest(salt, password);
        }

        boolean checkPassword(String password) {
            return MessageDigest.isEqual(hash, digest(salt, password));
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("userId", userId);
            if (key.contains("@")) {
                o.addProperty("email", key);
            } else {
                o.addProperty("phone", key);
            }
            o.addProperty("createTime", createTime);
            return o;
        }
    }

    private static byte[] digest(byte[] salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            return md.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Placeholder firmware: a readable header naming the device and version, then bytes from a
     * generator seeded with both, so every download of one version is identical. 8000 bytes is 45
     * OTA packets of 180 bytes, the last one partly filled.
     */
    private static class Firmware {
        final long versionId;
        final String deviceName;
        final String version;
        final String fileName;
        final String descriptionZh;
        final String descriptionEn;
        final byte[] bytes;

        Firmware(long versionId, String deviceName, String version, String descriptionZh, String descriptionEn) {
            this.versionId = versionId;
            this.deviceName = deviceName;
            this.version = version;
            this.fileName = deviceName + "_" + version + ".bin";
            this.descriptionZh = descriptionZh;
            this.descriptionEn = descriptionEn;
            this.bytes = new byte[8000];
            new Random((deviceName + version).hashCode()).nextBytes(bytes);
            byte[] header = ("HVACR-FW " + deviceName + " " + version).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(header, 0, bytes, 0, header.length);
            bytes[header.length] = 0;
        }
    }
}
