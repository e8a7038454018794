/*
 * Runs the activation flow. activate checks two flags in Settings. If activation is off or already
 * running, it reports state code 0 or 2 through the optional callback; otherwise it opens an
 * activation dialog. The dialog is given an Activation object, and the launch button's listener
 * calls launchByType, which picks a launch target from the configured activation type.
 * isValidCdKey is a local checksum test on a typed key, run before any network check.
 */
package app.action;

import app.device.HashUtils;
import app.device.IntentUtils;
import app.device.Logger;
import app.device.Res;
import app.device.StringUtils;
import app.device.SystemUtils;
import app.launch.IntentLauncher;
import app.launch.config.IntentFactory;
import app.launch.config.Settings;
import app.launch.stat.StatLogger;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import cn.m4399.ea.spi.OnInitGlobalListener;
import cn.m4399.ea.support.app.AbsDialog;

public class Activation implements ActionHandler {
    public static Activation create() {
        return new Activation();
    }

    /**
     * Both gated cases return without a dialog. When callback is null nothing is logged or
     * reported, so the caller gets no signal at all.
     */
    @Override
    public void activate(Activity activity, @Nullable OnInitGlobalListener callback, @Nullable String... args) {
        if (!Settings.isActivationEnabled()) {
            if (null != callback) {
                Logger.log("activation disabled");
                callback.onActivationState(0, Res.getString("m4399ea_activation_disabled"));
            }
            return;
        }

        if (Settings.isActivationWorking()) {
            if (null != callback) {
                Logger.log("activation working");
                callback.onActivationState(2, Res.getString("m4399ea_activation_working"));
            }
            return;
        }

        // The dialog is opened on a fresh Activation instance. The class declares no fields, so
        // that instance behaves the same as this one.
        new Activation().showActivationDialog(activity, callback);
    }

    public final void showActivationDialog(Activity host, OnInitGlobalListener initGlobalListener) {
        // Shows nothing when SystemUtils reports that the host activity is not alive, so no dialog
        // is attached to it.
        if (!SystemUtils.isActivityAlive(host)) {
            return;
        }

        AbsDialog.Builder builder = new AbsDialog.Builder()
                .layout(Res.getLayoutId("m4399ea_activation_dialog"))
                .defaultId(Res.getDefaultId(""))
                .style(Res.getStyleId("m4399ea.Dialog.Activation"));

        // host is passed in two argument positions of ActivationDialog, and this object is passed
        // along with the optional listener.
        new ActivationDialog(this, host, builder, host, initGlobalListener).show();
    }

    /**
     * Types 1, 2, 4 and 5 go through launchOrOpenHtml, which also receives a fallback URL; type 3
     * uses plain launch with no fallback. Any other value only shows an unknown-type toast.
     */
    public final void launchByType(Activity activity) {
        try {
            switch (Settings.getActivationType()) {
                case 1:
                    Intent fastIntent = IntentFactory.createHtmlIntent(Settings.getWebUrl());
                    IntentLauncher.getInstance().launchOrOpenHtml(activity, fastIntent,
                            Settings.getGameCenterDownloadUrl());
                    break;
                case 2:
                    Intent activityIntent = IntentFactory.createActivityIntent(Settings.getActivityId(),
                            Settings.getActivityUrl());
                    IntentLauncher.getInstance().launchOrOpenHtml(activity, activityIntent,
                            Settings.getGameCenterDownloadUrl());
                    break;
                case 3:
                    Intent loadIntent = IntentFactory.createUrlIntent(Settings.getTargetUrl());
                    IntentLauncher.getInstance().launch(activity, loadIntent);
                    break;
                case 4:
                    Intent topicIntent = IntentFactory.createActivityIntent(Settings.getCircleId(), Settings.getTid());
                    // For this type the fallback passed is the tid value, not the game center
                    // download URL that types 1 and 2 use.
                    IntentLauncher.getInstance().launchOrOpenHtml(activity, topicIntent, Settings.getTid());
                    break;
                case 5:
                    Intent giftIntent = IntentFactory.createUrlIntent(Settings.getGiftUrl());
                    IntentLauncher.getInstance().launchOrOpenHtml(activity, giftIntent, Settings.getGiftUrl());
                    break;
                default:
                    IntentUtils.showToastRes(Res.getStringId("m4399ea_activation_type_unknown"));
                    break;
            }
            // This is also reached after the default branch, so the stat call runs even for an
            // unknown type.
            StatLogger.log("");
        } catch (Exception e) {
            IntentUtils.showToastRes(Res.getStringId("m4399ea_activation_launch_error"));
        }
    }

    /**
     * The last character of the key must equal the first character of the hash of the rest.
     */
    public static boolean isValidCdKey(CharSequence code) {
        // Empty keys and keys shorter than 10 characters return false without hashing. Example:
        // for a 12-character key, the first 11 characters are hashed, and the key passes only if
        // its 12th character equals the first character of that hash.
        if (StringUtils.allNotEmpty(code) && code.length() >= 10) {
            CharSequence rawKey = code.subSequence(0, code.length() - 1);
            char verifyCode = code.charAt(code.length() - 1);
            return verifyCode == HashUtils.hash(rawKey.toString()).charAt(0);
        }
        return false;
    }
}
