package app.launch.config;

import app.device.AppInfo;
import app.device.Callback;
import app.device.SystemUtils;
import app.device.UdidManager;
import app.device.http.HttpRequest;
import app.device.http.ResultParser;
import app.device.prefs.SharedPrefs;
import app.launch.model.ActivityCodeItem;
import app.launch.model.DujiaConfig;
import app.launch.model.GiftItem;
import app.launch.model.PopupButtonConfig;
import app.launch.model.UpdateInfo;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import cn.m4399.ea.support.AlResult;

import org.json.JSONObject;

import java.util.List;

/**
 * The loaded configuration: the config reply's dujia part, its popup part and the update found
 * for the game center. Read through static calls once loadConfig has reached its callback.
 */
public class Settings implements ResultParser {
    /**
     * Set when a CD key has been accepted, or by the channel rule of mode 2.
     */
    public static final String KEY_CDKEY = "key_cdkey";

    public static Settings current = new Settings();
    public static boolean ready;

    public final DujiaConfig dujia = new DujiaConfig();
    public final PopupButtonConfig popup = new PopupButtonConfig();
    public UpdateInfo update;

    /**
     * Loads the game's config, then the game-center update its update url names; the callback
     * gets the config's result either way.
     */
    public static void loadConfig(Activity activity, String gameId, boolean debuggable,
            final Callback<Settings> callback) {
        HttpRequest.newRequest()
                .url("https://api.example/openapi/sdk-config.html")
                .param("game_id", gameId)
                .param("device", getDeviceId())
                .execute(Settings.class, new Callback<Settings>() {
                    @Override
                    public void onResult(final AlResult<Settings> result) {
                        ready = result.success();
                        if (ready) {
                            current = result.data();
                        }
                        if (!ready || TextUtils.isEmpty(current.dujia.getUpdateUrl())) {
                            callback.onResult(result);
                            return;
                        }
                        PackageInfo center = AppInfo.getPackageInfo(SystemUtils.GAME_CENTER_PACKAGE);
                        HttpRequest.newRequest()
                                .url(current.dujia.getUpdateUrl())
                                .param("package", SystemUtils.GAME_CENTER_PACKAGE)
                                .param("versioncode", String.valueOf(center == null ? 0 : center.versionCode))
                                .execute(UpdateInfo.class, new Callback<UpdateInfo>() {
                                    @Override
                                    public void onResult(AlResult<UpdateInfo> update) {
                                        current.update = update.data();
                                        callback.onResult(result);
                                    }
                                });
                    }
                });
    }

    @Override
    public boolean checkResponse(int status, JSONObject jData) {
        return dujia.checkResponse(status, jData);
    }

    @Override
    public void parse(JSONObject data) {
        dujia.parse(data);
        popup.parse(data.optJSONObject("popwindow_config"));
    }

    public static boolean isConfigReady() {
        return ready;
    }

    public static int getMode() {
        return current.dujia.getModeSwitch();
    }

    /**
     * A mode switch of 0, or a config without one, launches no mode.
     */
    public static boolean shouldLaunchMode() {
        return getMode() != 0;
    }

    /**
     * True when an update was found above the installed game center's version.
     */
    public static boolean getUpgradeStatus() {
        PackageInfo center = AppInfo.getPackageInfo(SystemUtils.GAME_CENTER_PACKAGE);
        return isUpgradeEnabled() && center != null && current.update.getVersionCode() > center.versionCode;
    }

    public static boolean isUpgradeEnabled() {
        return current.update != null;
    }

    public static UpdateInfo getUpdateInfo() {
        return current.update;
    }

    /**
     * Activation needs a valid dujia config.
     */
    public static boolean isActivationEnabled() {
        return ready && current.dujia.isValid();
    }

    public static boolean isActivationWorking() {
        return SharedPrefs.getBoolean(KEY_CDKEY, false);
    }

    public static PopupButtonConfig getPopupConfig() {
        return current.popup;
    }

    public static int getActivationType() {
        return current.popup.getOpenType();
    }

    public static String getWebUrl() {
        return current.popup.getUrl();
    }

    /**
     * The page opened in the app when the game center is missing: its download page.
     */
    public static String getGameCenterDownloadUrl() {
        return current.dujia.getGamestoreDownloadUrl();
    }

    public static String getActivityId() {
        return String.valueOf(current.popup.getActivityId());
    }

    public static String getActivityUrl() {
        return current.popup.getActivityUrl();
    }

    public static String getTargetUrl() {
        return current.popup.getUrl();
    }

    public static String getCircleId() {
        return String.valueOf(current.popup.getCircleId());
    }

    public static String getTid() {
        return String.valueOf(current.popup.getTid());
    }

    public static String getGiftUrl() {
        return current.popup.getGiftUrl();
    }

    public static String getHubGameId() {
        return current.dujia.getGameBoxId();
    }

    public static boolean isActivityEnabled() {
        return ready && current.dujia.isActivityEnabled();
    }

    public static List<ActivityCodeItem> getActivityCodes() {
        return current.dujia.getActivityList();
    }

    public static boolean isGiftEnabled() {
        return ready && current.dujia.isGiftEnabled();
    }

    public static List<GiftItem> getGiftCodes() {
        return current.dujia.getGiftList();
    }

    /**
     * The configured activity's id, the key that openPage looks up by default.
     */
    public static int getDefaultActivityId() {
        return current.dujia.getActivityId();
    }

    /**
     * The configured gift's id, the key that showDefaultPage looks up by default.
     */
    public static int getDefaultGiftId() {
        return current.dujia.getGiftId();
    }

    public static String getDeviceId() {
        return UdidManager.createUdid().getUdid();
    }
}
