/*
 * Stand-in for the VTC API server, which cannot be had here: a small JDK HttpServer on this machine.
 * Start it with `java stubs/vtcapi/VtcApiServer.java [port]` (port 8790 by default, as the settings
 * in src/main/res/values/settings.xml expect); the sandbox environment's "/sandbox" prefix is
 * accepted too. Every reply is {"code": 0 for success, "message": ..., "data": {...}}.
 *   POST /sdk/user/signin          {accountName, password}: the first sign-in of a name makes the
 *                                  account, later ones check the password; data is
 *                                  {accountId, accountName, accessToken}.
 *   POST /sdk/user/updategamerinfo the gamer info, kept per hashAccount; an error without one.
 *   POST /sdk/user/updategameinfo  {accountId, accessToken, serverId, roleId}, kept per account.
 */
package vtcapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VtcApiServer {
    public static final int DEFAULT_PORT = 8790;
    private static final String STRING = "\"((?:\\\\.|[^\"\\\\])*)\"";
    private static final Pattern FIELD = Pattern.compile(STRING + "\\s*:\\s*(" + STRING + "|[^,}\\s]+)");

    /** Account name to {accountId, password, accessToken}. */
    public final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    /** hashAccount to the gamer info last sent for it. */
    public final Map<String, Map<String, String>> gamerInfo = new ConcurrentHashMap<>();
    /** Account id to {serverId, roleId}. */
    public final Map<String, Map<String, String>> gameInfo = new ConcurrentHashMap<>();
    private final HttpServer server;

    public VtcApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new VtcApiServer(port).start();
        System.out.println("VTC API stand-in on http://localhost:" + port);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/sandbox", "");
        Map<String, String> request = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println("VTC API stand-in: " + path + " " + request.keySet());
        String reply;
        switch (path) {
            case "/sdk/user/signin":
                reply = signIn(request);
                break;
            case "/sdk/user/updategamerinfo":
                reply = updateGamerInfo(request);
                break;
            case "/sdk/user/updategameinfo":
                reply = updateGameInfo(request);
                break;
            default:
                reply = answer(404, "Unknown path " + path, null);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String signIn(Map<String, String> request) {
        String name = request.get("accountName");
        String password = request.get("password");
        if (isEmpty(name) || isEmpty(password)) {
            return answer(1, "Thiếu tài khoản hoặc mật khẩu", null);
        }
        Map<String, String> account = accounts.get(name);
        if (account == null) {
            account = new HashMap<>();
            account.put("accountId", String.valueOf(100001 + accounts.size()));
            account.put("password", password);
            accounts.put(name, account);
        } else if (!account.get("password").equals(password)) {
            return answer(2, "Sai mật khẩu", null);
        }
        account.put("accessToken", UUID.randomUUID().toString());
        Map<String, String> data = new HashMap<>();
        data.put("accountId", account.get("accountId"));
        data.put("accountName", name);
        data.put("accessToken", account.get("accessToken"));
        return answer(0, "OK", data);
    }

    private String updateGamerInfo(Map<String, String> request) {
        String hashAccount = request.get("hashAccount");
        if (isEmpty(hashAccount)) {
            return answer(1, "Thiếu hashAccount", null);
        }
        gamerInfo.put(hashAccount, request);
        return answer(0, "OK", null);
    }

    private String updateGameInfo(Map<String, String> request) {
        String accountId = request.get("accountId");
        for (Map<String, String> account : accounts.values()) {
            if (account.get("accountId").equals(accountId)
                    && account.get("accessToken").equals(request.get("accessToken"))) {
                Map<String, String> info = new HashMap<>();
                info.put("serverId", request.get("serverId"));
                info.put("roleId", request.get("roleId"));
                gameInfo.put(accountId, info);
                return answer(0, "OK", null);
            }
        }
        return answer(3, "Chưa đăng nhập", null);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The fields of a flat JSON object; strings unescaped, other values as written. */
    static Map<String, String> parse(String json) {
        Map<String, String> fields = new HashMap<>();
        Matcher matcher = FIELD.matcher(json);
        while (matcher.find()) {
            fields.put(unescape(matcher.group(1)), matcher.group(3) != null ? unescape(matcher.group(3)) : matcher.group(2));
        }
        return fields;
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char escaped = text.charAt(++i);
            switch (escaped) {
                case 'u': out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16)); i += 4; break;
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                default: out.append(escaped);
            }
        }
        return out.toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static String answer(int code, String message, Map<String, String> data) {
        StringBuilder body = new StringBuilder("{\"code\":" + code + ",\"message\":" + quote(message) + ",\"data\":{");
        if (data != null) {
            String comma = "";
            for (Map.Entry<String, String> field : data.entrySet()) {
                body.append(comma).append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                comma = ",";
            }
        }
        return body.append("}}").toString();
    }
}
