/*
 * Sends a form-encoded POST and turns the JSON reply into an AlResult. Callers chain url and param
 * on a new instance, then call execute, which runs request on a new thread and posts the result to
 * the main looper. request looks up the target host, encodes the body, and reads the reply even on
 * an error status. It then builds a parser of the given class: checkResponse decides success, and
 * parse gets the reply's "result" object. Any exception ends as a failed AlResult instead of being
 * thrown.
 */
package app.device.http;

import app.device.Callback;
import app.device.Logger;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.ea.support.AlResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts form parameters off the main thread, checks and parses the JSON reply with a
 * {@link ResultParser}, and delivers the result on the main thread. Never throws to its caller.
 */
public class HttpRequest {
    /**
     * The host that the SDK's URLs name.
     */
    public static final String HOST = "https://api.example";

    /**
     * System property: a base such as http://127.0.0.1:8080 that takes the place of {@link #HOST}.
     */
    public static final String HOST_PROPERTY = "app.sdk.api.host";

    public String url;
    /**
     * Insertion order is kept, so the body lists the parameters in the order param was called; a
     * repeated key keeps its first position with the last value.
     */
    public final Map<String, String> params = new LinkedHashMap<>();

    public static HttpRequest newRequest() {
        return new HttpRequest();
    }

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest param(String key, String value) {
        params.put(key, value);
        return this;
    }

    public <T extends ResultParser> void execute(final Class<T> type, final Callback<T> callback) {
        // Built on the calling thread but bound to the main looper, so the callback runs on the
        // main thread whichever thread calls execute.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AlResult<T> result = request(type);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }

    public final <T extends ResultParser> AlResult<T> request(Class<T> type) {
        String message = "";
        try {
            String base = System.getProperty(HOST_PROPERTY);
            String target = base != null && url.startsWith(HOST) ? base + url.substring(HOST.length()) : url;
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The "&" goes in only after the first pair, giving a=1&b=2; a null value is sent
                // as the text "null".
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // A status of 400 or more is read from the error stream, so the server's JSON error
            // still reaches the parser; that stream can be null, which the loop allows.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            conn.disconnect();
            // A body that isn't a JSON object throws here and ends in the catch.
            JSONObject reply = new JSONObject(bytes.toString("UTF-8"));
            // Saved before parsing, so a later failure can still report the server's own message.
            message = reply.optString("message");
            // The parser class needs a no-argument constructor; a fresh instance is made for each
            // request.
            T parser = type.getDeclaredConstructor().newInstance();
            if (!parser.checkResponse(status, reply)) {
                return new AlResult<>(false, null, message);
            }
            parser.parse(reply.optJSONObject("result"));
            return new AlResult<>(true, parser, message);
        } catch (Exception e) {
            Logger.warn("request %s failed: %s", url, e);
            // The server message is preferred; without one, the exception's message is used, and a
            // null one becomes "null".
            return new AlResult<>(false, null, message.isEmpty() ? String.valueOf(e.getMessage()) : message);
        }
    }
}
