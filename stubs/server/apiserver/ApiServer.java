/*
 * Stand-in for the app's API server (the real one cannot be had): plain HTTP on 127.0.0.1 implementing every
 * ApiService call over in-memory state. Users register with a unique name and mobile and a verify code issued for
 * that mobile (returned as data, as the app reads it, and kept in an SMS outbox: smsTo); login returns a token;
 * signed calls take "token@millis@md5(salt + token + millis)". The channel video list
 * comes from videos.json beside this file, and /media/ serves the files it names (with Range support).
 * Run: java stubs/server/apiserver/ApiServer.java [port]   (prints the base address it serves).
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class ApiServer {
    static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    static class User {
        String name, password, mobile, birthday, sex, deviceImei, activeCode;
        int level = 1;
    }

    final Map<String, User> usersByName = new LinkedHashMap<>();
    final Map<String, String> registerCodes = new HashMap<>();
    final Map<String, String> forgetCodes = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Random random = new Random();
    final Path dir;
    HttpServer server;

    public ApiServer(Path dir) {
        this.dir = dir;
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one) and returns the base address, ending in "/". */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/media/", this::media);
        server.start();
        return base();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    synchronized String handle(String path, Map<String, String> p) throws IOException {
        switch (path) {
            case "/api/user/nameExist.do": {
                boolean exists = usersByName.containsKey(p.get("name"));
                return ok("{\"nameExist\":" + exists + ",\"nameExistText\":" + str(exists ? "用户名已存在" : "用户名可以使用") + "}");
            }
            case "/api/user/mobileExist.do": {
                boolean exists = byMobile(p.get("mobile")) != null;
                return ok("{\"mobileExist\":" + exists + ",\"mobileExistText\":" + str(exists ? "手机号已注册" : "手机号可以使用") + "}");
            }
            case "/api/user/registerVerifyCode.do":
                if (!isMobile(p.get("mobile"))) return fail("手机号格式不正确");
                if (byMobile(p.get("mobile")) != null) return fail("手机号已注册");
                return ok(str(issue(registerCodes, p.get("mobile"))));
            case "/api/user/forgetPasswordVerifyCode.do":
                if (byMobile(p.get("mobile")) == null) return fail("手机号未注册");
                return ok(str(issue(forgetCodes, p.get("mobile"))));
            case "/api/user/register.do": {
                String name = p.get("name"), mobile = p.get("mobile");
                if (empty(name) || empty(p.get("password")) || !isMobile(mobile)) return fail("注册信息不完整");
                if (usersByName.containsKey(name)) return fail("用户名已存在");
                if (byMobile(mobile) != null) return fail("手机号已注册");
                if (!check(registerCodes, mobile, p.get("verifyCode"))) return fail("验证码错误");
                User u = new User();
                u.name = name;
                u.password = p.get("password");
                u.mobile = mobile;
                u.birthday = p.get("birthday");
                u.sex = p.get("sex");
                u.deviceImei = p.get("deviceImei");
                usersByName.put(name, u);
                return ok("null");
            }
            case "/api/user/login.do": {
                User u = usersByName.get(p.get("account"));
                if (u == null) u = byMobile(p.get("account"));
                if (u == null || !u.password.equals(p.get("password"))) return fail("账号或密码错误");
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u);
                if (!empty(p.get("deviceImei"))) u.deviceImei = p.get("deviceImei");
                return ok(str(token));
            }
            case "/api/user/modifyPassword.do": {
                User u = byMobile(p.get("account"));
                if (u == null) return fail("手机号未注册");
                if (empty(p.get("password"))) return fail("密码不能为空");
                if (!check(forgetCodes, u.mobile, p.get("verifyCode"))) return fail("验证码错误");
                u.password = p.get("password");
                tokens.values().removeIf(t -> t == u);
                return ok("null");
            }
            case "/api/user/getUser.do": {
                User u = signed(p.get("sign"));
                if (u == null) return fail("签名无效，请重新登录");
                return ok("{\"name\":" + str(u.name) + ",\"level\":" + u.level + "}");
            }
            case "/api/user/logout.do": {
                User u = signed(p.get("sign"));
                if (u == null) return fail("签名无效，请重新登录");
                tokens.remove(p.get("sign").split("@")[0]);
                return ok("null");
            }
            case "/api/user/active.do": {
                User u = signed(p.get("sign"));
                if (u == null) return fail("签名无效，请重新登录");
                if (empty(p.get("code"))) return fail("激活码为空");
                u.activeCode = p.get("code");
                u.level++;
                return ok("null");
            }
            case "/api/user/unbind.do": {
                User u = signed(p.get("sign"));
                if (u == null) return fail("签名无效，请重新登录");
                if (u.deviceImei == null || !u.deviceImei.equals(p.get("imei"))) return fail("设备未绑定");
                u.deviceImei = null;
                u.activeCode = null;
                return ok("null");
            }
            case "/api/user/unsubscribe.do": {
                User u = signed(p.get("sign"));
                if (u == null) return fail("签名无效，请重新登录");
                usersByName.remove(u.name);
                tokens.values().removeIf(t -> t == u);
                return ok("null");
            }
            case "/api/video/getVideoList.do":
                return videoList(p.get("name"));
            default:
                return null;
        }
    }

    /** The channel list from videos.json; relative icon, poster and url entries are served from /media/. */
    String videoList(String name) throws IOException {
        Path file = dir.resolve("videos.json");
        if (!Files.isReadable(file)) return fail("视频列表暂不可用");
        String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        return ok(json.replace("\"/media/", "\"" + base() + "media/"));
    }

    User signed(String sign) {
        if (sign == null) return null;
        String[] parts = sign.split("@");
        if (parts.length != 3) return null;
        User u = tokens.get(parts[0]);
        return u != null && md5(SIGN_SALT + parts[0] + parts[1]).equals(parts[2]) ? u : null;
    }

    User byMobile(String mobile) {
        for (User u : usersByName.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    String issue(Map<String, String> codes, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        sms.put(mobile, code);
        return code;
    }

    /** The last verify code texted to the mobile (the stand-in's SMS outbox), or null. */
    public synchronized String smsTo(String mobile) {
        return sms.get(mobile);
    }

    /** The device code the user last activated, or null. */
    public synchronized String activeCode(String name) {
        return usersByName.get(name).activeCode;
    }

    static boolean check(Map<String, String> codes, String mobile, String code) {
        return code != null && code.equals(codes.get(mobile)) && codes.remove(mobile) != null;
    }

    static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String ok(String data) {
        return "{\"success\":true,\"code\":\"200\",\"message\":\"成功\",\"data\":" + data + "}";
    }

    static String fail(String message) {
        return "{\"success\":false,\"code\":\"400\",\"message\":" + str(message) + ",\"data\":null}";
    }

    static String str(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> params(String query, Map<String, String> into) {
        if (query == null) return into;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return into;
    }

    void api(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex.getRequestURI().getRawQuery(), new HashMap<>());
        params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String body = handle(ex.getRequestURI().getPath(), p);
        send(ex, body == null ? 404 : 200, "application/json;charset=utf-8", body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8), 0, -1);
    }

    void media(HttpExchange ex) throws IOException {
        Path file = dir.resolve("media").resolve(Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", new byte[0], 0, -1);
            return;
        }
        byte[] data = Files.readAllBytes(file);
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, range == null ? 200 : 206, file.toString().endsWith(".png") ? "image/png" : "video/mp4", data, from, data.length - from);
    }

    static void send(HttpExchange ex, int status, String type, byte[] data, int from, int len) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        int n = len < 0 ? data.length : len;
        ex.sendResponseHeaders(status, n == 0 ? -1 : n);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, n);
        }
    }

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(System.getProperty("api.dir", "stubs/server"));
        System.out.println(new ApiServer(dir).start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }
}
