package app.launch.model;

import app.device.http.ResultParser;
import app.device.http.check.JsonFieldValidator;

import org.json.JSONObject;

/**
 * The reply to a gift or activity code check: whether the code was accepted.
 */
public class GiftCodeResponse implements ResultParser {
    public boolean result;

    public boolean getResult() {
        return result;
    }

    @Override
    public boolean checkResponse(int status, JSONObject jData) {
        return new JsonFieldValidator()
                .expect(200, "code")
                .requirePath(new String[]{"result", "valid"})
                .validate(jData);
    }

    @Override
    public void parse(JSONObject data) {
        result = data.optBoolean("valid");
    }
}
