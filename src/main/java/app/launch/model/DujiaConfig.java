/*
 * Fills public fields from a config response in three groups: popup-window values (box id,
 * download url, circle id), sdk_config_dujia settings (mode, activity, gift, update url), and the
 * gift and activity code lists under dujia. checkResponse requires code 200 and the two
 * popwindow_config fields under result, while parse reads popwindow_config at the top level of the
 * object it is given. valid starts true and parse sets it false, returning early, when
 * sdk_config_dujia is missing, null or an empty array, or when dujia is missing; fields read
 * before that point stay set.
 */
package app.launch.model;

import app.device.http.ResultParser;
import app.device.http.check.JsonFieldValidator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * -- config
 * -- path: sdk_config_dujia
 */
public final class DujiaConfig implements ResultParser {
    /**
     * Stays 0 if parse returns before reading mode_switch, and becomes 1 when the key is absent.
     */
    public int modeSwitch;

    // 游戏宝箱
    public String gameBoxId;
    public String gamestoreDownloadUrl;
    public int gameCircleId;

    public String updateUrl;

    public int giftId;
    public String giftUrl;
    public int activityId;
    public String activityUrl;

    public boolean valid = true;

    /**
     * Both flags stay true if parse returns at the sdk_config_dujia check; otherwise parse derives
     * them from the ids being positive and may clear them again when dujia lacks the matching
     * array.
     */
    public boolean isActivityEnabled = true;
    public boolean isGiftEnabled = true;
    // 礼包码列表
    public final List<GiftItem> giftItems = new ArrayList<>();
    // 激活码
    public final List<ActivityCodeItem> activityCodeList = new ArrayList<>();

    public int getGameCircleId() {
        return gameCircleId;
    }

    public String getGameBoxId() {
        return gameBoxId;
    }

    public String getGamestoreDownloadUrl() {
        return gamestoreDownloadUrl;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public List<GiftItem> getGiftList() {
        return giftItems;
    }

    public List<ActivityCodeItem> getActivityList() {
        return activityCodeList;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getActivityId() {
        return activityId;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public boolean isActivityEnabled() {
        return isActivityEnabled;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isGiftEnabled() {
        return isGiftEnabled;
    }

    public int getModeSwitch() {
        return modeSwitch;
    }

    @Override
    public boolean checkResponse(int status, JSONObject jData) {
        // Both required paths must exist for the check to pass, besides code equal to 200.
        return new JsonFieldValidator()
                .expect(200, "code")
                .requirePath(new String[]{"result", "popwindow_config", "game_box_id"})
                .requirePath(new String[]{"result", "popwindow_config", "gamestore_apk_download_url"})
                .validate(jData);
    }

    @Override
    public void parse(JSONObject data) {
        // 游戏宝箱
        final JSONObject pwConfig = data.optJSONObject("popwindow_config");
        // Missing keys give "" from optString and 0 from optInt.
        gameBoxId = pwConfig.optString("game_box_id");
        gamestoreDownloadUrl = pwConfig.optString("gamestore_apk_download_url");
        gameCircleId = pwConfig.optInt("game_circle_id");

        final JSONObject commonConfig = data.optJSONObject("common_config");
        // isNull is true for an absent key as well as an explicit JSON null, so either case, or
        // "sdk_config_dujia": [], marks the config invalid.
        if (commonConfig.isNull("sdk_config_dujia") ||
                (commonConfig.optJSONArray("sdk_config_dujia") != null
                        && commonConfig.optJSONArray("sdk_config_dujia").length() <= 0)) {
            valid = false;
            return;
        }

        final JSONObject dujiaConfig = commonConfig.optJSONObject("sdk_config_dujia");
        // The second argument is the default, so a missing mode_switch gives 1 rather than 0.
        modeSwitch = dujiaConfig.optInt("mode_switch", 1);
        final JSONObject activityConfig = dujiaConfig.optJSONObject("activity");
        final JSONObject updateConfig = dujiaConfig.optJSONObject("update");
        final JSONObject giftConfig = dujiaConfig.optJSONObject("gift");

        // 礼包、激活码
        activityId = activityConfig.optInt("activity_id");
        activityUrl = activityConfig.optString("activity_url");
        // For example, activity_id 0 or absent gives 0, so activities are disabled; activity_id 12
        // enables them.
        isActivityEnabled = activityId > 0;
        giftId = giftConfig.optInt("gift_id");
        giftUrl = giftConfig.optString("gift_url");
        isGiftEnabled = giftId > 0;

        updateUrl = updateConfig.optString("url");

        // 礼包码列表
        final JSONObject dujiaJO = data.optJSONObject("dujia");
        // When dujia is missing, the ids, urls and flags above are already set but both lists stay
        // empty.
        if (dujiaJO == null) {
            valid = false;
            return;
        }
        final JSONArray gifts = dujiaJO.optJSONArray("gift");
        if (gifts != null) {
            for (int index = 0; index < gifts.length(); index++) {
                JSONObject dujiaJson = gifts.optJSONObject(index);
                GiftItem item = new GiftItem();
                // Ids in the list items are read as strings, unlike the int giftId and activityId
                // above.
                item.giftId = dujiaJson.optString("gift_id");
                item.giftUrl = dujiaJson.optString("gift_url");
                item.giftType = dujiaJson.optInt("type");
                giftItems.add(item);
            }
        } else {
            // A missing gift array disables gifts even when gift_id was positive; an empty array
            // leaves the flag as derived from gift_id.
            isGiftEnabled = false;
        }
        final JSONArray activities = dujiaJO.optJSONArray("activity");
        if (activities != null) {
            for (int index = 0; index < activities.length(); index++) {
                JSONObject dujiaJson = activities.optJSONObject(index);
                ActivityCodeItem item = new ActivityCodeItem();
                item.activityId = dujiaJson.optString("activity_id");
                item.activityUrl = dujiaJson.optString("activity_url");
                item.activityType = dujiaJson.optInt("type");
                activityCodeList.add(item);
            }
        } else {
            // Same rule as for gifts: only a missing activity array clears the flag.
            isActivityEnabled = false;
        }
    }
}
