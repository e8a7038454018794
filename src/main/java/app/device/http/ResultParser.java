package app.device.http;

import org.json.JSONObject;

public interface ResultParser {
    /**
     * Checks the whole reply; only a reply that passes is parsed.
     */
    boolean checkResponse(int status, JSONObject jData);

    /**
     * Parses the reply's "result" object, which may be null.
     */
    void parse(JSONObject data);
}
