/*
 * Parses a popup description into tips text, a btn_4399game button (name, open type,
 * circle/forum/thread ids, gift and activity ids and urls, url) and an ok button's name.
 * checkResponse only requires code 200. parse also marks the config invalid when result is an
 * array.
 */
package app.launch.model;

import app.device.http.ResultParser;
import app.device.http.check.JsonFieldValidator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PopupButtonConfig implements ResultParser {
    public String buttonName;
    public String okButtonName;
    public String tips;
    public int openType;
    public String url;

    public int circleId;
    public int forumsId;
    public int tid;

    public int giftId;
    public String giftUrl;

    public int activityId;
    public String activityUrl;

    public boolean valid = true;

    public boolean isValid() {
        return valid;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getOkButtonName() {
        return okButtonName;
    }

    public String getTips() {
        return tips;
    }

    public int getOpenType() {
        return openType;
    }

    public String getUrl() {
        return url;
    }

    public int getCircleId() {
        return circleId;
    }

    public int getForumsId() {
        return forumsId;
    }

    public int getTid() {
        return tid;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public int getActivityId() {
        return activityId;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    @Override
    public boolean checkResponse(int status, JSONObject jData) {
        return new JsonFieldValidator()
                .expect(200, "code")
                .validate(jData);
    }

    @Override
    public void parse(JSONObject data) {
        // A null payload, or one that lacks a button object, marks the config invalid; otherwise valid
        // stays true.
        if (data == null) {
            valid = false;
            return;
        }

        // A result value that is a JSON array, such as [], means there is no popup object; this is
        // checked before any field is read, so tips stays null.
        if (data.opt("result") instanceof JSONArray) {
            valid = false;
            return;
        }

        // tips is read before the button check, so it keeps its value even when valid later
        // becomes false.
        tips = data.optString("tips");

        final JSONObject btn4399 = data.optJSONObject("btn_4399game");
        final JSONObject ok = data.optJSONObject("btn_ok");
        if (btn4399 == null || ok == null) {
            valid = false;
            return;
        }

        buttonName = btn4399.optString("name");
        // Absent numeric keys read as 0 and absent string keys as "", so a button with only a name
        // still parses as valid.
        openType = btn4399.optInt("open_type");
        circleId = btn4399.optInt("circle_id");
        forumsId = btn4399.optInt("forums_id");
        tid = btn4399.optInt("tid");
        giftId = btn4399.optInt("gift_id");
        giftUrl = btn4399.optString("gift_url");
        activityId = btn4399.optInt("activity_id");
        activityUrl = btn4399.optString("activity_url");
        url = btn4399.optString("url");

        okButtonName = ok.optString("name");
    }
}
