/*
 * Handles gift codes in two independent ways. activate looks up its first argument among the gift
 * entries in Settings and launches either a hub intent or a gift intent built from the numeric
 * gift id, with the gift URL as the HTML fallback. An event is reported from onLaunched depending
 * on which target opened. checkGiftCode signs the id, code, device and time, sends them to a
 * remote check endpoint, and converts the response into a UseGiftCodeResult for the listener.
 */
package app.action;

import app.device.Callback;
import app.device.HashUtils;
import app.device.StringUtils;
import app.device.http.HttpRequest;
import app.launch.IntentLauncher;
import app.launch.config.IntentFactory;
import app.launch.config.Settings;
import app.launch.model.GiftCodeResponse;
import app.launch.model.GiftItem;
import app.launch.stat.EventReporter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import cn.m4399.ea.api.UseGiftCodeResult;
import cn.m4399.ea.spi.OnInitGlobalListener;
import cn.m4399.ea.spi.OnInvokeListener;
import cn.m4399.ea.support.AlResult;

/**
 * Launch H5 activity for gift code in gamebox, or open gift in wap.
 */
public class GiftCodeHandler implements ActionHandler {

    public static GiftCodeHandler create() {
        return new GiftCodeHandler();
    }

    public boolean isEnabled() {
        return Settings.isGiftEnabled();
    }

    @Override
    public void activate(Activity activity, @Nullable OnInitGlobalListener callback, @Nullable String... args) {
        // Only args[0] is read. With no args the method returns without launching anything or
        // calling back.
        if (null == args || 0 >= args.length) {
            return;
        }

        // Check if the key exists in settings.
        GiftItem targetGift = null;
        // The first gift whose giftId equals the argument wins. An unknown id returns silently.
        for (GiftItem gift : Settings.getGiftCodes()) {
            if (StringUtils.isEqual(gift.giftId, args[0])) {
                targetGift = gift;
                break;
            }
        }
        if (null == targetGift) {
            return;
        }

        // Find the key, redirect to the gift-page specified.
        if (1 == targetGift.giftType) {
            Intent topic = IntentFactory.createHubIntent();
            // Unlike the activity handler, these callbacks only report events and make no
            // StatLogger call.
            new IntentLauncher() {
                @Override
                public void onLaunched(boolean inHtml) {
                    if (inHtml) {
                        EventReporter.report("SDK_GIFT_JUMP_TO_WAP_GIFT");
                    } else {
                        EventReporter.report("SDK_GIFT_JUMP_TO_GAMEBOX_HOME");
                    }
                }
            }.launchOrOpenHtml(activity, topic, targetGift.giftUrl);
        } else {
            // giftId must be a decimal integer string; otherwise Integer.parseInt throws
            // NumberFormatException, which this method does not catch.
            Intent gift = IntentFactory.createGiftIntentById(Integer.parseInt(targetGift.giftId));
            new IntentLauncher() {
                @Override
                public void onLaunched(boolean inHtml) {
                    if (inHtml) {
                        EventReporter.report("SDK_GIFT_JUMP_TO_WAP_GIFT");
                    } else {
                        EventReporter.report("SDK_GIFT_JUMP_TO_GAMEBOX_GIFT");
                    }
                }
            }.launchOrOpenHtml(activity, gift, targetGift.giftUrl);
        }
    }

    // Network check.
    public void checkGiftCode(String id, String code, OnInvokeListener<UseGiftCodeResult> callback) {
        String time = String.valueOf(System.currentTimeMillis());
        // Dropping the last three digits turns epoch milliseconds into seconds, so a 13-digit
        // value becomes a 10-digit one.
        time = time.substring(0, time.length() - 3);
        // The field order differs from the activity check: code directly follows time, and gift_id
        // is appended last. Only characters 10 through 19 of the hash are sent, so time and device
        // must match the values sent as parameters.
        String sign = HashUtils.hash(
                "/dujiagiftcode-check.html&"
                        + time + ""
                        + code
                        + "&device="
                        + Settings.getDeviceId()
                        + "&gift_id=" + id).substring(10, 20);
        HttpRequest.newRequest()
                .url("https://api.example/openapiv2/dujiaGiftCode-check.html")
                .param("gift_id", id)
                .param("code", code)
                .param("device", Settings.getDeviceId())
                .param("time", time)
                .param("sign", sign)
                .execute(GiftCodeResponse.class, new Callback<GiftCodeResponse>() {
                    @Override
                    public void onResult(AlResult<GiftCodeResponse> result) {
                        // On success the result comes from getResult on the response body, and
                        // message from the wrapper. On failure the listener receives an exception
                        // and null data.
                        if (result.success()) {
                            UseGiftCodeResult data = new UseGiftCodeResult();
                            data.result = result.data().getResult();
                            data.message = result.message();
                            callback.onExecuted(null, data);
                        } else {
                            callback.onExecuted(new Exception("network request failed"), null);
                        }
                    }
                });
    }
}
