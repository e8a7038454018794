package app.device.http.check;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects expectations on a JSON reply; validate is true only when every one holds.
 */
public class JsonFieldValidator {
    private final List<String[]> paths = new ArrayList<>();
    private final List<Object[]> values = new ArrayList<>();

    public JsonFieldValidator expect(int value, String key) {
        values.add(new Object[]{value, key});
        return this;
    }

    public JsonFieldValidator requirePath(String[] path) {
        paths.add(path);
        return this;
    }

    public boolean validate(JSONObject json) {
        if (json == null) {
            return false;
        }
        for (Object[] value : values) {
            String key = (String) value[1];
            int expected = (Integer) value[0];
            // A missing key reads as a value other than the expected one.
            if (!json.has(key) || json.optInt(key, expected + 1) != expected) {
                return false;
            }
        }
        for (String[] path : paths) {
            JSONObject node = json;
            for (int i = 0; i < path.length - 1 && node != null; i++) {
                node = node.optJSONObject(path[i]);
            }
            if (node == null || !node.has(path[path.length - 1])) {
                return false;
            }
        }
        return true;
    }
}
