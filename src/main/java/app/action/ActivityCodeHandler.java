/*
 * Handles activity codes in two independent ways. activate looks up its first argument among the
 * activity entries in Settings. It then launches either a hub intent or an intent built from the
 * entry's id, with the entry's URL as the HTML fallback. Stat events are reported from the
 * launcher's onLaunched callback. checkActivityCode signs the id, code, device and time, sends
 * them to a remote check endpoint, and converts the response into a UseActivityCodeResult for the
 * listener.
 */
package app.action;

import app.device.Callback;
import app.device.HashUtils;
import app.device.StringUtils;
import app.device.http.HttpRequest;
import app.launch.IntentLauncher;
import app.launch.config.IntentFactory;
import app.launch.config.Settings;
import app.launch.model.ActivityCodeItem;
import app.launch.model.ActivityCodeResponse;
import app.launch.stat.EventReporter;
import app.launch.stat.StatLogger;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import cn.m4399.ea.api.UseActivityCodeResult;
import cn.m4399.ea.spi.OnInitGlobalListener;
import cn.m4399.ea.spi.OnInvokeListener;
import cn.m4399.ea.support.AlResult;

/**
 * <p>
 * Launch H5 activity for activity code in gamebox, or open activity in wap.
 */
public class ActivityCodeHandler implements ActionHandler {

    public static ActivityCodeHandler create() {
        return new ActivityCodeHandler();
    }

    public boolean isEnabled() {
        return Settings.isActivityEnabled();
    }

    @Override
    public void activate(Activity activity, @Nullable OnInitGlobalListener callback, @Nullable String... args) {
        // Only args[0] is read. With no args the call does nothing and the callback is never
        // invoked.
        if (null == args || 0 >= args.length) {
            return;
        }

        // Check if the key exists in settings.
        ActivityCodeItem act = null;
        // The first entry whose activityId equals the argument wins, and later duplicates are
        // ignored. An id with no matching entry returns silently.
        for (ActivityCodeItem item : Settings.getActivityCodes()) {
            if (StringUtils.isEqual(item.activityId, args[0])) {
                act = item;
                break;
            }
        }
        if (null == act) {
            return;
        }

        // Find the key, redirect to the activity specified.
        if (1 == act.activityType) {
            Intent topic = IntentFactory.createHubIntent();
            // An anonymous IntentLauncher subclass is used here instead of the shared instance.
            // That lets onLaunched report a different event depending on whether the HTML fallback
            // or the app was opened.
            new IntentLauncher() {
                @Override
                public void onLaunched(boolean inHtml) {
                    if (inHtml) {
                        StatLogger.log("");
                        EventReporter.report("SDK_ACTIVITY_JUMP_TO_WAP_ACTIVITY");
                    } else {
                        StatLogger.log("");
                        EventReporter.report("SDK_ACTIVITY_JUMP_TO_GAMEBOX_HOME");
                    }
                }
            }.launchOrOpenHtml(activity, topic, act.activityUrl);
        } else {
            // activityId must be a decimal integer string here; otherwise Integer.parseInt throws
            // NumberFormatException, which this method does not catch.
            Intent activityIntent = IntentFactory.createActivityIntentById(Integer.parseInt(act.activityId),
                    act.activityUrl);
            new IntentLauncher() {
                @Override
                public void onLaunched(boolean inHtml) {
                    if (inHtml) {
                        StatLogger.log("");
                        EventReporter.report("SDK_ACTIVITY_JUMP_TO_WAP_ACTIVITY");
                    } else {
                        StatLogger.log("");
                        EventReporter.report("SDK_ACTIVITY_JUMP_TO_GAMEBOX_ACTIVITY");
                    }
                }
            }.launchOrOpenHtml(activity, activityIntent, act.activityUrl);
        }
    }

    // Network check.
    public void checkActivityCode(String id, String code, OnInvokeListener<UseActivityCodeResult> callback) {
        String time = String.valueOf(System.currentTimeMillis());
        // Dropping the last three digits turns epoch milliseconds into seconds, so a 13-digit
        // value becomes a 10-digit one.
        time = time.substring(0, time.length() - 3);
        // The hash covers path, time, id, code and device in this fixed order, and only characters
        // 10 through 19 are kept. The same time and device are sent as parameters, so they must
        // match what was signed.
        String sign = HashUtils.hash(
                "/dujiaactivitycode-check.html&"
                        + time + "" + id
                        + "&code=" + code + "&device="
                        + Settings.getDeviceId()).substring(10, 20);
        HttpRequest.newRequest()
                .url("https://api.example/openapiv2/dujiaActivityCode-check.html")
                .param("activity_id", id)
                .param("code", code)
                .param("device", Settings.getDeviceId())
                .param("time", time)
                .param("sign", sign)
                .execute(ActivityCodeResponse.class, new Callback<ActivityCodeResponse>() {
                    @Override
                    public void onResult(AlResult<ActivityCodeResponse> result) {
                        // On success, result is copied from the response body and message from the
                        // wrapper. On failure the listener receives an exception and null data. In
                        // both cases callback is dereferenced, so it must not be null.
                        if (result.success()) {
                            UseActivityCodeResult data = new UseActivityCodeResult();
                            data.result = result.data().result;
                            data.message = result.message();
                            callback.onExecuted(null, data);
                        } else {
                            callback.onExecuted(new Exception("network request failed"), null);
                        }
                    }
                });
    }
}
