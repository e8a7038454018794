/*
 * Shows the upgrade dialog when the upgrade flag in Settings is on, and otherwise does nothing.
 * The callback and args are ignored, and UpgradeDialog receives this handler and the activity in
 * two argument positions.
 */
package app.action;

import app.device.Res;
import app.launch.config.Settings;

import android.app.Activity;
import android.support.annotation.Nullable;

import cn.m4399.ea.spi.OnInitGlobalListener;
import cn.m4399.ea.support.app.AbsDialog;

/**
 * Check upgrade for gamebox
 */
public class UpgradeHandler implements ActionHandler {

    public static UpgradeHandler create() {
        return new UpgradeHandler();
    }

    @Override
    public void activate(final Activity activity, @Nullable OnInitGlobalListener callback, @Nullable String... args) {
        // When disabled this returns silently without using the callback, unlike Activation, which
        // reports its disabled state.
        if (!Settings.isUpgradeEnabled()) {
            return;
        }

        AbsDialog.Builder builder = new AbsDialog.Builder()
                .layout(Res.getLayoutId("m4399ea_upgrade_dialog"))
                .style(Res.getStyleId("m4399ea.Dialog.Upgrade"));
        new UpgradeDialog(this, activity, builder, activity).show();
    }
}
