/*
 * Stand-in for the platform's HTTP API, for tests and tries on this machine: it serves the
 * config, game-center update, CD-key, gift-code and activity-code endpoints on 127.0.0.1 from
 * stubs/platform-data.json. Every reply is computed from the request and that file.
 */
package stubs;

import app.device.HashUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer {
    public final HttpServer server;
    public final JSONObject data;
    // The path of every request served, in order.
    public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

    public PlatformServer(File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port with the data file in stubs/. */
    public static PlatformServer start() throws Exception {
        return new PlatformServer(new File("stubs/platform-data.json"));
    }

    /** The base that takes the place of the API host. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        paths.add(path);
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject reply;
        try {
            reply = reply(path, params);
        } catch (Exception e) {
            reply = answer(500, String.valueOf(e), null);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject reply(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/openapi/sdk-config.html": {
                JSONObject game = data.getJSONObject("games").optJSONObject(String.valueOf(p.get("game_id")));
                return game == null ? answer(10404, "unknown game " + p.get("game_id"), null)
                        : answer(200, "ok", game);
            }
            case "/openapi/update.html": {
                JSONObject update = data.getJSONObject("updates").optJSONObject(String.valueOf(p.get("package")));
                if (update == null) {
                    return answer(10404, "unknown package " + p.get("package"), null);
                }
                boolean newer = update.getInt("versioncode") > Integer.parseInt(p.get("versioncode"));
                return newer ? answer(200, "update " + update.getString("version"), update)
                        : answer(10501, "no update above " + p.get("versioncode"), update);
            }
            case "/openapi/cdkey-check.html":
                // The platform's licence check: this stand-in accepts no key.
                return answer(10403, "activation code " + p.get("cd_key") + " is not accepted", null);
            case "/openapiv2/dujiaGiftCode-check.html": {
                String sign = HashUtils.hash("/dujiagiftcode-check.html&" + p.get("time") + p.get("code") + "&device="
                        + p.get("device") + "&gift_id=" + p.get("gift_id")).substring(10, 20);
                return check(sign, p, "gift_codes", p.get("gift_id"));
            }
            case "/openapiv2/dujiaActivityCode-check.html": {
                String sign = HashUtils.hash("/dujiaactivitycode-check.html&" + p.get("time") + p.get("activity_id")
                        + "&code=" + p.get("code") + "&device=" + p.get("device")).substring(10, 20);
                return check(sign, p, "activity_codes", p.get("activity_id"));
            }
            default:
                return answer(404, "no endpoint " + path, null);
        }
    }

    private JSONObject check(String sign, Map<String, String> p, String list, String id) throws Exception {
        if (!sign.equals(p.get("sign"))) {
            return answer(10401, "bad sign", null);
        }
        JSONArray codes = data.getJSONObject(list).optJSONArray(String.valueOf(id));
        boolean known = false;
        for (int i = 0; codes != null && i < codes.length(); i++) {
            known |= codes.getString(i).equals(p.get("code"));
        }
        return answer(200, known ? "code " + p.get("code") + " accepted" : "code " + p.get("code") + " not found",
                new JSONObject().put("valid", known));
    }

    private static JSONObject answer(int code, String message, JSONObject result) {
        try {
            return new JSONObject().put("code", code).put("message", message).putOpt("result", result);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
