/*
 * A small stand-in for the user center (client login + user, role and tenant directory), used by
 * the example and the tests. It is not the real server: it only answers the default paths that
 * UserCenterProperties names, from a plain properties data file, with the JDK alone.
 *
 *   java stubs/UserCenterStub.java PORT DATAFILE      (PORT 0 picks a free port)
 *
 * POST /api/client/login {"clientId":..,"secret":..} -> {"code":0,"data":"<new token>"}, 401 on a
 * wrong client. Every lookup needs a token from a login in the x-app-token header (401 otherwise)
 * and answers {"code":0,"message":"success","result":...}; an unknown id gives result null.
 * Each login prints "login #N" on stdout; nothing else is exposed.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserCenterStub {

    static final String TOKEN_HEADER = "x-app-token";
    static final Pattern LOOKUP = Pattern.compile("/api/external/(users|roles|tenants)/([^/]+)(/users|/roles)?/?");
    static final Properties data = new Properties();
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    static final AtomicInteger logins = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/UserCenterStub.java PORT DATAFILE");
            System.exit(2);
        }
        try (Reader in = new InputStreamReader(new FileInputStream(args[1]), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", UserCenterStub::handle);
        server.start();
        System.out.println("UserCenterStub listening on port " + server.getAddress().getPort());
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/api/client/login")) {
                if (!method.equals("POST")) { send(ex, 405, "{\"code\":405,\"message\":\"method not allowed\"}"); return; }
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                int n = logins.incrementAndGet();
                System.out.println("login #" + n);
                if (!data.getProperty("client.id", "").equals(jsonString(body, "clientId"))
                        || !data.getProperty("client.secret", "").equals(jsonString(body, "secret"))) {
                    send(ex, 401, "{\"code\":401,\"message\":\"bad client or secret\"}");
                    return;
                }
                String token = "token-" + n + "-" + UUID.randomUUID();
                tokens.add(token);
                send(ex, 200, "{\"code\":0,\"data\":" + str(token) + "}");
                return;
            }
            Matcher m = LOOKUP.matcher(path);
            boolean byName = path.equals("/api/global/v2/roles");
            if (!m.matches() && !byName) { send(ex, 404, "{\"code\":404,\"message\":\"not found\"}"); return; }
            if (!method.equals("GET")) { send(ex, 405, "{\"code\":405,\"message\":\"method not allowed\"}"); return; }
            String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
            if (token == null || !tokens.contains(token)) { send(ex, 401, "{\"code\":401,\"message\":\"missing or unknown token\"}"); return; }
            String result = byName ? rolesByName(query(ex.getRequestURI().getRawQuery())) : lookup(m.group(1), m.group(2), m.group(3));
            send(ex, 200, "{\"code\":0,\"message\":\"success\",\"result\":" + result + "}");
        } catch (RuntimeException e) {
            send(ex, 500, "{\"code\":500,\"message\":" + str(String.valueOf(e)) + "}");
        }
    }

    // kind users|roles|tenants, sub null, "/users" or "/roles"
    static String lookup(String kind, String id, String sub) {
        String entity = kind.substring(0, kind.length() - 1);
        if (!data.containsKey(entity + "." + id + ".name")) return "null";
        if (sub == null) {
            return entity.equals("user") ? user(id) : entity.equals("role") ? role(id) : tenant(id);
        }
        if (entity.equals("user") && sub.equals("/roles")) {
            List<String> roleIds = new ArrayList<>();
            for (String r : ids("role")) if (list("role." + r + ".users").contains(id)) roleIds.add(r);
            return array(roleIds, false);
        }
        if (entity.equals("role") && sub.equals("/users")) return array(list("role." + id + ".users"), true);
        if (entity.equals("tenant")) return array(list("tenant." + id + "." + sub.substring(1)), sub.equals("/users"));
        return "null";
    }

    static String rolesByName(Map<String, String> q) {
        String name = q.get("roleName"), tenantId = q.get("tenantId");
        List<String> found = new ArrayList<>();
        for (String r : ids("role")) {
            if (name != null && !name.equals(data.getProperty("role." + r + ".name"))) continue;
            if (tenantId != null && !list("tenant." + tenantId + ".roles").contains(r)) continue;
            found.add(r);
        }
        return array(found, false);
    }

    static String user(String id) {
        return "{\"userId\":" + id + ",\"userName\":" + str(data.getProperty("user." + id + ".name"))
                + ",\"userEmailAddr\":" + str(data.getProperty("user." + id + ".email"))
                + ",\"userPhone\":" + str(data.getProperty("user." + id + ".phone")) + "}";
    }

    static String role(String id) {
        return "{\"roleId\":" + id + ",\"roleName\":" + str(data.getProperty("role." + id + ".name"))
                + ",\"roleCode\":" + str(data.getProperty("role." + id + ".code")) + "}";
    }

    static String tenant(String id) {
        return "{\"tenantId\":" + id + ",\"tenantName\":" + str(data.getProperty("tenant." + id + ".name")) + "}";
    }

    static String array(List<String> ids, boolean users) {
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (String id : ids) {
            if (data.containsKey((users ? "user." : "role.") + id + ".name")) j.add(users ? user(id) : role(id));
        }
        return j.toString();
    }

    // the ids of one entity kind, in file-independent sorted order
    static List<String> ids(String entity) {
        TreeSet<String> found = new TreeSet<>();
        for (String key : data.stringPropertyNames()) {
            String[] parts = key.split("\\.");
            if (parts.length == 3 && parts[0].equals(entity)) found.add(parts[1]);
        }
        return new ArrayList<>(found);
    }

    static List<String> list(String key) {
        List<String> out = new ArrayList<>();
        for (String s : data.getProperty(key, "").split(",")) if (!s.isBlank()) out.add(s.trim());
        return out;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    // a string member of a flat JSON object, or null
    static String jsonString(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    static String str(String s) {
        if (s == null) return "null";
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
