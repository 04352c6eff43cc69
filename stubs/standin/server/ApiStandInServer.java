/*
 * Stand-in for the app's own server (the one net.ApiClient talks to), which cannot be had here.
 * A JDK HTTP server on a free loopback port that does the work in memory: anonymous device
 * activation (user id, session, refresh token, expiry), push of change records (applied per user),
 * pull of a user's profile, records and reminders, delete of that data, login with an account
 * and the accounts bound to a device. The app has no sign-up screen: accounts are added with
 * addAccount (by a test).
 * Point the app at it with the system property pinkbird.api.url = url().
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.UUID;
import java.util.regex.Pattern;

public class ApiStandInServer {

    /** Error codes the app's ErrorMessages maps. */
    public static final int EMAIL_INVALID = 1006;
    public static final int ACCOUNT_NOT_EXIST = 1001;
    public static final int WRONG_PASSWORD = 1003;
    public static final int NOT_LOGGED_IN = 1005;
    public static final int WRONG_PARAMS = 1008;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** Primary key column of each table the app pushes changes for. */
    private static final Map<String, String> KEYS = new HashMap<>();
    /** Columns that the app's database keeps as 0/1 and its models read as booleans. */
    private static final Map<String, String[]> BOOLEANS = new HashMap<>();

    static {
        KEYS.put("record", "date");
        KEYS.put("alert", "uid");
        KEYS.put("profile", "uid");
        BOOLEANS.put("record", new String[]{"drug"});
        BOOLEANS.put("alert", new String[]{"enable"});
        BOOLEANS.put("profile", new String[]{"auto_end"});
    }

    private static class User {
        String deviceId;
        /** table -> primary key -> row */
        final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    }

    private static class Account {
        String password;
        int userId;
    }

    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Integer> refreshTokens = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** device id -> accounts logged in or bound there */
    private final Map<String, List<String>> deviceAccounts = new HashMap<>();
    private int nextUserId = 1000;

    private HttpServer server;

    /** Starts on a free loopback port and returns the base URL. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        InetSocketAddress address = server.getAddress();
        String host = address.getAddress().getHostAddress();
        if (host.contains(":")) {
            host = "[" + host + "]";
        }
        return "http://" + host + ":" + address.getPort() + "/";
    }

    /**
     * Adds an account holding the data of the user that owns the given session (the data that
     * device pushed), or of a new empty user when session is null; it is bound to that device.
     */
    public synchronized void addAccount(String account, String password, String session) {
        Account acc = new Account();
        acc.password = password;
        Integer userId = session == null ? null : sessions.get(session);
        acc.userId = userId != null ? userId : newUser(null);
        accounts.put(account, acc);
        bind(users.get(acc.userId).deviceId, account);
    }

    /** Rows of one table (record, alert or profile) the server holds for a session's user. */
    public synchronized int rowCount(String session, String table) {
        Integer userId = sessions.get(session);
        if (userId == null) {
            return 0;
        }
        Map<String, JsonObject> rows = users.get(userId).tables.get(table);
        return rows == null ? 0 : rows.size();
    }

    private int newUser(String deviceId) {
        User user = new User();
        user.deviceId = deviceId;
        users.put(++nextUserId, user);
        return nextUserId;
    }

    private void bind(String deviceId, String account) {
        if (deviceId == null) {
            return;
        }
        List<String> list = deviceAccounts.computeIfAbsent(deviceId, k -> new ArrayList<>());
        if (!list.contains(account)) {
            list.add(account);
        }
    }

    private String newSession(int userId) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, userId);
        return session;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                reply = dispatch(path, new String(body, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply = error(WRONG_PARAMS, String.valueOf(e));
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject dispatch(String path, String body) {
        switch (path) {
            case "/device/activate":
                return activate(form(body));
            case "/device/accounts":
                return accountsOf(form(body).get("device_id"));
            case "/sync/push":
                return push(new JsonParser().parse(body).getAsJsonObject());
            case "/sync/pull":
                return pull(form(body).get("session"));
            case "/account/delete":
                return delete(form(body).get("session"));
            case "/account/login":
                return login(form(body));
            default:
                return null;
        }
    }

    private JsonObject activate(Map<String, String> form) {
        String deviceId = form.get("device_id");
        Integer userId = form.get("refresh_token") == null ? null : refreshTokens.get(form.get("refresh_token"));
        if (userId == null) {
            userId = newUser(deviceId);
        }
        String refreshToken = UUID.randomUUID().toString().replace("-", "");
        refreshTokens.put(refreshToken, userId);
        JsonObject data = new JsonObject();
        data.addProperty("userid", userId);
        data.addProperty("session", newSession(userId));
        data.addProperty("refresh_token", refreshToken);
        data.addProperty("expire", System.currentTimeMillis() / 1000 + 30L * 24 * 3600);
        return ok(data);
    }

    private JsonObject accountsOf(String deviceId) {
        JsonArray list = new JsonArray();
        List<String> bound = deviceId == null ? null : deviceAccounts.get(deviceId);
        if (bound != null) {
            for (String account : bound) {
                JsonObject item = new JsonObject();
                item.addProperty("account", account);
                item.addProperty("bind_type", 1);
                list.add(item);
            }
        }
        return ok(list);
    }

    /**
     * Applies each change record in order to the session user's tables; the indexes of records
     * it cannot apply are answered in failQueue.
     */
    private JsonObject push(JsonObject request) {
        Integer userId = sessionUser(request.get("session"));
        if (userId == null) {
            return error(NOT_LOGGED_IN, "session invalid");
        }
        User user = users.get(userId);
        JsonArray failQueue = new JsonArray();
        JsonArray queue = request.getAsJsonArray("queue");
        for (int i = 0; i < queue.size(); i++) {
            if (!apply(user, queue.get(i))) {
                failQueue.add(String.valueOf(i));
            }
        }
        JsonObject data = new JsonObject();
        data.add("failQueue", failQueue);
        return ok(data);
    }

    private boolean apply(User user, JsonElement element) {
        if (!element.isJsonObject()) {
            return false;
        }
        JsonObject change = element.getAsJsonObject();
        String target = change.has("target") ? change.get("target").getAsString() : null;
        String key = KEYS.get(target);
        if (key == null || !change.has("method")) {
            return false;
        }
        Map<String, JsonObject> rows = user.tables.computeIfAbsent(target, k -> new LinkedHashMap<>());
        switch (change.get("method").getAsString()) {
            case "add": {
                JsonObject value = change.getAsJsonObject("value");
                rows.put(value.get(key).getAsString(), value.deepCopy());
                return true;
            }
            case "update": {
                String uid = change.get("uid").getAsString();
                JsonObject row = rows.get(uid);
                if (row == null) {
                    row = new JsonObject();
                    row.add(key, change.get("uid"));
                    rows.put(uid, row);
                }
                row.add(change.get("property").getAsString(), change.get("value"));
                return true;
            }
            case "remove":
                rows.remove(change.get("uid").getAsString());
                return true;
            default:
                return false;
        }
    }

    private JsonObject pull(String session) {
        Integer userId = sessions.get(session);
        if (userId == null) {
            return error(NOT_LOGGED_IN, "session invalid");
        }
        User user = users.get(userId);
        JsonObject data = new JsonObject();
        JsonArray profiles = rowsOf(user, "profile");
        if (profiles.size() > 0) {
            data.add("profile", profiles.get(0));
        }
        data.add("records", rowsOf(user, "record"));
        data.add("alerts", rowsOf(user, "alert"));
        return ok(data);
    }

    private JsonArray rowsOf(User user, String table) {
        JsonArray list = new JsonArray();
        Map<String, JsonObject> rows = user.tables.get(table);
        if (rows != null) {
            for (JsonObject row : rows.values()) {
                JsonObject copy = row.deepCopy();
                for (String column : BOOLEANS.get(table)) {
                    JsonElement value = copy.get(column);
                    if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                        copy.addProperty(column, value.getAsInt() != 0);
                    }
                }
                list.add(copy);
            }
        }
        return list;
    }

    private JsonObject delete(String session) {
        Integer userId = sessions.get(session);
        if (userId == null) {
            return error(NOT_LOGGED_IN, "session invalid");
        }
        users.get(userId).tables.clear();
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("data", "deleted");
        return reply;
    }

    private JsonObject login(Map<String, String> form) {
        String account = form.get("account");
        if (account == null || !EMAIL.matcher(account).matches()) {
            return error(EMAIL_INVALID, "email invalid");
        }
        Account acc = accounts.get(account);
        if (acc == null) {
            return error(ACCOUNT_NOT_EXIST, "account does not exist");
        }
        if (!acc.password.equals(form.get("password"))) {
            return error(WRONG_PASSWORD, "wrong password");
        }
        bind(form.get("device_id"), account);
        JsonObject data = new JsonObject();
        data.addProperty("id", acc.userId);
        data.addProperty("loginToken", newSession(acc.userId));
        return ok(data);
    }

    private Integer sessionUser(JsonElement session) {
        return session == null || session.isJsonNull() ? null : sessions.get(session.getAsString());
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
